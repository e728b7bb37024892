// Stand-in for Minecraft's RecipeSerializer: the registered kind of a recipe, which knows how to build one.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T extends Recipe<?>> {
}
