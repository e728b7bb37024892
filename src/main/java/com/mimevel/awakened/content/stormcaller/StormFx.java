package com.mimevel.awakened.content.stormcaller;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Shared Storm Caller VFX. Effects are composed from the {@link Vfx} library
 * (rings, arcs, domes, spheres) plus electric spark particles.
 */
public final class StormFx {
    /** Electric blue-white. */
    static final int ARC = 0x8FD0FF;

    private StormFx() {
    }

    /** Electric spark particles — reads as flashing air. */
    static void sparks(ServerLevel l, Vec3 p, int count, double spread) {
        Fx.burst(l, ParticleTypes.ELECTRIC_SPARK, p, count, spread, 0.06);
    }

    /** A crackling beam between two points — an arc plus sparks at the far end. */
    static void beam(ServerLevel l, Vec3 a, Vec3 b) {
        // The secondary vector is the offset from a to b, not b itself.
        Vfx.effect(VfxEntity.Kind.ARC, a)
                .scale(0.06)
                .secondary(b.subtract(a))
                .color(ARC, 0xFFFFFF)
                .lifetime(4)
                .intensity(0.7f)
                .spawn(l);
        sparks(l, b, 5, 0.15);
    }

    /** Ground impact from a bolt — a charged ring and a burst of sparks. */
    static void strikeImpact(ServerLevel l, Vec3 pos, double radius) {
        // The ring radius is floored at 1.4, so zero-radius strikes still show a visible ring.
        Vfx.ring(l, pos.add(0, 0.1, 0), Math.max(radius, 1.4), ARC, 10);
        // For example, radius 2.5 gives 22 sparks with spread 1.25, and radius 0 gives 12 sparks
        // with spread 0.4. The cast truncates the count.
        sparks(l, pos.add(0, 0.2, 0), (int) (12 + radius * 4), Math.max(radius * 0.5, 0.4));
    }

    /** The build-up telegraph: a charge orb that grows with {@code f} (0..1). */
    static void chargeOrb(ServerLevel l, Vec3 pos, float f) {
        // Scale runs from 0.25 at f=0 to 0.8 at f=1. The 4-tick lifetime lets orbs spawned every
        // tick overlap into a steady glow.
        Vfx.effect(VfxEntity.Kind.SPHERE, pos)
                .scale(0.25 + f * 0.55)
                .color(ARC, 0xFFFFFF)
                .lifetime(4)
                .intensity(0.8f)
                .spawn(l);
        sparks(l, pos, 3, 0.3);
    }

    /** A static aim ring on the ground. */
    static void aimRing(ServerLevel l, Vec3 center, double radius) {
        Vfx.ring(l, center.add(0, 0.1, 0), radius, ARC, 8);
    }

    /** A storm field dome, anchored {@code height} above the center; callers decide how often to draw it. */
    static void stormDome(ServerLevel l, Vec3 center, double radius, double height) {
        // The dome is placed at the raised point, not at ground level.
        Vfx.dome(l, center.add(0, height, 0), radius, ARC, 30);
    }
}
