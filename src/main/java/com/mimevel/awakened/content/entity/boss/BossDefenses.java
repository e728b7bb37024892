package com.mimevel.awakened.content.entity.boss;

import com.mimevel.awakened.core.Fx;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Shared boss defense helpers: snipe detection, deflect effects, shield
 * disabling and block breaking.
 */
public final class BossDefenses {

    /**
     * Static helpers only; never instantiated.
     */
    private BossDefenses() {}

    /** Per-boss numbers the shared defenses need. */
    public record Profile(
            double sniperRange, float perHitCap, double towerHeight, int hiddenGraceTicks) {}

    /**
     * Did this hit come from beyond {@code maxRange}? Measured from the
     * attacking entity, else from the source position; false when neither exists.
     */
    public static boolean isSnipe(LivingEntity boss, DamageSource source, double maxRange) {
        Entity shooter = source.getEntity();
        // Uses the attacker's own position, not the projectile's. An arrow is judged by where its
        // shooter stands.
        Vec3 pos = shooter != null ? shooter.position() : source.getSourcePosition();
        if (pos == null) return false;
        // Compared squared. With a range of 24 the limit is 576, so a shooter 30 blocks away (900)
        // counts as a snipe.
        return pos.distanceToSqr(boss.position()) > maxRange * maxRange;
    }

    /** Deflect: sparks + shield-block sound, and an action-bar hint when the attacker is a player. */
    public static void deflectFx(ServerLevel level, LivingEntity boss, @Nullable Entity attacker) {
        Vec3 mid = boss.position().add(0.0, boss.getBbHeight() * 0.6, 0.0);
        Fx.burst(level, ParticleTypes.ENCHANTED_HIT, mid, 12, 0.8, 0.05);
        Fx.burst(level, Fx.dust(0xFFB020, 1.4f), mid, 8, 0.8, 0.02);
        Fx.sound(level, boss.position(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1.2f, 1.8f);
        if (attacker instanceof ServerPlayer player) {
            player.displayClientMessage(
                    Component.translatable("entity.awakened.boss.deflected"), true);
        }
    }

    /** Damage that scales with the target's max health. */
    public static float percentDamage(LivingEntity target, float scaledBase, float pctMaxHp) {
        // For example, a base of 4 with 0.1 of a 20-HP target gives 4 + 2 = 6.
        return scaledBase + target.getMaxHealth() * pctMaxHp;
    }

    /** Puts a blocking player's shield on cooldown for {@code ticks}, with effects. */
    public static void disableShield(ServerLevel level, LivingEntity victim, int ticks) {
        if (victim instanceof Player player && player.isBlocking()) {
            // The cooldown goes on the item in use, which is the shield while blocking.
            player.getCooldowns().addCooldown(player.getUseItem().getItem(), ticks);
            // Ends the block immediately, so the same hit and any follow-ups are not blocked.
            player.stopUsingItem();
            level.broadcastEntityEvent(player, (byte) 30); // shield-break client event
            Fx.burst(level, ParticleTypes.CRIT, player.position().add(0.0, 1.0, 0.0), 10, 0.4, 0.1);
            Fx.sound(level, player.position(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.9f, 0.8f);
            Fx.shake(level, player.position(), 12.0, 0.15f, 0, 8);
        }
    }

    /**
     * Breaks the destroyable blocks overlapping the boss's slightly inflated
     * bounding box.
     * @return true if anything broke
     */
    public static boolean blockBreakTick(ServerLevel level, LivingEntity boss) {
        boolean anyDigsBroken = false;
        // The 0.2 margin includes blocks flush against the boss's sides, top and floor.
        AABB box = boss.getBoundingBox().inflate(0.2);
        // The max corners are floored and inclusive. betweenClosed reuses one mutable position, so
        // pos must not be stored.
        for (BlockPos pos : BlockPos.betweenClosed(
                (int) Math.floor(box.minX),
                (int) Math.floor(box.minY),
                (int) Math.floor(box.minZ),
                (int) Math.floor(box.maxX),
                (int) Math.floor(box.maxY),
                (int) Math.floor(box.maxZ))) {
            BlockState state = level.getBlockState(pos);
            // Air is skipped. Both the block's own check and the NeoForge hook must allow the
            // break.
            if (!state.isAir() && state.canEntityDestroy(level, pos, boss)
                    && EventHooks.onEntityDestroyBlock(boss, pos, state)) {
                // Broken blocks drop their items. The flag only records whether at least one block
                // actually broke.
                anyDigsBroken |= level.destroyBlock(pos, true, boss);
            }
        }
        if (anyDigsBroken) {
            level.levelEvent(1022, boss.blockPosition(), 0); // wither-break sfx
            Fx.shake(level, boss.position(), 12.0, 0.15f, 0, 8);
        }
        return anyDigsBroken;
    }

}
