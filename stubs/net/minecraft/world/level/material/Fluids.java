// Stand-in for Minecraft's Fluids: the vanilla fluids, each a source state of eight levels that stands as its liquid block.
package net.minecraft.world.level.material;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluids {
    public static final Fluid WATER = source(FluidTags.WATER, () -> Blocks.WATER);
    public static final Fluid LAVA = source(FluidTags.LAVA, () -> Blocks.LAVA);

    private static Fluid source(TagKey<Fluid> tag, Supplier<Block> block) {
        return new Fluid() {
            private final FluidState source = new FluidState(this, 8, true, List.of(tag));

            @Override
            public FluidState defaultFluidState() {
                return source;
            }

            @Override
            protected BlockState createLegacyBlock(FluidState state) {
                // Ignores the state, unlike Minecraft, which sets the liquid block's level from
                // it.
                return block.get().defaultBlockState();
            }
        };
    }
}
