// Stand-in for Minecraft's ShapelessRecipe: a set of ingredients, each filled by one stack of the grid in any place.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    static final RecipeSerializer<ShapelessRecipe> SERIALIZER = new RecipeSerializer<>() {
    };

    private final CraftingBookCategory category;
    private final ItemStack result;
    private final List<Ingredient> ingredients;

    /**
     * group is dropped here; the game's ShapelessRecipe keeps it and returns it from getGroup for
     * the recipe book.
     */
    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, List<Ingredient> ingredients) {
        this.category = category;
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : input.items()) if (!stack.isEmpty()) stacks.add(stack);
        return stacks.size() == ingredients.size() && assign(stacks, new boolean[ingredients.size()], 0);
    }

    /** Whether each stack from {@code next} on can take an ingredient not yet taken. */
    private boolean assign(List<ItemStack> stacks, boolean[] taken, int next) {
        if (next == stacks.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (taken[i] || !ingredients.get(i).test(stacks.get(next))) continue;
            taken[i] = true;
            if (assign(stacks, taken, next + 1)) return true;
            taken[i] = false;
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= ingredients.size();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }
}
