package com.mimevel.awakened.core.power;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * A recipe offered by a {@link Power}.
 *
 * <p>{@link #smelting} builds a one-input furnace recipe; {@link #shaped}/{@link #shapeless} build
 * crafting grids. A non-empty {@link #station} ties the recipe to a station item, and
 * {@link #withUnlock} gates it behind a mastery level.
 */
public record CraftRecipe(
        ItemStack result,
        int width,
        int height,
        List<ItemStack> grid,
        ItemStack station,
        int unlockLevel) {

    /**
     * Rejects a zero-sized grid and any cell count other than width*height. The grid is stored as
     * an immutable copy, so later changes to the caller's list do not reach the recipe.
     */
    public CraftRecipe {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("recipe grid must be non-empty");
        }
        if (grid.size() != width * height) {
            throw new IllegalArgumentException("grid must hold width*height cells");
        }
        grid = List.copyOf(grid);
    }

    /** Whether this recipe names a station item. */
    public boolean hasStation() {
        // An empty station means a plain crafting recipe. Smelting sets a furnace here.
        return !station.isEmpty();
    }

    /** A copy gated to mastery levels {@code >= unlockLevel}. */
    public CraftRecipe withUnlock(int unlockLevel) {
        // Keeps the result, grid and station unchanged; only the unlock level differs.
        return new CraftRecipe(result, width, height, grid, station, unlockLevel);
    }

    /**
     * A shaped crafting recipe. {@code pattern} rows use a space for an empty cell and are read
     * top-to-bottom; {@code key} maps each other character to its ingredient.
     */
    public static CraftRecipe shaped(ItemLike result, List<String> pattern, Map<Character, ItemLike> key) {
        // Rows may differ in length. The width is the longest row, and shorter rows are padded
        // with empty cells. For example, "AB" and "C" give a 2x2 grid of A, B, C and an empty
        // cell. An empty pattern makes the constructor throw.
        int height = pattern.size();
        int width = 0;
        for (String row : pattern) {
            width = Math.max(width, row.length());
        }
        List<ItemStack> grid = new ArrayList<>(width * height);
        for (String row : pattern) {
            for (int x = 0; x < width; x++) {
                char c = x < row.length() ? row.charAt(x) : ' ';
                // Any character missing from the key, including the space, becomes an empty cell.
                ItemLike item = key.get(c);
                grid.add(item == null ? ItemStack.EMPTY : new ItemStack(item));
            }
        }
        return new CraftRecipe(new ItemStack(result), width, height, grid, ItemStack.EMPTY, 0);
    }

    /** A shapeless crafting recipe — up to nine ingredients fill rows of three, empty cells elsewhere. */
    public static CraftRecipe shapeless(ItemLike result, List<? extends ItemLike> ingredients) {
        // Ingredients beyond the ninth are dropped. For example, five ingredients give width 3 and
        // height 2 with the last cell empty. Zero ingredients give width 0, which the constructor
        // rejects.
        int count = Math.min(ingredients.size(), 9);
        int width = count <= 3 ? count : 3;
        int height = (count + 2) / 3;
        List<ItemStack> grid = new ArrayList<>(width * height);
        for (int i = 0; i < width * height; i++) {
            grid.add(i < count ? new ItemStack(ingredients.get(i)) : ItemStack.EMPTY);
        }
        return new CraftRecipe(new ItemStack(result), width, height, grid, ItemStack.EMPTY, 0);
    }

    /** A furnace recipe producing {@code result} from a single {@code input}. */
    public static CraftRecipe smelting(ItemLike result, ItemLike input) {
        return new CraftRecipe(new ItemStack(result), 1, 1, List.of(new ItemStack(input)),
                new ItemStack(Items.FURNACE), 0);
    }
}
