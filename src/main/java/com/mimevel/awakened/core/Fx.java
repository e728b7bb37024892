package com.mimevel.awakened.core;

import com.mimevel.awakened.core.net.AwakenScreenFxPayload;
import com.mimevel.awakened.core.net.ScreenShakePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Shared feedback FX toolkit: screen effects, the combat-scan overlay, particle geometry and
 * server-side sound helpers. Particles and sounds are broadcast via the server level.
 */
public final class Fx {
    private Fx() {
    }

    /** Colors used by the scan overlay. */
    public static final DustParticleOptions OPTIC_RED = dust(0xFF3B30, 1.2f);
    public static final DustParticleOptions HAZARD_AMBER = dust(0xFFB020, 1.0f);

    /**
     * Packed 0xRRGGBB; the top byte is ignored. Each channel becomes 0..1, e.g. 0xFF3B30 gives red
     * 1.0, green 59/255 ≈ 0.231 and blue 48/255 ≈ 0.188.
     */
    public static DustParticleOptions dust(int rgb, float size) {
        return new DustParticleOptions(new Vector3f(((rgb >> 16) & 0xFF) / 255f,
                ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f), size);
    }

    // ----- Screen effects -------------------------------------------------------------------

    /** Screen effect for every player within {@code range} of {@code center}. */
    public static void screenShake(ServerLevel level, Vec3 center, double range, int durationTicks, int color,
                                   boolean distanceFalloff) {
        // Delegates with shakeOnly false, so the full screen effect is sent rather than the shake
        // alone.
        screenShake(level, center, range, durationTicks, color, distanceFalloff, false);
    }

    /**
     * Screen effect for every player within {@code range} of {@code center}. With {@code distanceFalloff},
     * the duration shrinks with distance (down to 40% at the edge, never below 3 ticks).
     */
    public static void screenShake(ServerLevel level, Vec3 center, double range, int durationTicks, int color,
                                   boolean distanceFalloff, boolean shakeOnly) {
        // Squared distances avoid a square root for players who are out of range. The boundary is
        // inclusive: a player exactly at range still gets the effect.
        double rangeSqr = range * range;
        for (ServerPlayer viewer : level.players()) {
            double distSqr = viewer.distanceToSqr(center);
            if (distSqr > rangeSqr) {
                continue;
            }
            int duration = durationTicks;
            if (distanceFalloff) {
                // Linear falloff from the full duration at the centre to 40% at the edge. With 20
                // ticks, a player at half range gets 14 and one at the edge gets 8. The floor of 3
                // keeps short effects visible.
                duration = Math.max(3, (int) Math.round(durationTicks * (1.0 - 0.6 * Math.sqrt(distSqr) / range)));
            }
            // Sent per viewer because the duration can differ for each player.
            PacketDistributor.sendToPlayer(viewer, new AwakenScreenFxPayload(color, duration, shakeOnly));
        }
    }

    // ----- Combat-scan overlay --------------------------------------------------------------

    /**
     * Combat-scan overlay: red and amber tracker bursts at the eye plus the themed alert sound.
     */
    public static void scanLock(ServerLevel level, Vec3 eye, SoundEvent alert, float volume, float pitch) {
        // The red burst is tighter and denser (14 particles, spread 0.25) and the amber one
        // sparser and wider (6, spread 0.35), so the two read as separate layers.
        burst(level, OPTIC_RED, eye, 14, 0.25, 0.02);
        burst(level, HAZARD_AMBER, eye, 6, 0.35, 0.01);
        sound(level, eye, alert, SoundSource.HOSTILE, volume, pitch);
    }

    // ----- Particle geometry ----------------------------------------------------------------

    /** A small symmetric spray of {@code particle} at {@code pos}. */
    public static void burst(ServerLevel level, ParticleOptions particle, Vec3 pos, int count, double spread, double speed) {
        // With a positive count, the three spread values are random per-axis offsets and speed
        // scales each particle's random motion. A count of 0 would instead treat spread as a
        // velocity.
        level.sendParticles(particle, pos.x, pos.y, pos.z, count, spread, spread, spread, speed);
    }

    /**
     * Debris fan: {@code count} particles flying along random directions with an elevation between
     * [min,max] degrees and a speed within the given range.
     */
    public static void debrisFan(ServerLevel level, ParticleOptions particle, Vec3 origin, int count,
                                 double elevMinDeg, double elevMaxDeg, double speedMin, double speedMax) {
        // A count of 0 or less emits nothing.
        for (int i = 0; i < count; i++) {
            double yawR = level.random.nextDouble() * Math.PI * 2.0;
            // An elevation of 0 degrees is horizontal and 90 is straight up. A min greater than
            // max still works, because the value is interpolated in reverse.
            double elevR = Math.toRadians(elevMinDeg + level.random.nextDouble() * (elevMaxDeg - elevMinDeg));
            // Splits speed into horizontal and vertical parts. At 30 degrees, 0.866 of the speed
            // goes sideways and 0.5 goes up.
            double horiz = Math.cos(elevR);
            double speed = speedMin + level.random.nextDouble() * (speedMax - speedMin);
            double dx = Math.cos(yawR) * horiz * speed;
            double dz = Math.sin(yawR) * horiz * speed;
            double dy = Math.sin(elevR) * speed;
            // count 0 makes the offsets act as the particle's velocity
            level.sendParticles(particle, origin.x, origin.y, origin.z, 0, dx, dy, dz, 1.0);
        }
    }

    /** A hollow sphere shell of {@code particle}, points spread by the golden angle. */
    public static void sphereShell(ServerLevel level, ParticleOptions particle, Vec3 center, double radius, int points) {
        // The golden angle, about 2.39996 rad (about 137.5 degrees). Stepping by it keeps
        // neighbouring points from lining up into stripes.
        double golden = Math.PI * (3.0 - Math.sqrt(5.0));
        for (int i = 0; i < points; i++) {
            // Heights are evenly spaced and offset by half a step so no point sits on a pole. With
            // 4 points, y is 0.75, 0.25, -0.25 and -0.75.
            double y = 1.0 - (i + 0.5) * 2.0 / points;
            // The max guards against a tiny negative value from rounding when y is close to ±1.
            double r = Math.sqrt(Math.max(0.0, 1.0 - y * y));
            double theta = golden * i;
            double x = Math.cos(theta) * r;
            double z = Math.sin(theta) * r;
            level.sendParticles(particle, center.x + x * radius, center.y + y * radius, center.z + z * radius, 1, 0, 0, 0, 0);
        }
    }

    /** A ring of {@code particle} in the plane spanned by {@code u} and {@code v}. */
    public static void ring(ServerLevel level, ParticleOptions particle, Vec3 center, Vec3 u, Vec3 v,
                            double radius, int points, double phaseRad) {
        // u and v must be orthogonal unit vectors to get a circle of this radius; otherwise the
        // shape is an ellipse. A points value of 0 or less draws nothing.
        double step = (Math.PI * 2.0) / points;
        for (int i = 0; i < points; i++) {
            double a = phaseRad + i * step;
            double cu = Math.cos(a) * radius;
            double cv = Math.sin(a) * radius;
            level.sendParticles(particle, center.x + u.x * cu + v.x * cv, center.y + u.y * cu + v.y * cv,
                    center.z + u.z * cu + v.z * cv, 1, 0, 0, 0, 0);
        }
    }

    /** A filled disk on the horizontal plane at {@code center}, drawn as concentric rings. */
    public static void disk(ServerLevel level, ParticleOptions particle, Vec3 center, double radius) {
        // Rings are about half a block apart, with at least 2. There is no particle at the exact
        // centre, because the innermost ring sits at radius / rings. For radius 3 there are 6
        // rings at 0.5, 1.0, up to 3.0.
        int rings = Math.max(2, (int) Math.ceil(radius * 2.0));
        for (int r = 1; r <= rings; r++) {
            double rad = radius * r / rings;
            // About 9 points per block of radius, with at least 6. A ring at 0.5 gets 6 points and
            // one at 3.0 gets 27.
            int pts = Math.max(6, (int) (rad * 9));
            for (int i = 0; i < pts; i++) {
                double a = (Math.PI * 2.0) * i / pts;
                level.sendParticles(particle, center.x + Math.cos(a) * rad, center.y, center.z + Math.sin(a) * rad, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * A vertical wall sheet: {@code 2 * halfWidth} wide (centered on {@code base} along the horizontal part
     * of {@code right}) and {@code height} tall, as a grid of {@code cols + 1} by {@code rows + 1} points.
     */
    public static void sheet(ServerLevel level, ParticleOptions particle, Vec3 base, Vec3 right,
                             double halfWidth, double height, int cols, int rows) {
        // cols and rows count gaps, not points: cols 4 places 5 columns, including both edges.
        for (int c = 0; c <= cols; c++) {
            double w = -halfWidth + (2.0 * halfWidth) * c / cols;
            for (int r = 0; r <= rows; r++) {
                double h = height * r / rows;
                // Only the x and z of right are used, and right is not normalised. It must be a
                // horizontal unit vector for the width to come out at 2 * halfWidth. Height always
                // runs along world up.
                Vec3 p = base.add(right.x * w, h, right.z * w);
                level.sendParticles(particle, p.x, p.y, p.z, 1, 0, 0, 0, 0);
            }
        }
    }

    // ----- Sound ----------------------------------------------------------------------------

    public static void sound(Level level, Vec3 pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // A null player excludes no one from the broadcast.
        level.playSound(null, pos.x, pos.y, pos.z, sound, source, volume, pitch);
    }

    /**
     * Plays a sound to everyone except {@code viewer} through the level, and sends {@code viewer} its own
     * sound packet directly.
     */
    public static void soundForViewer(ServerLevel level, ServerPlayer viewer, Vec3 pos, SoundEvent sound,
                                      SoundSource source, float volume, float pitch) {
        long seed = level.getRandom().nextLong();
        // Passing viewer as the player excludes them from this broadcast. The direct packet below
        // is then their only copy, which avoids hearing it twice.
        level.playSound(viewer, pos.x, pos.y, pos.z, sound, source, volume, pitch);
        // The viewer's copy uses the seed drawn above, which picks the sound variant for them.
        viewer.connection.send(new ClientboundSoundPacket(
                Holder.direct(sound), source, pos.x, pos.y, pos.z, volume, pitch, seed));
    }

    /** Sends a camera shake to every player within {@code radius} of {@code pos}. */
    public static void shake(ServerLevel level, Vec3 pos, double radius, float magnitude, int durationTicks,
                             int fadeTicks) {
        // Built once and shared by every recipient, since nothing in it varies per player.
        ScreenShakePayload payload = new ScreenShakePayload(pos.x, pos.y, pos.z, (float) radius, magnitude,
                durationTicks, fadeTicks);
        for (ServerPlayer p : level.players()) {
            // Inclusive boundary, measured from the player's feet position.
            if (p.position().distanceToSqr(pos) <= radius * radius) {
                PacketDistributor.sendToPlayer(p, payload);
            }
        }
    }

    // ----- World-shaping (block deform) -----------------------------------------------------

    /**
     * The surface an impact hit, read from the level itself so it matches the real terrain.
     * {@code topY} is the surface block's top face, so debris should spawn just above it.
     */
    public record Floor(BlockState state, double topY) {
    }

    /**
     * The first non-air, non-fluid block scanning down from {@code y + 2} over 7 blocks at {@code (x,z)},
     * or null if none is found.
     */
    public static Floor floorState(ServerLevel level, double x, double y, double z) {
        // The scan starts two blocks above the impact so a surface slightly higher than y is still
        // found. For y = 64.0 it checks y 66 down to 60.
        BlockPos.MutableBlockPos pos = BlockPos.containing(x, y + 2.0, z).mutable();
        for (int i = 0; i < 7; i++) {
            BlockState s = level.getBlockState(pos);
            // Both plain fluids and blocks carrying a fluid, such as waterlogged ones, are
            // skipped.
            if (!s.isAir() && s.getFluidState().isEmpty()) {
                // Block y + 1 is the top face of that block.
                return new Floor(s, pos.getY() + 1.0);
            }
            pos.move(0, -1, 0);
        }
        return null;
    }

    /**
     * A ground impact: terrain-matched {@code BLOCK} particles across the impact's footprint, a cloud of
     * large smoke, and, when {@code thud} is set, an explosion and dirt-break sound. Server only.
     */
    public static void groundImpact(ServerLevel level, Vec3 center, double radius, boolean thud) {
        // Scales with area, clamped to 6..36: radius 2 gives 6 samples, radius 4 gives 24, and
        // radius 5 (37.5) caps at 36.
        int samples = (int) Mth.clamp(radius * radius * 1.5, 6, 36);
        for (int i = 0; i < samples; i++) {
            double ang = level.random.nextDouble() * Math.PI * 2.0;
            double dist = radius * Math.sqrt(level.random.nextDouble()); // even disk fill
            double px = center.x + Math.cos(ang) * dist;
            double pz = center.z + Math.sin(ang) * dist;
            // Columns with no floor in the scanned range are skipped, so fewer than the sampled
            // number of bursts may appear.
            Floor floor = floorState(level, px, center.y, pz);
            if (floor != null) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor.state()),
                        px, floor.topY() + 0.1, pz, 4, 0.15, 0.25, 0.15, 0.12);
            }
        }
        // The settling dust cloud.
        burst(level, ParticleTypes.LARGE_SMOKE, center.add(0.0, 0.3, 0.0), (int) (radius * 3),
                radius * 0.4, 0.02);
        if (thud) {
            sound(level, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.9f, 0.55f);
            sound(level, center, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.HOSTILE, 1.4f, 0.6f);
        }
    }

    /**
     * A ground shockwave ring expanding from {@code startRadius} to {@code endRadius} over
     * {@code travelTicks}, optionally with terrain-matched block debris. Drives itself across server ticks.
     * Server only.
     */
    public static void groundShockwave(ServerLevel level, Vec3 center, double startRadius,
                                       double endRadius, int travelTicks, boolean debrisBlocks) {
        Shockwaves.start(level, center, startRadius, endRadius, travelTicks, debrisBlocks);
    }

    /**
     * Explicit-colour groundShockwave. Drives itself across server ticks. Server only.
     */
    public static void groundShockwave(ServerLevel level, Vec3 center, double startRadius, double endRadius,
                                       int travelTicks, boolean debrisBlocks, int color) {
        Shockwaves.start(level, center, startRadius, endRadius, travelTicks, debrisBlocks, color);
    }

    /**
     * Armor "wear" FX on a cracking boss, scaled to {@code tier}: nothing below 2, smoke at tier 2,
     * plus sparks, lava embers and a hiss at tier 3. Gated on {@link LivingEntity#tickCount}. Server only.
     */
    public static void wearVent(ServerLevel level, LivingEntity boss, int tier) {
        // Tiers 0 and 1, and any negative tier, emit nothing.
        if (tier < 2) {
            return;
        }
        int interval = tier >= 3 ? 5 : 14; // tier-3 emission pulses every 5 ticks, tier-2 every 14
        // Gated on the entity's tick counter, so this expects at most one call per tick. Repeated
        // calls within the same tick would all emit.
        if (boss.tickCount % interval != 0) {
            return;
        }
        // A random point inside the bounding box, horizontally centred on the position and running
        // from the feet to the top.
        Vec3 p = boss.position().add(
                (boss.getRandom().nextDouble() - 0.5) * boss.getBbWidth(),
                boss.getRandom().nextDouble() * boss.getBbHeight(),
                (boss.getRandom().nextDouble() - 0.5) * boss.getBbWidth());
        burst(level, ParticleTypes.SMOKE, p, 2, 0.08, 0.01);                 // dust at a pressure gap
        if (tier >= 3) {
            burst(level, ParticleTypes.ELECTRIC_SPARK, p, 3, 0.12, 0.05);   // loose rivets / short circuit
            // One chance in four per emission.
            if (boss.getRandom().nextInt(4) == 0) {
                burst(level, ParticleTypes.LAVA, p, 1, 0.05, 0.0);          // spark ember on a sealed plate
            }
            // This check only runs on ticks that passed the 5-tick gate, so its period must stay a
            // multiple of 5. 40 is, which gives one hiss every 8th emission.
            if (boss.tickCount % 40 == 0) {                        // a thin coolant hiss, every ~2s
                sound(level, boss.position(), SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 0.5f, 1.6f);
            }
        }
    }

    /** Tier-transition break moment: a heavy crack + plate-pop + debris burst on the boss. Server only. */
    public static void tierCrack(ServerLevel level, LivingEntity boss) {
        // 60% of the bounding-box height, roughly chest height.
        Vec3 mid = boss.position().add(0.0, boss.getBbHeight() * 0.6, 0.0);
        sound(level, boss.position(), SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.HOSTILE, 1.8f, 0.7f);
        sound(level, boss.position(), SoundEvents.ITEM_BREAK, SoundSource.HOSTILE, 1.6f, 0.8f);
        // Spread scales with the boss's width so the burst covers its body.
        burst(level, ParticleTypes.CRIT, mid, 24, boss.getBbWidth() * 0.7, 0.15);
        burst(level, ParticleTypes.ELECTRIC_SPARK, mid, 16, boss.getBbWidth() * 0.5, 0.1);
    }
}
