/*
 * Defines a hostile melee mob that gives no experience when killed. It has 16 health, 0.32 speed,
 * 5 attack damage and a 32-block follow range. Its goals have it retaliate or hunt a visible
 * player, then chase and bite, and otherwise wander and look around.
 */
package com.mimevel.awakened.content.entity.archevoker;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The Arch-Evoker's summoned Evogator: a low, quick biter that runs down the boss's target and
 * bites it in melee.
 */
public final class EvogatorEntity extends Monster {

    public EvogatorEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Summons give no experience when killed.
        this.xpReward = 0;
    }

    /**
     * Starts from the vanilla monster defaults and overrides four of them.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so staying afloat comes before attacking.
        goalSelector.addGoal(0, new FloatGoal(this));
        // Moves at 1.2 times base speed, and true keeps it chasing even when the target leaves its
        // sight.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Whoever hurts it becomes its target before any player search; the true below means a
        // player is only picked once it can be seen.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
