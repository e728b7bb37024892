/*
 * Provides static particle, block-display and sound helpers for the cryokinetic abilities, all
 * drawn on the server into a ServerLevel. crystals and glints are building blocks that the larger
 * effects call with counts and spreads derived from a radius or size, and iceSpike is shared by
 * both blizzard routines. blizzardTick expects a running tick count, from which it derives its
 * rotation and the timing of its rarer pieces.
 */
package com.mimevel.awakened.content.cryokinetic;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Shared cryokinetic particle and sound effects. */
public final class CryoFx {
    static final int FROST = 0x66E0FF;

    private CryoFx() {
    }

    static void crystals(ServerLevel l, Vec3 p, int count, double spread) {
        Fx.burst(l, ParticleTypes.SNOWFLAKE, p, count, spread, 0.03);
        // Adds a third as many snowball particles, never fewer than one, over 70% of the spread:
        // count 6 gives 2, and count 1 still gives 1.
        Fx.burst(l, ParticleTypes.ITEM_SNOWBALL, p, Math.max(1, count / 3), spread * 0.7, 0.05);
    }

    static void glints(ServerLevel l, Vec3 p, int count, double spread) {
        Fx.burst(l, ParticleTypes.END_ROD, p, count, spread, 0);
        Fx.burst(l, ParticleTypes.SNOWFLAKE, p, count, spread, 0);
    }

    static void frostBurst(ServerLevel l, Vec3 center, double radius, Vec3 groundAt) {
        Vfx.sphere(l, center, radius * 0.7, FROST, 9);
        Vfx.ring(l, groundAt, radius, FROST, 10);
        // Counts grow with radius after truncation: radius 3.2 gives 19 crystals and 9 glints.
        crystals(l, center, (int) (radius * 6), radius * 0.5);
        glints(l, center, (int) (radius * 3), radius * 0.5);
        Fx.sound(l, center, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1f, 0.7f);
        Fx.sound(l, center, SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    /**
     * The block is centred height/2 above groundBase so its bottom rests on the base point.
     */
    static void iceSpike(ServerLevel l, Vec3 groundBase, double width, double height) {
        // randomly ice or packed ice
        Vfx.block(l, groundBase.add(0, height / 2, 0), l.random.nextBoolean() ? Blocks.ICE : Blocks.PACKED_ICE,
                width, height, width, 16, 0);
        crystals(l, groundBase.add(0, height * 0.5, 0), 4, width);
    }

    /** Breath: a forward-gusting column, narrow at the mouth and widening with distance. */
    static void frostBreath(ServerLevel l, Vec3 eye, Vec3 look, double range) {
        // Builds a sideways axis from the look vector; when looking nearly straight up or down the
        // cross product is near zero, so the x axis is used instead.
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1.0E-4) right = new Vec3(1, 0, 0);
        right = right.normalize();
        // up is perpendicular to both right and look, giving a frame that tilts with the view.
        Vec3 up = right.cross(look).normalize();
        Vec3 src = eye.subtract(up.scale(0.28)); // from the mouth
        for (int i = 0; i < 16; i++) {
            double t = l.random.nextDouble();
            // The same t sets both distance and width, so farther particles also scatter wider: t
            // = 0.5 with range 6 puts one 3.4 blocks out with offsets up to ±0.395.
            double dist = 0.4 + t * range;
            double spread = 0.12 + t * 0.55; // the column widens like a gust
            Vec3 off = right.scale((l.random.nextDouble() * 2 - 1) * spread)
                    .add(up.scale((l.random.nextDouble() * 2 - 1) * spread));
            Vec3 p = src.add(look.scale(dist)).add(off);
            // snow rides the wind: forward drift plus jitter (count 0 sends use the velocity)
            Vec3 vel = look.scale(0.28).add(off.scale(0.04));
            l.sendParticles(ParticleTypes.SNOWFLAKE, p.x, p.y, p.z, 0, vel.x, vel.y, vel.z, 1.0);
            // i = 0, 3, 6, 9, 12, 15 gives six ash particles per call, each drifting at 60% of the
            // snow's velocity.
            if (i % 3 == 0) {
                l.sendParticles(ParticleTypes.WHITE_ASH, p.x, p.y, p.z, 0, vel.x * 0.6, vel.y * 0.6, vel.z * 0.6, 1.0);
            }
            // i = 0, 5, 10, 15 gives four snowball particles per call.
            if (i % 5 == 0) {
                l.sendParticles(ParticleTypes.ITEM_SNOWBALL, p.x, p.y, p.z, 0, vel.x, vel.y, vel.z, 1.0);
            }
        }
    }

    /** Frozen-solid cast: a single ice block encasing the body. */
    static void encase(ServerLevel l, Vec3 feet, double width, double height, int lifetime) {
        double w = width + 0.35; // overhang the body a touch: a HUNK of ice, not a fit cage
        double h = height + 0.3;
        // Centred on the body's own mid-height rather than on h, so the extra 0.3 splits evenly
        // above and below: width 0.6 and height 1.8 give a 0.95 by 2.1 block centred 0.9 up.
        Vec3 center = feet.add(0, height / 2, 0);
        Vfx.block(l, center, Blocks.ICE, w, h, w, lifetime, 0);
        crystals(l, center, 28, w * 0.6);
        glints(l, center, 10, w * 0.6);
        Fx.sound(l, center, SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 1.3f, 0.6f);
        Fx.sound(l, center, SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 1f, 0.8f);
    }

    static void shardLaunch(ServerLevel l, Vec3 hand) {
        glints(l, hand, 4, 0.2);
        crystals(l, hand, 6, 0.2);
    }

    static void shardImpact(ServerLevel l, Vec3 p) {
        Vfx.sphere(l, p, 0.9, FROST, 7);
        crystals(l, p, 12, 0.5);
        glints(l, p, 5, 0.4);
        Fx.sound(l, p, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.9f, 1.3f);
    }

    static void iceTrail(ServerLevel l, Vec3 feet) {
        // The 0.3-tall sheet centred 0.12 below the feet spans from 0.27 below them to 0.03 above.
        Vfx.block(l, feet.add(0, -0.12, 0), Blocks.PACKED_ICE, 1.5, 0.3, 1.5, 18, 0); // a thin ice sheet underfoot
        Fx.burst(l, ParticleTypes.SNOWFLAKE, feet.add(0, 0.05, 0), 2, 0.35, 0);
    }

    /**
     * Per-tick swirling ambience inside a blizzard radius.
     */
    static void blizzardTick(ServerLevel l, Vec3 center, double radius, long tick) {
        for (int i = 0; i < 30; i++) {
            // The whole pattern turns 0.16 radians per tick, a full turn in about 39 ticks.
            double a = (i / 30.0) * Math.PI * 2 + tick * 0.16;
            // i % 5 picks one of five rings at 40, 55, 70, 85 and 100 percent of the radius.
            double r = radius * (0.4 + 0.6 * ((i % 5) / 4.0));
            // i % 9 stacks heights from 0.2 to 4.6 in 0.55 steps; since 5 and 9 share no factor,
            // ring and height vary independently across the 30 points.
            double y = 0.2 + (i % 9) * 0.55;
            Vec3 p = center.add(Math.cos(a) * r, y, Math.sin(a) * r);
            Fx.burst(l, ParticleTypes.SNOWFLAKE, p, 1, 0.15, 0.03);
            if (i % 3 == 0) Fx.burst(l, ParticleTypes.WHITE_ASH, p, 1, 0.18, 0); // cold mist in the snow
        }
        // ground-level snow spray across the area
        if (tick % 2 == 0) {
            Fx.burst(l, ParticleTypes.SNOWFLAKE, center.add(0, 0.15, 0), 10, radius * 0.95, 0);
        }
        // Every eleventh tick one spike appears between 35% and 95% of the radius, 1.3 to 2.3
        // blocks tall.
        if (tick % 11 == 0) {
            double a = l.random.nextDouble() * Math.PI * 2;
            double r = radius * (0.35 + l.random.nextDouble() * 0.6);
            iceSpike(l, center.add(Math.cos(a) * r, 0, Math.sin(a) * r), 0.4, 1.3 + l.random.nextDouble());
        }
        // Occasional packed-ice sheet at ground level.
        if (tick % 16 == 0) {
            double a = l.random.nextDouble() * Math.PI * 2;
            // r is drawn uniformly, so sheets fall more densely per unit area near the centre than
            // near the rim.
            double r = l.random.nextDouble() * radius;
            Vfx.block(l, center.add(Math.cos(a) * r, -0.1, Math.sin(a) * r),
                    Blocks.PACKED_ICE, 1.7, 0.3, 1.7, 30, 0);
        }
        if (tick % 18 == 0) {
            Fx.sound(l, center, SoundEvents.WEATHER_RAIN, SoundSource.PLAYERS, 0.9f, 0.5f);
        }
    }

    static void blizzardOnset(ServerLevel l, Vec3 center, double radius) {
        int n = 10;
        for (int i = 0; i < n; i++) { // ice spikes around the rim at staggered heights
            double a = (i / (double) n) * Math.PI * 2;
            // Ten spikes sit at 80% of the radius, 36 degrees apart, with heights cycling 1.4, 1.8
            // and 2.2.
            iceSpike(l, center.add(Math.cos(a) * radius * 0.8, 0, Math.sin(a) * radius * 0.8),
                    0.4, 1.4 + (i % 3) * 0.4);
        }
        Vfx.ring(l, center.add(0, 0.1, 0), radius, CryoFx.FROST, 16);
        crystals(l, center.add(0, 1.2, 0), 60, radius);
        Fx.burst(l, ParticleTypes.SNOWFLAKE, center.add(0, 0.1, 0), 50, radius, 0.05);
        Fx.sound(l, center, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.4f, 0.5f);
        Fx.sound(l, center, SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 1.0f, 0.7f);
    }

}
