// Stand-in for Minecraft's CraftingRecipe: a recipe for the crafting grid.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }

    CraftingBookCategory category();
}
