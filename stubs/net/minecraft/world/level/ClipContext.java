// Stand-in for Minecraft's ClipContext: a ray from one point to another and which blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, entity, null);
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this(from, to, block, fluid, null, collisionContext);
    }

    private ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Block block() {
        return block;
    }

    public Fluid fluid() {
        return fluid;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Whether the ray stops in this block (by its block state, or by its fluid). */
    public boolean stopsAt(BlockGetter level, BlockPos pos, BlockState state) {
        return block.stops(state) || fluid.canPick(state.getFluidState());
    }

    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLDAMAGE_RESETTING;

        boolean stops(BlockState state) {
            // A liquid block has no outline or shape of its own: only the Fluid mode picks it.
            if (state.isAir() || state.getBlock() instanceof net.minecraft.world.level.block.LiquidBlock) return false;
            return this == OUTLINE || this == VISUAL || state.blocksMotion();
        }
    }

    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER;

        public boolean canPick(FluidState state) {
            switch (this) {
                case SOURCE_ONLY: return state.isSource();
                case ANY: return !state.isEmpty();
                case WATER: return state.is(net.minecraft.tags.FluidTags.WATER);
                default: return false;
            }
        }
    }
}
