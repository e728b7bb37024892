/*
 * Bundles the five Storm Caller abilities into one power, in a fixed list order, and supplies its
 * theme colour, signature slot and awakening effect. Awakening drops a strike on the player's own
 * position and plays a full-volume thunder clap.
 */
package com.mimevel.awakened.content.stormcaller;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Power;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Storm Caller — lightning strikes, a channelled beam, updrafts and a roaming storm.
 */
public final class StormCallerPower extends Power {

    public StormCallerPower() {
        super("storm_caller", List.of(
                new LightningStrikeAbility(), new TeslaBeamAbility(), new UpdraftAbility(),
                new ThunderfallAbility(), new TempestAbility()));
    }

    @Override
    public int themeColor() {
        return 0xFF8FB4FF;
    }

    @Override
    public int signatureSlot() {
        return 1;
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Zero damage and zero radius make this strike cosmetic. The bolt is visual only, the
        // caster is excluded from targets, and StormFx still draws an impact ring at least 1.4
        // wide.
        StormSupport.strike(level, player, player.position(), 0, 0);
        Fx.sound(level, player.position(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1f, 1f);
    }
}
