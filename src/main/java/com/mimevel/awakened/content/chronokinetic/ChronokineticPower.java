/*
 * Defines the chronokinetic power. Its constructor hands the five abilities to the Power base in a
 * fixed order and registers TickFreeze's frozen check with AbilityGate. onAwaken plays the
 * awakening effects around the player.
 */
package com.mimevel.awakened.content.chronokinetic;

import com.mimevel.awakened.core.AbilityGate;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.TickFreeze;
import com.mimevel.awakened.core.power.Power;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class ChronokineticPower extends Power {

    public ChronokineticPower() {
        super("chronokinetic", List.of(
                new TimeShiftAbility(),
                new FlickerAbility(),
                new StasisAbility(),
                new RewindAbility(),
                new TimeStopAbility()
        ));
        // Register the tick-freeze check with the ability gate.
        AbilityGate.register(TickFreeze::isFrozen);
    }

    @Override public int themeColor() { return 0xFFE6C34A; }

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Raised one block above the feet so the shimmer and both sounds centre on the player's
        // body rather than the ground.
        Vec3 pos = player.position().add(0, 1, 0);
        ChronoSupport.shimmer(level, pos, 90, 1.0);
        Fx.sound(level, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 0.4f);
        Fx.sound(level, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.6f, 1.8f);
    }
}
