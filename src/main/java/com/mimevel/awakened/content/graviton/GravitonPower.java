package com.mimevel.awakened.content.graviton;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Power;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Graviton — the control lane: bends movement, gravity and force. Force Pull fires on a hold-to-charge
 * (longer charge → farther reach, stronger pull).
 */
public final class GravitonPower extends Power {
    public GravitonPower() {
        // This list order fixes the slot indices, and signatureSlot relies on Force Pull being at
        // index 0.
        super("graviton", List.of(
                new ForcePullAbility(), new RepulseAbility(), new TelekinesisAbility(),
                new GravityLeapAbility(), new SingularityAbility()));
    }

    @Override
    public int themeColor() {
        // This is ARGB; the leading 0xFF is full opacity.
        return 0xFF6A5ACD; // slate blue
    }

    @Override
    public int signatureSlot() {
        return 0; // Force Pull
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        // The awakening: a sonic-boom flash at the chest, a gravitational ripple, and a heartbeat.
        ServerLevel level = player.serverLevel();
        // The chest point is one block above the feet.
        Vec3 chest = player.position().add(0, 1.0, 0);
        Fx.burst(level, ParticleTypes.SONIC_BOOM, chest, 1, 0, 0);
        GravitySupport.warpBurst(level, chest, 90, 1.2);
        Fx.sound(level, chest, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.0f, 0.8f);
        Fx.sound(level, chest, SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.0f, 0.6f);
    }
}
