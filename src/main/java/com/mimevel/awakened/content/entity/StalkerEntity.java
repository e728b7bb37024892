/*
 * Defines a hostile ground mob that targets players, or whatever hurts it, closes in through
 * StalkerPounceGoal, and falls back to melee. It also attaches particle and sound cues to gaining
 * a target, moving while hunting, landing a bite and dying, all sent through the Fx helpers on the
 * server. setTarget reads the old target before replacing it, so the lock cue plays only when the
 * mob goes from no target to having one.
 */
package com.mimevel.awakened.content.entity;

import com.mimevel.awakened.content.entity.ai.StalkerPounceGoal;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Stalker — the ambush striker. Strolls until it has a target, then pounces
 * ({@link StalkerPounceGoal}) and follows up with melee.
 *
 * Readability ladder:
 *   hunting   — optic-red embers at its feet while it moves on a target
 *   scan-lock — first target frame: beacon activate
 *   bite      — ravager roar, optic-red burst on the target
 *   death     — netherite break, optic-red and smoke burst
 */
public final class StalkerEntity extends Monster {

    /**
     * Experience dropped when this mob is killed by a player.
     */
    public StalkerEntity(EntityType<? extends StalkerEntity> type, Level level) {
        super(type, level);
        this.xpReward = 6;
    }

    /**
     * Builds on the monster defaults. FOLLOW_RANGE 32 limits how far the target goals search for a
     * target and how far they keep one.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 26.0)
                .add(Attributes.MOVEMENT_SPEED, 0.37)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0);
    }

    @Override
    protected void registerGoals() {
        // A lower number means a higher priority. Pounce at 1 outranks melee at 2 whenever their
        // control flags conflict, and FloatGoal at 0 keeps the mob swimming above both.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new StalkerPounceGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliating against an attacker comes before picking the nearest player. The true flag
        // makes the player search require line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // The old target must be read before super replaces it. Otherwise switching from one
        // target to another would also replay the cue.
        LivingEntity previous = getTarget();
        super.setTarget(target);
        if (target != null && previous == null && level() instanceof ServerLevel server) {
            // The cue plays at 0.9 of body height, with volume 0.9 and pitch 1.3.
            Fx.scanLock(server, position().add(0, getBbHeight() * 0.9, 0), SoundEvents.BEACON_ACTIVATE, 0.9F, 1.3F);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // This hook runs only on the server, so the cast holds.
        ServerLevel level = (ServerLevel) level();
        // Optic ember while hunting and on the move, on roughly one tick in three.
        if (getTarget() != null && getDeltaMovement().horizontalDistanceSqr() > 0.012
                && random.nextInt(3) == 0) {
            // The 0.012 limit on squared horizontal speed means about 0.11 blocks per tick, so a
            // mob standing still while it has a target leaves no embers.
            Fx.burst(level, Fx.OPTIC_RED, position().add(0, 0.1, 0), 2, 0.2, 0.0);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        ServerLevel level = (ServerLevel) level();
        // Effects play only when the hit lands, and the result is returned unchanged.
        boolean hurt = super.doHurtTarget(target);
        if (hurt) {
            // The burst sits at 0.6 of the target's height, for example 1.08 blocks above the feet
            // of a 1.8-tall player.
            Vec3 bite = target.position().add(0, target.getBbHeight() * 0.6, 0);
            Fx.burst(level, Fx.OPTIC_RED, bite, 8, 0.25, 0.05);
            Fx.sound(level, position(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.7F, 0.7F);
        }
        return hurt;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WARDEN_NEARBY_CLOSE;
    }

    @Nullable
    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.NETHERITE_BLOCK_HIT;
    }

    @Nullable
    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.NETHERITE_BLOCK_BREAK;
    }

    @Override
    public void die(DamageSource cause) {
        // Bursts are spawned before super.die runs, and only on the server.
        if (level() instanceof ServerLevel server) {
            Vec3 mid = position().add(0, getBbHeight() * 0.5, 0);
            Fx.burst(server, Fx.OPTIC_RED, mid, 24, 0.4, 0.1);
            Fx.burst(server, ParticleTypes.SMOKE, mid, 16, 0.3, 0.04);
        }
        super.die(cause);
    }
}
