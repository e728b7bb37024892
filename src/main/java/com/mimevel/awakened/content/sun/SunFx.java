package com.mimevel.awakened.content.sun;

import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Shared sun-power presentation: spheres, rings, pillars and motes in one hot palette so
 * solar abilities look alike.
 */
public final class SunFx {
    public static final int GOLD = 0xFFC22E;
    public static final int ORANGE = 0xFF7A18;
    public static final int RED = 0xFF2410;
    public static final int PALE = 0xFFE680;

    private SunFx() {}

    /** Standard sun blast: gold sphere + pale inner sphere + ring + pillar + motes. */
    public static void detonation(ServerLevel level, Vec3 pos, double radius) {
        Vfx.sphere(level, pos, radius, 0xFFC22E, 12);
        Vfx.sphere(level, pos, radius * 0.55, 0xFFE680, 10, 1.5f);
        Vfx.ring(level, pos, radius * 1.7, 0xFFC22E, 14);
        // Every part scales with the radius. Example: radius 2 gives a ring of 3.4 and a pillar
        // 3.6 tall, starting 0.6 below the centre.
        Vfx.pillar(level, pos.subtract(0, radius * 0.3, 0), radius * 0.28, radius * 1.8, 0xFFE680, 10);
        Fx.burst(level, AwakenedParticles.SUN_MOTE.get(), pos, 44, radius * 0.6, 0.22);
        Fx.sound(level, pos, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1f, 0.7f);
        // This sound is a registry holder, so it needs unwrapping first.
        Fx.sound(level, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.6f, 1.5f);
    }
}
