package com.mimevel.awakened.content.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The Reaper's Scythe. The item only wires the swing and the hit; the reap animation, the grip pose and the
 * full-charge sweep live in {@link ReaperScytheAnimator}.
 */
public final class ReaperScytheItem extends Item {

    public ReaperScytheItem(Properties properties) {
        super(properties);
    }

    /**
     * Only server players reach the animator. Other attackers swing without effect.
     */
    private static void swing(LivingEntity attacker) {
        if (attacker instanceof ServerPlayer player) ReaperScytheAnimator.onSwing(player); // reap animation
    }

    // The sweep-on-charged-hit. Gates on the charge internally; the swung-at target is excluded from the sweep,
    // so it isn't hit twice.
    private static void hit(LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof ServerPlayer player) ReaperScytheAnimator.onHit(player, target);
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        swing(entity);
        // Returning false leaves the normal swing handling in place.
        return false;
    }

    // The swing's charge is read here, before the attack resets it; the sweep gates on that one.
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        if (player instanceof ServerPlayer server) ReaperScytheAnimator.onAttack(server);
        return false;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        hit(target, attacker);
        return true;
    }
}
