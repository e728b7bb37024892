// Stand-in for Minecraft's BaseFireBlock: fire that burns what stands in it; getState picks the fire to place.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock extends Block {
    public BaseFireBlock(Properties properties, float fireDamage) {
        super(properties);
    }

    public static BlockState getState(BlockGetter level, BlockPos pos) {
        return Blocks.FIRE.defaultBlockState();
    }

}
