// Stand-in for Minecraft's Fluid: the kind of fluid a FluidState holds (named only through FluidTags' TagKey<Fluid>).
package net.minecraft.world.level.material;

public abstract class Fluid {
}
