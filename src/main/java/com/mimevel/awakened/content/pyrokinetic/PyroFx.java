package com.mimevel.awakened.content.pyrokinetic;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * VFX DSL vocabulary shared by the pyrokinetic power. Composes the generic
 * primitives in {@link Vfx}/{@link Fx} into the recurring shapes FIRE uses
 * (lances, plumes, blooms, sigils, motes), so the pyrokinetic moves stay in line
 * without repeating particle counts and offsets, and can all be re-skinned at
 * once from here. Server-side only.
 */
public final class PyroFx {
    /** Brand ember colour. */
    static final int EMBER = 0xFF7A2B;

    private PyroFx() {}

    // ------------------------------------------------------------------
    // Elemental primitives.
    // ------------------------------------------------------------------

    /** Rising fire plume. */
    static void flames(ServerLevel l, Vec3 p, int count, double spread) {
        Fx.burst(l, ParticleTypes.FLAME, p, count, spread, 0.04);
        // The lava count is a quarter of the flame count with a floor of 1: a count of 10 gives 2,
        // a count of 3 gives 1.
        Fx.burst(l, ParticleTypes.LAVA, p, Math.max(1, count / 4), spread * 0.7, 0.06);
    }

    /** Drifting embers. */
    static void embers(ServerLevel l, Vec3 p, int count, double spread) {
        Fx.burst(l, ParticleTypes.SMALL_FLAME, p, count, spread, 0.02);
    }

    /** Soot/smoke puffs that linger after the fire. */
    static void smoke(ServerLevel l, Vec3 p, int count, double spread) {
        Fx.burst(l, ParticleTypes.LARGE_SMOKE, p, count, spread, 0.01);
    }

    // ------------------------------------------------------------------
    // Composite vocabulary built on the primitives above.
    // ------------------------------------------------------------------

    /** The fire lance: a tracing flame beam with a flaring tip. */
    static void lance(ServerLevel l, Vec3 from, Vec3 to) {
        Vfx.beam(l, from, to, 0.16, EMBER, 6);
        flames(l, to, 10, 0.3);
        embers(l, to, 6, 0.3);
    }

    /** A centred blast bloom: flash shell, rising plume, base ring, smoke, boom. */
    static void fireBurst(ServerLevel l, Vec3 center, double radius) {
        Vfx.sphere(l, center, radius * 0.7, EMBER, 9);
        // The ring sits 0.35·radius below the centre so it reads as a base under the bloom.
        Vfx.ring(l, center.add(0, -radius * 0.35, 0), radius, EMBER, 11);
        // Counts scale with radius. Radius 5 gives 45 flames and (int)(15)+2 = 17 smoke puffs.
        flames(l, center, (int) (radius * 9), radius * 0.5);
        smoke(l, center.add(0, radius * 0.4, 0), (int) (radius * 3) + 2, radius * 0.5);
        Fx.sound(l, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 0.9f);
    }

    /** The meteor's falling head: a glowing core trailing flame and smoke. */
    static void meteorHead(ServerLevel l, Vec3 pos, double radius) {
        Vfx.sphere(l, pos, radius, EMBER, 4);
        flames(l, pos, 10, radius * 0.5);
        smoke(l, pos.add(0, radius + 0.4, 0), 4, radius * 0.6);
    }

    /** The meteor's strike: shockwave ring, rising beacon, fire storm, mushroom. */
    static void meteorImpact(ServerLevel l, Vec3 center, double radius) {
        Vfx.sphere(l, center.add(0, radius * 0.4, 0), radius * 0.8, EMBER, 11);
        Vfx.ring(l, center.add(0, 0.1, 0), radius, EMBER, 14);
        Vfx.pillar(l, center, radius * 0.28, radius * 1.5, EMBER, 16);
        // With Meteor's radius of 5 this is 70 base flames, 30 upper flames and 25 smoke puffs. A
        // larger radius raises the particle load linearly.
        flames(l, center, (int) (radius * 14), radius * 0.6);
        flames(l, center.add(0, radius * 0.8, 0), (int) (radius * 6), radius * 0.4);
        smoke(l, center.add(0, 1.0, 0), (int) (radius * 5), radius * 0.6);
        Fx.sound(l, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.6f, 0.6f);
    }

    /** The meteor's telegraph: a faint looming ring with rising embers. */
    static void sigil(ServerLevel l, Vec3 center, double radius) {
        Vfx.ring(l, center.add(0, 0.1, 0), radius, EMBER, 10);
        // Ten embers 36° apart trace the same circle as the ring above. MeteorAbility.markSigil
        // draws this same pattern each tick.
        for (int i = 0; i < 10; i++) {
            double a = (i / 10.0) * Math.PI * 2;
            embers(l, center.add(Math.cos(a) * radius, 0.1, Math.sin(a) * radius), 1, 0.05);
        }
    }

    /** Ember Stride's launch: a flaring burst at takeoff. */
    static void strideLaunch(ServerLevel l, Vec3 pos) {
        Vfx.sphere(l, pos.add(0, 0.6, 0), 0.9, EMBER, 7);
        flames(l, pos.add(0, 0.5, 0), 24, 0.4);
        smoke(l, pos, 6, 0.4);
    }

    /** Ember Stride's trailing flame. */
    static void strideTrail(ServerLevel l, Vec3 pos) {
        Vfx.sphere(l, pos.add(0, 0.9, 0), 0.45, EMBER, 6, 0.7f);
        embers(l, pos.add(0, 0.7, 0), 5, 0.25);
    }
}
