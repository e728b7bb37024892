package com.mimevel.awakened.content.regenerator;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.power.Ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Shared base for the Regenerator's moves: a stamina-priced, level-gated action. */
public abstract class RegenAbility extends Ability {

    protected RegenAbility(String id, float staminaCost, int unlockLevel) {
        super(id, staminaCost, unlockLevel);
    }

    /** Strike a target with the Regenerator's claws (melee damage from the player). */
    protected static void clawHit(ServerPlayer player, LivingEntity target, float damage) {
        // Every Regenerator move deals damage through here, so they all use the player-attack
        // damage source.
        Dmg.hurt(target, player.serverLevel(), player.damageSources().playerAttack(player), damage);
        // Sync the victim's motion to clients.
        target.hurtMarked = true;
    }
}
