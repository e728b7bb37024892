// Stand-in for Minecraft's Fluid: the kind of fluid a FluidState holds, its source state and the block that source is.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    public abstract FluidState defaultFluidState();

    /** The block a state of this fluid is when it stands in the world (water for water). */
    protected abstract BlockState createLegacyBlock(FluidState state);
}
