/*
 * Registers the five pyrokinetic abilities under the "pyrokinetic" id and supplies the power's
 * colour, signature slot, per-tick upkeep and awakening burst. Every holder's passive tick calls
 * PyroHeat.tickAll, which ignores repeat calls within the same server tick, so shared scorch and
 * crater state advances once per tick however many players hold the power.
 */
package com.mimevel.awakened.content.pyrokinetic;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Power;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Pyrokinetic — mastery of fire. Roster: Ignite · Charged Fireball · Combust ·
 * Ember Stride · Meteor.
 */
public final class PyrokineticPower extends Power {
    public PyrokineticPower() {
        super("pyrokinetic", List.of(
                new IgniteAbility(),
                new ChargedFireballAbility(),
                new CombustAbility(),
                new EmberStrideAbility(),
                new MeteorAbility()          // delayed fire on a point + lingering flames
        ));
    }

    @Override
    public int themeColor() {
        // Opaque alpha byte in front of the same RGB value as PyroFx.EMBER.
        return 0xFFFF7A2B; // brand flame
    }

    @Override
    public int signatureSlot() {
        return 2;
    }

    /** Advances the shared scorch/zone state once per server tick. */
    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        MinecraftServer server = player.serverLevel().getServer();
        if (server != null) {
            // Safe to call once per holder per tick, since PyroHeat skips repeats within the same
            // server tick.
            PyroHeat.tickAll(server);
        }
        // controlled fire flow means the wielder no longer burns.
        if (data.masteryLevel() >= PyroHeat.CONTROL_LEVEL && player.tickCount % 20 == 0) {
            // A 40-tick effect renewed every 20 ticks never lapses while mastery stays at the
            // threshold; the flags make it ambient, with no particles or icon.
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, true, false, false));
        }
        super.passiveTick(player, data);
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Fx.burst(level, ParticleTypes.FLAME, player.position().add(0, 1, 0), 80, 0.9, 0.3);
        Fx.burst(level, ParticleTypes.LAVA, player.position().add(0, 1, 0), 15, 0.6, 0.2);
        Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.2f, 0.6f);
    }
}
