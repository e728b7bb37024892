package com.mimevel.awakened.content.chronokinetic;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.TickFreeze;
import com.mimevel.awakened.core.net.TimeFrozenPayload;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The chronokinetic power's shared helpers — freezing and releasing go through the
 * server-side {@link TickFreeze} primitive, with extra handling for players.
 */
public final class ChronoSupport {

    private ChronoSupport() {}

    /**
     * Freeze a target. Players additionally get a heavy slowness and weakness hold and
     * are told by packet that they are frozen.
     */
    public static void freeze(LivingEntity target) {
        TickFreeze.freeze(target);
        // Non-players are held only by TickFreeze; slowness, weakness and the packet apply to
        // players only.
        if (target instanceof Player) {
            holdPlayer(target);
            // Only a ServerPlayer can be sent the packet; any other Player gets just the effects.
            if (target instanceof ServerPlayer caught) {
                PacketDistributor.sendToPlayer(caught, new TimeFrozenPayload(true));
            }
        }
    }

    /** Re-assert the hold on a frozen player — pin the position, kill momentum,
     *  refresh the slowness and weakness. Does nothing for non-players. */
    public static void hold(LivingEntity target, Vec3 anchor) {
        if (!(target instanceof Player)) return;
        target.setDeltaMovement(Vec3.ZERO);
        target.setPos(anchor.x, anchor.y, anchor.z);
        // Flags the velocity to be sent to the client, so the client stops predicting movement
        // away from the anchor.
        target.hurtMarked = true;
        // Stops fall distance building up while the player is pinned in mid-air.
        target.resetFallDistance();
        holdPlayer(target);
    }

    /** Short, hidden, very strong slowness and weakness so a held player can barely move or hit. */
    private static void holdPlayer(LivingEntity target) {
        // Each effect lasts 6 ticks at amplifier 250, with no particles or icon, so the hold
        // lapses unless hold() refreshes it at least every 6 ticks.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 6, 250, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 6, 250, false, false));
    }

    public static void release(LivingEntity target) {
        TickFreeze.release(target);
        // Removes any slowness or weakness the target has, whatever its source, and does this for
        // non-players too.
        target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        target.removeEffect(MobEffects.WEAKNESS);
        // The unfreeze packet is sent to every ServerPlayer passed in, whether or not it was
        // frozen.
        if (target instanceof ServerPlayer freed) {
            PacketDistributor.sendToPlayer(freed, new TimeFrozenPayload(false));
        }
    }

    /** Hurt the target as a player attack by {@code player}. Returns whether the hit applied. */
    public static boolean strike(ServerLevel level, ServerPlayer player, LivingEntity target, float baseDamage) {
        boolean hit = Dmg.hurt(target, level, player.damageSources().playerAttack(player), baseDamage);
        // Velocity is only synced to the client when the damage actually landed.
        if (hit) target.hurtMarked = true;
        return hit;
    }

    /** Freeze a projectile mid-flight. Delegates to {@link TickFreeze}. */
    public static void freezeProjectile(Projectile p) {
        TickFreeze.freeze(p);
    }

    /** Release a projectile frozen by {@link #freezeProjectile} / {@link TickFreeze}. */
    public static void releaseProjectile(Projectile p) {
        TickFreeze.release(p);
    }

    /** A tight cascade shimmer. */
    public static void shimmer(ServerLevel level, Vec3 pos, int count, double spread) {
        Fx.burst(level, ParticleTypes.END_ROD, pos, count, spread, 0);
        Fx.burst(level, ParticleTypes.ENCHANT, pos, count, spread, 0.02);
    }
}
