/*
 * Defines a hostile mob whose server tick runs two timed attacks and one target-lock cue, all
 * shown to clients through a single synced phase byte (0 idle, 1 volley ready, 3 leap windup).
 * Each tick with a target, customServerAiStep counts down a leap cooldown and a 12-tick leap tell,
 * and separately builds a volley windup while the target is within 18 blocks. The phase byte gates
 * the goals: melee stands down in phase 1, so the ranged goal calls performRangedAttack, which
 * fires two shots and returns the phase to 0. Each mechanic clears the phase only when it holds
 * its own value, so neither wipes the other's cue.
 */
package com.mimevel.awakened.content.entity;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.entity.ai.GatedGoal;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.content.summoning.PossessMelee;
import com.mimevel.awakened.core.AwakenedThreat;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.relic.RelicDrops;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Enforcer threat:
 *  - Scan-Lock: a red cue and sound when it locks onto a new target.
 *  - Overread Leap: a visible windup, then a leap toward the target.
 *  - Lockdown Volley: a ranged burst of two shots.
 *
 * The synced {@link #getPhase()} (0 idle, 1 volley ready, 3 leap windup) lets the client read
 * the current tell.
 */
public final class EnforcerEntity extends Monster implements Enemy, RangedAttackMob, AwakenedThreat, PossessMelee {

    /**
     * Used both as the ranged goal's attack interval and as the ceiling of the volley windup
     * counter, so the two stay in step.
     */
    public static final int BARRAGE_WINDUP_TICKS = 40;
    /**
     * Ticks, counted only while a target exists and no leap is queued, between the end of one leap
     * and the next windup.
     */
    private static final int CHARGE_COOLDOWN = 80;

    /**
     * Must be defined in defineSynchedData before getPhase or setPhase run.
     */
    private static final EntityDataAccessor<Byte> DATA_PHASE =
            SynchedEntityData.defineId(EnforcerEntity.class, EntityDataSerializers.BYTE);

    /**
     * Counts ticks spent with a target within 18 blocks, capped at BARRAGE_WINDUP_TICKS.
     */
    private int barrageWindup = 0;
    /**
     * Starts full, so a new spawn waits 80 target-ticks before its first leap.
     */
    private int chargeCooldown = CHARGE_COOLDOWN;
    private int chargeTell = 0; // ticks until a queued leap fires (visible cue before it)

    public EnforcerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 25;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 90.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 36.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PHASE, (byte) 0);
    }

    public byte getPhase() {
        return entityData.get(DATA_PHASE);
    }

    private void setPhase(byte phase) {
        entityData.set(DATA_PHASE, phase);
    }

    @Override
    protected void registerGoals() {
        // Priority 0 lets floating run alongside the combat goals.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Melee yields while the volley is ready (phase 1), so the ranged goal can fire it.
        this.goalSelector.addGoal(1, new GatedGoal(new MeleeAttackGoal(this, 1.0, true), () -> getPhase() != 1));
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 0.9, BARRAGE_WINDUP_TICKS, 18.0F));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 20.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Scan-Lock cue: when it locks onto a new target. */
    @Override
    public void setTarget(LivingEntity target) {
        // Read before super.setTarget overwrites it; the cue plays only on a change from no target
        // to some target, not when one target is swapped for another.
        LivingEntity prev = getTarget();
        super.setTarget(target);
        if (target != null && prev == null && level() instanceof ServerLevel sl) {
            // 0.8 of the bounding box height puts the cue near head height.
            Vec3 at = position().add(0, getBbHeight() * 0.8, 0);
            Fx.scanLock(sl, at, SoundEvents.BEACON_ACTIVATE, 1.2F, 0.9F);
        }
    }

    /** Lockdown Volley: two fast shots aimed at the target's middle, then the windup resets. */
    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // Projectiles are spawned and sounds played only on the server.
        if (!(level() instanceof ServerLevel sl)) return;
        final float dmg = 5.0f;
        // Aims at half the target's height rather than its feet.
        Vec3 aim = target.position().add(0, target.getBbHeight() * 0.5, 0);
        for (int i = 0; i < 2; i++) {
            KineticProjectile shot = new KineticProjectile(
                    AwakenedEntities.KINETIC_CHARGE.get(), this, sl, new ItemStack(Items.FIRE_CHARGE));
            // The first value is the per-shot damage of 5.0, so both shots together can deal 10.
            shot.configure(dmg, 1.5f, 1.8f, 0.35f);
            // Spread the two shots 4 degrees to either side of the aim.
            Vec3 v = aim.subtract(shot.position()).yRot((float) Math.toRadians((i - 0.5) * 8.0));
            shot.shoot(v.x, v.y, v.z, 1.7f, 2.5f);
            Fx.burst(sl, Fx.OPTIC_RED, shot.position(), 6, 0.15, 0.04);
            sl.addFreshEntity(shot);
        }
        // Resetting to 0 means the next volley needs the full 40-tick windup again, even if the
        // target stays in range.
        barrageWindup = 0;
        // Clears only the volley cue, leaving a leap windup (phase 3) untouched.
        if (getPhase() == 1) setPhase((byte) 0);
        Fx.sound(sl, position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.0f, 0.9f);
    }

    /** Overread Leap: a visible windup, then a hop onto the target; also tracks the volley windup. */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The cast assumes this step runs only on a server level.
        ServerLevel sl = (ServerLevel) level();
        LivingEntity t = getTarget();

        if (t != null) {
            double dsq = distanceToSqr(t);
            // A queued leap counts down first; the cooldown is left alone until the tell ends.
            if (chargeTell > 0) {
                // With chargeTell set to 12, the leap fires on the 12th following tick with a
                // target, and the cooldown then restarts at 80.
                if (--chargeTell <= 0) {
                    ThreatMoves.leapToward(this, t, 1.3, 0.5);
                    if (getPhase() == 3) setPhase((byte) 0);
                    chargeCooldown = CHARGE_COOLDOWN;
                }
            } else if (--chargeCooldown <= 0 && onGround() && dsq <= 256.0 && dsq >= 16.0
                    && getPhase() == 0) {
                // Reached when the cooldown has expired, the mob stands on the ground, the squared
                // distance lies between 16 and 256 (4 to 16 blocks), and no other cue is showing.
                // Because the decrement runs before the other checks, the cooldown keeps falling
                // below zero, so the leap starts on the first tick all the conditions hold.
                setPhase((byte) 3);
                chargeTell = 12;
                Fx.sound(sl, position(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.9f, 0.8f);
                Fx.burst(sl, Fx.OPTIC_RED, position().add(0, getBbHeight() * 0.6, 0), 8, 0.4, 0.04);
            }
        } else if (chargeTell > 0) {
            // Losing the target drops the queued leap and its windup cue.
            chargeTell = 0;
            // Only the leap's own phase is cleared here.
            if (getPhase() == 3) setPhase((byte) 0);
        }

        // Lockdown Volley window.
        if (t != null && distanceToSqr(t) <= 18.0 * 18.0) {
            // For example, after 39 ticks in range the counter reads 39, which already meets the
            // threshold of 39 on the next line.
            if (barrageWindup < BARRAGE_WINDUP_TICKS) barrageWindup++;
            // Phase 1 is set a tick before the counter caps and only from idle, so a leap windup
            // in progress blocks the volley cue.
            if (barrageWindup >= BARRAGE_WINDUP_TICKS - 1 && getPhase() == 0) {
                setPhase((byte) 1);
            }
        } else if (barrageWindup > 0) {
            // Leaving the 18-block range or losing the target discards all windup progress.
            barrageWindup = 0;
            if (getPhase() == 1) setPhase((byte) 0);
        }
    }

    // ---- impact effects on a landed melee hit ----
    @Override
    public boolean doHurtTarget(Entity target) {
        ServerLevel sl = (ServerLevel) level();
        // Effects play only when the parent call reports that the hit landed.
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            Vec3 at = target.position().add(0, 0.5, 0);
            Fx.burst(sl, ParticleTypes.EXPLOSION, at, 2, 0.2, 0.04);
            Fx.sound(sl, position(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.7f, 0.9f);
        }
        return hit;
    }

    /**
     * Fixed amounts returned to the AwakenedThreat interface.
     */
    @Override public double bonusMastery() { return 40.0; }
    @Override public double bonusXp() { return 120.0; }

    // ---- audio: sculk heartbeat ambient, armored hit ----
    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.WARDEN_HEARTBEAT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) { return SoundEvents.NETHERITE_BLOCK_HIT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }

    @Override
    public void die(DamageSource cause) {
        // The parent death logic runs first; the effects and drop follow on the server only.
        super.die(cause);
        if (level() instanceof ServerLevel sl) {
            Vec3 at = position().add(0, getBbHeight() * 0.5, 0);
            Fx.burst(sl, ParticleTypes.SCULK_SOUL, at, 20, 0.6, 0.1);
            Fx.burst(sl, ParticleTypes.SMOKE, at, 16, 0.4, 0.05);
            // A 55% chance of one relic drop, between common and rare rarity, one block above the
            // mob.
            if (getRandom().nextFloat() < 0.55f) {
                RelicDrops.dropAt(sl, position().add(0, 1, 0), getRandom(),
                        Rarity.COMMON, Rarity.RARE, false);
            }
        }
    }
}
