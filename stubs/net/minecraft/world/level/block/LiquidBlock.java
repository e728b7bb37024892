// Stand-in for Minecraft's LiquidBlock: a block that is a fluid (water, lava); no collision, replaceable.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final FluidState fluidState;

    public LiquidBlock(FluidState fluidState, Properties properties) {
        super(properties);
        this.fluidState = fluidState;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return fluidState;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
