/*
 * Server-side shadow effects built from vanilla particles, sounds and Vfx structures in the void
 * tone. murk and wisps are the shared particle layers; each ability effect (awaken, slash, orb,
 * choke, devour) mixes them with Vfx.spawn or Vfx.sphere and Fx.sound, all scaled by the position,
 * radius or count the caller passes. chokeGrip, devourDrag and devourTick are meant to run
 * repeatedly and thin themselves out with level.random or the caller's age counter. The colour
 * constants are package-visible so sibling shadow classes can match the tones.
 */
package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** Shadow visual effects shared by the shadow abilities. */
public final class ShadowFx {

    /** Shadow tones. */
    static final int VOID = 0x52307A;
    /**
     * ShadowOrbAbility passes this near-black tone to the charging ShadowShapeEntity sphere.
     */
    static final int SHADOW_BLACK = 0x0C0814;

    /** Alpha used for the shadow Vfx structures. */
    private static final float DIM = 0.3f;

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private ShadowFx() {}

    /** Dark ink and smoke. */
    static void murk(ServerLevel level, Vec3 pos, int count, double spread) {
        Fx.burst(level, ParticleTypes.SQUID_INK, pos, count, spread, 0.02);
        // Each secondary layer gets half the ink count but never fewer than one particle: count 80
        // gives 40 each, count 1 gives 1 each.
        Fx.burst(level, ParticleTypes.LARGE_SMOKE, pos, Math.max(1, count / 2), spread * 0.8, 0.01);
        Fx.burst(level, ParticleTypes.SMOKE, pos, Math.max(1, count / 2), spread, 0.01);
    }

    /** Cold, spectral wisps. */
    static void wisps(ServerLevel level, Vec3 pos, int count, double spread) {
        Fx.burst(level, ParticleTypes.WITCH, pos, count, spread, 0.0);
        Fx.burst(level, ParticleTypes.SCULK_SOUL, pos, Math.max(1, count / 2), spread, 0.0);
    }

    /** A Vfx structure in the void tone. */
    private static void glow(ServerLevel level, VfxEntity.Kind kind, Vec3 pos, double scale, Vec3 secondary,
                             int lifetime) {
        // Fixes the colour to VOID and the alpha to DIM, so callers pass only shape, placement,
        // scale, secondary vector and lifetime.
        Vfx.spawn(level, kind, pos, scale, secondary, lifetime, VOID, DIM);
    }

    /** The awaken animation: an eruption of shadow. */
    static void awaken(ServerLevel level, Vec3 center, Vec3 ground) {
        // The dome and ring are placed at the ground point while the sphere and particles use the
        // body centre, so the eruption spreads along the floor and the body at once.
        glow(level, VfxEntity.Kind.DOME, ground, 3.4, Vec3.ZERO, 18);
        Vfx.sphere(level, center, 2.2, VOID, 12, DIM);
        glow(level, VfxEntity.Kind.RING, ground, 4.0, Vec3.ZERO, 16);
        murk(level, center, 80, 1.6);
        wisps(level, center, 30, 1.3);
        Fx.sound(level, center, SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.7f, 1.4f);
        Fx.sound(level, center, SoundEvents.ENDERMAN_SCREAM, SoundSource.PLAYERS, 0.6f, 0.7f);
    }

    /** Shadow Slash: firing-point FX. */
    static void slashLaunch(ServerLevel level, Vec3 hand) {
        murk(level, hand, 14, 0.3);
        wisps(level, hand, 6, 0.25);
        Fx.sound(level, hand, SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.7f, 1.5f);
    }

    /**
     * Particle counts grow with the impact radius and are truncated to int: radius 0.6 gives (int)
     * 16.8 = 16 murk and (int) 2.4 = 2 wisps.
     */
    static void slashImpact(ServerLevel level, Vec3 pos, double radius) {
        Vfx.sphere(level, pos, radius, VOID, 8, DIM);
        murk(level, pos, (int) (12 + radius * 8), radius * 0.5);
        wisps(level, pos, (int) (radius * 4), radius * 0.5);
        Fx.sound(level, pos, SoundEvents.WITHER_HURT, SoundSource.PLAYERS, 0.6f, 0.7f);
    }

    /** Dense in-flight trail. */
    static void boltTrail(ServerLevel level, Vec3 pos, double radius) {
        // 0.8 times DIM gives alpha 0.24, so the repeated trail spheres stay fainter than one-off
        // bursts.
        Vfx.sphere(level, pos, radius, VOID, 3, DIM * 0.8f);
        // With a positive count, vanilla sendParticles treats the three offsets as a random spread
        // around pos and the last argument as speed, so the spread grows with the bolt radius.
        level.sendParticles(ParticleTypes.SQUID_INK, pos.x, pos.y, pos.z, 2,
                radius * 0.4, radius * 0.4, radius * 0.4, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.x, pos.y, pos.z, 1,
                radius * 0.3, radius * 0.3, radius * 0.3, 0.0);
    }

    /** Orb launch burst: sphere, dome, ring and pillar of shadow. */
    static void orbBurst(ServerLevel level, Vec3 pos, double radius) {
        Vfx.sphere(level, pos, radius * 1.25, VOID, 14, DIM);
        Vfx.spawn(level, VfxEntity.Kind.DOME, pos, radius * 1.7, Vec3.ZERO, 16, VOID, DIM);
        Vfx.spawn(level, VfxEntity.Kind.RING, pos, radius * 2.2, Vec3.ZERO, 18, VOID, DIM);
        // The pillar's secondary vector points straight up, 2.2 times the radius long; it is the
        // only element here that takes a non-zero secondary.
        Vfx.spawn(level, VfxEntity.Kind.PILLAR, pos, radius * 0.6, new Vec3(0, radius * 2.2, 0), 20, VOID, DIM);
        // For radius 1.0 this gives 60 murk and 10 wisps; larger orbs get proportionally denser
        // clouds.
        murk(level, pos, (int) (44 + radius * 16), radius * 0.9);
        wisps(level, pos, (int) (radius * 10), radius * 0.9);
        Fx.sound(level, pos, SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 1.4f, 0.5f);
        Fx.sound(level, pos, SoundEvents.ENDERMAN_SCREAM, SoundSource.PLAYERS, 1.0f, 0.55f);
        Fx.sound(level, pos, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    /**
     * One soul particle at a random point on a horizontal circle 0.55 to 0.85 blocks from the
     * centre, and vertically within plus or minus 0.3 times height of it.
     */
    static void chokeGrip(ServerLevel level, Vec3 center, double height) {
        // nextInt(3) is non-zero two times in three, so only about one call in three emits
        // anything.
        if (level.random.nextInt(3) != 0) return; // occasionally
        double angle = level.random.nextDouble() * Math.PI * 2;
        double reach = 0.55 + level.random.nextDouble() * 0.3;
        Vec3 wisp = center.add(Math.cos(angle) * reach,
                (level.random.nextDouble() - 0.5) * height * 0.6, Math.sin(angle) * reach);
        level.sendParticles(ParticleTypes.SCULK_SOUL, wisp.x, wisp.y, wisp.z, 1, 0, 0.02, 0, 0);
    }

    /** Seize moment: an ink burst and wisps around the victim. */
    static void chokeSeize(ServerLevel level, Vec3 center) {
        Fx.burst(level, ParticleTypes.SQUID_INK, center, 6, 0.35, 0.02);
        wisps(level, center, 4, 0.4);
        Fx.sound(level, center, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 0.6f);
        Fx.sound(level, center, SoundEvents.WITHER_AMBIENT, SoundSource.PLAYERS, 0.6f, 0.7f);
    }

    /** Devour opening: the maw forming at the zone. */
    static void devourOpen(ServerLevel level, Vec3 center, double radius) {
        Vfx.spawn(level, VfxEntity.Kind.RING, center, radius, Vec3.ZERO, 20, VOID, DIM);
        Vfx.spawn(level, VfxEntity.Kind.PILLAR, center, radius * 0.5, new Vec3(0, radius * 2.0, 0), 24, VOID, DIM);
        murk(level, center, (int) (40 + radius * 12), radius * 0.7);
        // The wisps start one block above the zone centre, so they rise out of the maw and do not
        // sit in the floor smoke.
        wisps(level, center.add(0, 1, 0), (int) (radius * 6), radius * 0.7);
        Fx.sound(level, center, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.2f, 0.6f);
        Fx.sound(level, center, SoundEvents.ENDERMAN_SCREAM, SoundSource.HOSTILE, 1.0f, 0.5f);
    }

    /** Devour drag: dark pull along the trajectory. */
    static void devourDrag(ServerLevel level, Vec3 pos, float width) {
        // The spread widens with the dragged width: width 1 gives 0.8 horizontally for the ink and
        // 0.48 for the smoke.
        double spread = 0.3 + width * 0.5;
        level.sendParticles(ParticleTypes.SQUID_INK, pos.x, pos.y + 0.4, pos.z, 3,
                spread, 0.3, spread, 0.04);
        level.sendParticles(ParticleTypes.SMOKE, pos.x, pos.y + 0.2, pos.z, 2,
                spread * 0.6, 0.2, spread * 0.6, 0.0);
        // Soul wisps appear on roughly one call in three, keeping the trail mostly dark.
        if (level.random.nextInt(3) == 0) {
            level.sendParticles(ParticleTypes.SCULK_SOUL, pos.x, pos.y + 0.6, pos.z, 1,
                    spread * 0.4, 0.1, spread * 0.4, 0);
        }
    }

    /** Devour while swallowing: dark spiral inward + sober ring. */
    static void devourTick(ServerLevel level, Vec3 center, double radius, long age) {
        // Twelve points 30 degrees apart rotate by 0.22 radians per age step. i % 4 picks the
        // distance as 0.3, 0.53, 0.77 or 1.0 times the radius, and i % 5 picks the height from 0.2
        // to 1.2, so the points form a staggered spiral.
        for (int i = 0; i < 12; i++) {
            double angle = (i / 12.0) * Math.PI * 2 + age * 0.22;
            double dist = radius * (0.3 + 0.7 * ((i % 4) / 3.0));
            double height = 0.2 + (i % 5) * 0.25;
            Vec3 point = center.add(Math.cos(angle) * dist, height, Math.sin(angle) * dist);
            // The vector toward a point 0.1 above the centre, scaled to length 0.12. Because the
            // count below is 0, vanilla sendParticles uses the offsets as the particle's velocity
            // times the speed 1.0, so each ink particle drifts inward.
            Vec3 inward = center.add(0, 0.1, 0).subtract(point).normalize().scale(0.12);
            level.sendParticles(ParticleTypes.SQUID_INK, point.x, point.y, point.z, 0,
                    inward.x, inward.y, inward.z, 1.0);
            // i values 0, 3, 6 and 9 add four soul particles per call, drifting inward with a
            // small upward push.
            if (i % 3 == 0) {
                level.sendParticles(ParticleTypes.SCULK_SOUL, point.x, point.y + 0.3, point.z, 0,
                        inward.x, 0.05, inward.z, 1.0);
            }
        }
        // A fresh ring every 6 age steps and a sound every 16; at age 48 both fire together.
        if (age % 6 == 0) Vfx.spawn(level, VfxEntity.Kind.RING, center, radius, Vec3.ZERO, 8, VOID, DIM * 0.8f);
        if (age % 16 == 0) Fx.sound(level, center, SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 0.7f, 0.5f);
    }
}
