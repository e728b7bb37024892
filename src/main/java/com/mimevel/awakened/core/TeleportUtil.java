package com.mimevel.awakened.core;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Shared safe-landing search for player teleports. */
public final class TeleportUtil {
    private TeleportUtil() {}

    /** True if the entity's full collision box fits with its feet at {@code feet}. */
    public static boolean fits(Entity entity, Vec3 feet) {
        // Shifts the current box by the offset from the entity's position to feet, so the test
        // uses the entity's real size. Example: at (0,64,0) with feet (3,65,0), the box moves by
        // (3,1,0).
        AABB box = entity.getBoundingBox().move(feet.subtract(entity.position()));
        return entity.level().noCollision(entity, box);
    }

    /** Walks farthest → {@code minDist} and returns the first landing the body fits in (and that doesn't cross a wall). */
    public static Vec3 findLanding(ServerPlayer player, Vec3 origin, Vec3 dir,
                                   double maxRange, double step, double minDist) {
        // Goes from farthest to nearest, so the longest landing that works wins. step must be
        // positive or the loop never ends. If maxRange < minDist, no candidate is tried.
        for (double distance = maxRange; distance >= minDist; distance -= step) {
            Vec3 candidate = origin.add(dir.scale(distance));
            if (fits(player, candidate) && !TeleportGuard.crosses(player, origin, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Like {@link #findLanding} but the landing must not put the player in a hazard. Each candidate is grounded
     * (moved down to solid floor within {@code maxDrop}), then required to fit, not stand in fire/lava, and not
     * cross a wall from {@code origin}. A candidate with no safe ground beneath it is skipped.
     */
    public static Vec3 findSafeLanding(ServerPlayer player, Vec3 origin, Vec3 dir,
                                       double maxRange, double step, double minDist, int maxDrop) {
        Level level = player.serverLevel();
        for (double distance = maxRange; distance >= minDist; distance -= step) {
            Vec3 candidate = origin.add(dir.scale(distance));
            // The airborne point must fit first, so points inside walls are dropped before the
            // downward scan.
            if (!fits(player, candidate)) continue;
            Vec3 grounded = dropToGround(level, candidate, maxDrop);
            // The grounded point is checked again because the body at floor height can collide
            // where the airborne one did not.
            if (grounded == null || !fits(player, grounded)) continue;
            if (standingHazard(level, grounded)) continue;
            if (TeleportGuard.crosses(player, origin, grounded)) continue;
            return grounded;
        }
        return null;
    }

    /**
     * Scans from {@code aimPoint} back toward {@code eye} and returns the first point the player fits at without
     * standing in a hazard, grounded when safe floor lies within {@code maxDrop}. The landing must be at least
     * {@code minDist} from the player's position and must not cross a wall from it. Returns {@code null} if no
     * such point exists.
     */
    public static Vec3 findLandingToward(ServerPlayer player, Vec3 eye, Vec3 aimPoint, double minDist, double step, int maxDrop) {
        Level level = player.serverLevel();
        Vec3 from = player.position();
        Vec3 ray = aimPoint.subtract(eye);
        double total = ray.length();
        // A zero-length ray would make the 1/total scale infinite and the direction NaN.
        if (total < 0.0001) return null;
        Vec3 dir = ray.scale(1.0 / total);

        // Runs down to the eye itself. Only the minDist check below stops landings that are too
        // close.
        for (double distance = total; distance >= 0.0D; distance -= step) {
            Vec3 air = eye.add(dir.scale(distance));
            if (!fits(player, air) || standingHazard(level, air)) continue;
            // Prefer the grounded point; keep the airborne one when no safe floor sits within maxDrop.
            Vec3 grounded = dropToGround(level, air, maxDrop);
            Vec3 dest = grounded != null && fits(player, grounded) && !standingHazard(level, grounded) ? grounded : air;
            // Distance is measured from the feet position, not from the eye the ray starts at.
            if (dest.distanceTo(from) < minDist) continue;
            if (TeleportGuard.crosses(player, from, dest)) continue;
            return dest;
        }
        return null;
    }

    /** Steps down from {@code feet} to the first solid block within {@code maxDrop}; null if none is close enough. */
    private static Vec3 dropToGround(Level level, Vec3 feet, int maxDrop) {
        // floor rather than a cast, so negative coordinates map to the right block: -0.5 gives -1,
        // not 0.
        int x = (int) Math.floor(feet.x);
        int z = (int) Math.floor(feet.z);
        int startY = (int) Math.floor(feet.y);
        // Starts one block below the feet block, which is never tested. A maxDrop of 0 or less
        // always gives null.
        for (int i = 1; i <= maxDrop; i++) {
            BlockPos below = new BlockPos(x, startY - i, z);
            BlockState state = level.getBlockState(below);
            if (!state.getCollisionShape(level, below).isEmpty()) {
                // Refuse to ground a candidate onto a hazard block.
                if (isHazardBlock(state)) return null;
                // Lands on top of the full block even when its collision shape is partial. x and z
                // keep their fractional values.
                return new Vec3(feet.x, below.getY() + 1, feet.z);
            }
        }
        return null;
    }

    /** Standing on/in fire or lava at {@code feet} (feet block or head block). */
    private static boolean standingHazard(Level level, Vec3 feet) {
        BlockPos pos = BlockPos.containing(feet.x, feet.y, feet.z);
        // Tests the feet block and the one above it, which covers a two-block-tall body.
        return isHazardBlock(level.getBlockState(pos)) || isHazardBlock(level.getBlockState(pos.above()));
    }

    private static boolean isHazardBlock(BlockState state) {
        return state.getFluidState().is(FluidTags.LAVA) || state.is(BlockTags.FIRE) || state.is(Blocks.MAGMA_BLOCK);
    }
}
