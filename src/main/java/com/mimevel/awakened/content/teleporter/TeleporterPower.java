package com.mimevel.awakened.content.teleporter;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Power;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Instant-blink power: {@code blink}, {@code phase_strike}, {@code smoke_veil},
 * {@code vanishing_drop} and {@code phantom_flurry}. Its signature slot is 0
 * and it is excluded from the random draw.
 */
public final class TeleporterPower extends Power {

    public TeleporterPower() {
        // Each ability is a single instance shared by every player. PhantomFlurry keeps its
        // running state per player UUID for this reason.
        super("teleporter", List.of(
                new BlinkAbility(),
                new PhaseStrikeAbility(),
                new SmokeVeilAbility(),
                new VanishingDropAbility(),
                new PhantomFlurryAbility()));
    }

    @Override
    public int themeColor() {
        // ARGB with full alpha. It is the same RGB as TeleFx.VOID.
        return 0xFFB07AFF; // opaque void indigo
    }

    @Override
    public int signatureSlot() {
        return 0;
    }

    /** Excluded from the random draw. */
    @Override
    public boolean rollable() {
        // false keeps this power out of the random draw.
        return false;
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Awakening is purely cosmetic here: particles and sound, with no state change.
        Fx.burst(level, ParticleTypes.PORTAL, player.getEyePosition(), 90, 0.9, 0.6);
        Fx.burst(level, ParticleTypes.WITCH, player.position().add(0, 1.0, 0), 25, 0.6, 0.2);
        Fx.sound(level, player.position(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1f, 0.8f);
    }

}
