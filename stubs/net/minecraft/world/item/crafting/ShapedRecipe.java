// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients that must lie in the grid as drawn (or mirrored), anywhere in it.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    /**
     * An empty anonymous serializer with no members, so it cannot read or write a recipe;
     * Minecraft's ShapedRecipe returns its registered shaped-recipe serializer from getSerializer
     * instead.
     */
    static final RecipeSerializer<ShapedRecipe> SERIALIZER = new RecipeSerializer<>() {
    };

    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    /** {@code ingredients} row by row, {@link Ingredient#EMPTY} where the pattern has a space. */
    public ShapedRecipe(CraftingBookCategory category, int width, int height, List<Ingredient> ingredients, ItemStack result) {
        this.category = category;
        this.width = width;
        this.height = height;
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        int minX = input.width(), minY = input.height(), maxX = -1, maxY = -1;
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                if (input.getItem(x, y).isEmpty()) continue;
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
        }
        if (maxX - minX + 1 != width || maxY - minY + 1 != height) return false;
        return fits(input, minX, minY, false) || fits(input, minX, minY, true);
    }

    private boolean fits(CraftingInput input, int left, int top, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                if (!ingredient.test(input.getItem(left + x, top + y))) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= this.width && height >= this.height;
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
