package com.mimevel.awakened.content.hydro;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Source resolution for the Hydrokinetic. Abilities draw their water through
 * here.
 *
 * <p>The model, cheapest first:</p>
 * <ul>
 *   <li><b>FREE</b> — rain at the player's position, standing in or under
 *       water, or a water body nearby. No vessel needed.</li>
 *   <li><b>VESSEL</b> — otherwise, charges are drained from a carried
 *       vessel.</li>
 *   <li><b>NONE</b> — in the Nether the water evaporates; elsewhere with no
 *       source and no vessel charges, nothing can be drawn.</li>
 * </ul>
 */
public final class Hydro {

    private Hydro() {}

    /** Range [blocks] within which a water body grants free water. */
    public static final double NEARBY_RANGE = 12.0;

    /** Minimum water sources to count as a body. */
    private static final int MIN_BODY_SOURCES = 6;

    public static final DustParticleOptions WATER_DUST = Fx.dust(0x2E8DFF, 1.5f);

    public enum Source {
        /** In the Nether — evaporates on contact. */
        NETHER,
        /** Raining at the player's position. Free. */
        RAIN,
        /** Standing in or under water. Free. */
        STANDING,
        /** A water body close by. Free. */
        NEARBY,
        /** A carried vessel with charges. Finite. */
        VESSEL,
        /** Nothing usable. */
        NONE;

        public boolean usable() {
            return this == RAIN || this == STANDING || this == NEARBY || this == VESSEL;
        }

        public boolean free() {
            return this == RAIN || this == STANDING || this == NEARBY;
        }
    }

    /** Result of a draw: the resolved source, the charges actually obtained and the visual origin. */
    public record Draw(boolean ok, Source source, float charges, Vec3 origin) {
        static Draw fail(Source source) {
            return new Draw(false, source, 0f, Vec3.ZERO);
        }
    }

    /** Resolves the source at the player's position. */
    public static Source resolve(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Order matters. The Nether is checked first, so rain or standing water there never
        // counts. The cheap checks run before the block scan. The vessel is reached only when no
        // free source exists, so free water never drains it.
        if (level.dimension() == Level.NETHER) return Source.NETHER;
        if (level.isRainingAt(player.blockPosition())) return Source.RAIN;
        if (player.isInWater() || player.isUnderWater()) return Source.STANDING;
        // This scan can cover up to 25 * 25 * 7 = 4375 block positions when the range is 12.
        if (hasWaterBody(player, NEARBY_RANGE)) return Source.NEARBY;
        if (VesselItem.available(player) > 0f) return Source.VESSEL;
        return Source.NONE;
    }

    /** Draws charges from the resolved source (drains the vessel if needed). */
    public static Draw draw(ServerPlayer player, float want, Vec3 castPoint) {
        ServerLevel level = player.serverLevel();
        Source src = resolve(player);

        // In the Nether the evaporation plays at the cast point, not at any source.
        if (src == Source.NETHER) {
            evaporate(level, castPoint);
            return Draw.fail(src);
        }
        if (src == Source.NONE) {
            return Draw.fail(src);
        }

        float charges;
        Vec3 origin;
        if (src == Source.VESSEL) {
            // The vessel may yield less than wanted, so charges can come out below want.
            float drained = VesselItem.drain(player, want);
            if (drained <= 0f) {
                // A vessel that yields nothing is reported as NONE, not VESSEL.
                return Draw.fail(Source.NONE);
            }
            charges = drained;
            // Vessel water rises from the player's hand.
            origin = AimUtil.handPosition(player);
        } else {
            // Free sources always grant the full amount asked for.
            charges = want;
            origin = sourceOrigin(player, src);
        }

        ribbon(level, origin, castPoint, src);
        return new Draw(true, src, charges, origin);
    }

    /**
     * Draws purely for the visual: shows where the water comes from without
     * draining any charges.
     */
    public static Source showDraw(ServerPlayer player, Vec3 castPoint) {
        ServerLevel level = player.serverLevel();
        Source src = resolve(player);
        if (src == Source.NETHER) {
            evaporate(level, castPoint);
            return src;
        }
        if (src == Source.NONE) {
            return src;
        }
        Vec3 origin = (src == Source.VESSEL)
                ? AimUtil.handPosition(player)
                : sourceOrigin(player, src);
        ribbon(level, origin, castPoint, src);
        return src;
    }

    /**
     * Verifies and spends a charge cost without any FX. In the Nether or with
     * no source it fails; the vessel drains.
     */
    public static Draw spendWater(ServerPlayer player, float want) {
        Source src = resolve(player);
        // Same outcome as draw, but it plays no evaporation even in the Nether.
        if (src == Source.NETHER || src == Source.NONE) {
            return Draw.fail(src);
        }
        if (src == Source.VESSEL) {
            float drained = VesselItem.drain(player, want);
            if (drained <= 0f) {
                return Draw.fail(Source.NONE);
            }
            return new Draw(true, src, drained, AimUtil.handPosition(player));
        }
        return new Draw(true, src, want, sourceOrigin(player, src));
    }

    /**
     * Per-tick draw for sustained techniques: free sources succeed as-is, the
     * vessel is drained. Unlike {@link #draw} it emits no visual.
     */
    public static Draw drawTick(ServerPlayer player, float want) {
        Source src = resolve(player);
        // usable() rejects exactly NETHER and NONE, the same cases draw and spendWater fail on.
        if (!src.usable()) {
            return Draw.fail(src);
        }
        if (src == Source.VESSEL) {
            float drained = VesselItem.drain(player, want);
            if (drained <= 0f) {
                return Draw.fail(Source.NONE);
            }
            return new Draw(true, src, drained, AimUtil.handPosition(player));
        }
        // For free sources the origin here is the player's position, not sourceOrigin.
        return new Draw(true, src, want, player.position());
    }

    /**
     * Spends stamina if there is enough AND stamps the last-spend time, same as
     * any other ability that spends.
     */
    public static boolean spendStamina(ServerPlayer player, float amount) {
        PowerData data = PowerService.data(player);
        if (!StaminaSystem.canAfford(data, amount)) {
            return false;
        }
        // With infinite stamina nothing is deducted, but the spend time below is still stamped.
        if (!data.infiniteStamina()) {
            data.setStamina(Math.max(0f, data.stamina() - amount));
        }
        data.setLastSpendTime(player.serverLevel().getGameTime());
        return true;
    }

    public static boolean canAffordStamina(ServerPlayer player, float amount) {
        return StaminaSystem.canAfford(PowerService.data(player), amount);
    }

    /* ------------------------------ FX ------------------------------------ */

    public static void water(ServerLevel level, Vec3 pos, int count, double spread) {
        Fx.burst(level, WATER_DUST, pos, count, spread, 0);
    }

    /**
     * The water arc between source and target. It bulges upward halfway, so it
     * reads as a jet and not as a beam.
     */
    public static void ribbon(ServerLevel level, Vec3 from, Vec3 to, Source src) {
        Vec3 delta = to.subtract(from);
        double len = delta.length();
        // About 3 points per block and never fewer than 5 steps; a 4-block span gives 12 steps, so
        // 13 points.
        int steps = Math.max(5, (int) (len * 3.0));
        // The arc height is 30% of the span, capped at 1.3 blocks: 1.2 for 4 blocks and 1.3 for
        // 10.
        double arc = Math.min(1.3, len * 0.30); // upward curve: the jet "leaps"
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            // sin(t * PI) is 0 at t = 0 and t = 1, so the arc starts and ends exactly on the
            // endpoints and peaks halfway.
            Vec3 p = from.add(delta.scale(t)).add(0, Math.sin(t * Math.PI) * arc, 0);
            water(level, p, 1, 0.03);
        }
        water(level, from, 4, 0.18);
        Fx.burst(level, ParticleTypes.SPLASH, from, 2, 0.15, 0.04);
        if (src == Source.RAIN) {
            water(level, to.add(0, 1.4, 0), 8, 0.7); // falling rain over the target
        }
    }

    /** Evaporation FX: water failing on contact — means "no". */
    public static void evaporate(ServerLevel level, Vec3 at) {
        Fx.burst(level, ParticleTypes.LARGE_SMOKE, at, 18, 0.4, 0.02);
        Fx.burst(level, ParticleTypes.CLOUD, at, 8, 0.3, 0.01);
        Fx.sound(level, at, SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    private static Vec3 sourceOrigin(ServerPlayer player, Source src) {
        if (src == Source.RAIN) {
            // Rain water appears 1.5 blocks above the eyes.
            return player.getEyePosition().add(0, 1.5, 0);
        }
        if (src == Source.STANDING) {
            return player.position();
        }
        // Reached for NEARBY. If no water block is found, this falls back to the player's
        // position.
        BlockPos near = nearestWater(player, NEARBY_RANGE);
        return near != null ? Vec3.atCenterOf(near).add(0, 0.4, 0) : player.position();
    }

    /**
     * Whether there is a proper water body near (not just a puddle): at least
     * {@link #MIN_BODY_SOURCES} water source blocks within the range, from 4
     * blocks below to 2 above the player.
     */
    private static boolean hasWaterBody(ServerPlayer player, double range) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        // The box is square, so corner blocks beyond the range still count. nearestWater filters
        // by distance and this does not.
        int r = (int) Math.ceil(range);
        int sources = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int dy = -4; dy <= 2; dy++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    // Only water source blocks count here, and the scan stops at the sixth one
                    // found.
                    if (level.getFluidState(cursor).isSource()
                            && level.getFluidState(cursor).is(FluidTags.WATER)
                            && ++sources >= MIN_BODY_SOURCES) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The closest water block within the range, or null. */
    public static BlockPos nearestWater(ServerPlayer player, double range) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        int r = (int) Math.ceil(range);
        // Starting at range squared drops box corners farther than the range away. The <= means a
        // tie goes to the block scanned later.
        double bestSq = range * range;
        BlockPos best = null;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int dy = -4; dy <= 2; dy++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (level.getFluidState(cursor).is(FluidTags.WATER)) {
                        double sq = player.position().distanceToSqr(
                                cursor.getX() + 0.5, cursor.getY() + 0.5, cursor.getZ() + 0.5);
                        // Measured from the player's feet to the block centre. Unlike
                        // hasWaterBody, flowing water counts too.
                        if (sq <= bestSq) {
                            bestSq = sq;
                            // A copy is taken because cursor keeps changing as the scan moves on.
                            best = cursor.immutable();
                        }
                    }
                }
            }
        }
        return best;
    }
}
