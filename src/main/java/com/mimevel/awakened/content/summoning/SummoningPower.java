package com.mimevel.awakened.content.summoning;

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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Summoning power: captures souls from kills and spends them to summon minions, with
 * Recall, Command, Mass Raise and Possess to control them.
 */
public final class SummoningPower extends Power {
    public SummoningPower() {
        super("summoning", List.of(
                new SummonAbility(),
                new RecallAbility(),
                new CommandAbility(),
                new MassRaiseAbility(),
                new PossessAbility()));
    }

    @Override
    public int themeColor() {
        // ARGB with full alpha.
        return 0xFF38E1C8; // teal
    }

    @Override
    public int signatureSlot() {
        return 0;
    }

    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        // The base passive tick runs before minion upkeep and the rise animations.
        super.passiveTick(player, data);
        // Minion upkeep lives in MinionSupport; the rise animations advance here, once per server tick.
        MinionSupport.tick(player, data);
        MinecraftServer server = player.serverLevel().getServer();
        if (server != null) {
            // tickAll is reached once for every player with this power, but it advances the
            // animations only once per server tick.
            SummonFx.tickAll(server);
        }
    }

    /** Mob → soul: ordinary kills drop a soul where the dead mob stands.
     *  Kills whose last hit came from one of the killer's own minions drop nothing here. */
    @Override
    public void onKill(ServerPlayer killer, LivingEntity victim) {
        if (SummonSouls.harvestable(victim)
                && killer.level() instanceof ServerLevel level) {
            DamageSource last = victim.getLastDamageSource();
            // Those kills get their soul from SummonEvents.onDeath, credited to the minion's
            // owner. Returning here keeps one kill from dropping two orbs.
            if (last != null && last.getEntity() instanceof Mob m
                    && SummonAttachments.minion(m).isOwnedBy(killer.getUUID())) {
                return;
            }
            SummonSouls.dropSoul(level, victim, killer.getUUID());
        }
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        if (player.serverLevel() instanceof ServerLevel level) {
            Vec3 c = player.position().add(0, 1.0, 0);
            // Soul motes pouring out around the player.
            Fx.burst(level, ParticleTypes.SCULK_SOUL, c, 60, 0.6, 0.05);
            Fx.burst(level, ParticleTypes.SOUL, player.position().add(0, 0.1, 0), 30, 0.5, 0.1);
            Fx.sound(level, player.position(), SoundEvents.SOUL_ESCAPE.value(),
                    SoundSource.PLAYERS, 1.0f, 0.4f);
            Fx.sound(level, player.position(), SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.PLAYERS, 1.0f, 0.6f);
        }
    }

}
