// Stand-in for Minecraft's Ingredient: which items fit one recipe slot.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(java.util.Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        return items.isEmpty() ? stack.isEmpty() : items.contains(stack.getItem());
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public ItemStack[] getItems() {
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }
}
