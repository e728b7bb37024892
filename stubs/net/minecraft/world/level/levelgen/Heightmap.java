// Stand-in for Minecraft's Heightmap: the kinds of surface heights a level can be asked for.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR(state -> !state.isAir() && state.getFluidState().isEmpty()),
        MOTION_BLOCKING(state -> !state.isAir()),
        MOTION_BLOCKING_NO_LEAVES(state -> !state.isAir());

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** Whether a block of this state counts as the surface for this heightmap. */
        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
