package com.mimevel.awakened.content.entity;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.entity.ai.RangedKiteGoal;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.content.summoning.PossessMelee;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Suppressor — ranged floater. Kites its target with {@link RangedKiteGoal}
 * and fires kinetic charges ({@link KineticProjectile}) after a short charge-up.
 *
 * Readability ladder:
 *   scan-lock — beacon activate on first target
 *   telegraph — optic-red motes circle below it for the 10-tick charge;
 *               pitched beacon chirp when the charge starts
 *   launch    — the bolt spawns with a higher beacon chirp
 *   death     — beacon deactivate, optic-red and smoke burst
 */
public final class SuppressorEntity extends Monster implements RangedAttackMob, PossessMelee {

    /** Ticks between starting a charge and the bolt being fired. */
    private static final int CHARGE_TICKS = 10;

    /** Remaining charge ticks; zero when not charging. */
    private int chargeTicks;
    /** Charge animation progress, current and previous tick. */
    private float attackProgress;
    private float attackProgressO;

    public SuppressorEntity(EntityType<? extends SuppressorEntity> type, Level level) {
        super(type, level);
        // Turns at most 20 degrees per tick. The hover flag keeps it aloft when it stops moving.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FLYING_SPEED, 0.45)
                .add(Attributes.FOLLOW_RANGE, 36.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        return nav;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new RangedKiteGoal(this, 6.0D, 1.2D));
        // Fires a charge request about every 35 ticks within 16 blocks. Kiting at priority 1 takes
        // precedence over it.
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0D, 35, 16.0F));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void setTarget(LivingEntity target) {
        LivingEntity previous = getTarget();
        super.setTarget(target);
        if (target != null && previous == null && level() instanceof ServerLevel server) {
            // Same rule as the Stalker: the cue plays only on a change from no target to a target.
            Fx.scanLock(server, position().add(0, getBbHeight() * 0.7, 0), SoundEvents.BEACON_ACTIVATE, 0.7F, 1.7F);
        }
    }

    @Override
    public void tick() {
        // Ticks with noPhysics on, so it moves through blocks, and never falls.
        this.noPhysics = true;
        super.tick();
        // noPhysics is on only while super.tick() runs and is cleared afterwards. Gravity is
        // switched off again every tick.
        this.noPhysics = false;
        this.setNoGravity(true);
        // The client follows the same charge timeline as the server once told a charge has started.
        if (level().isClientSide) stepCharge();
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == 4) {
            chargeTicks = CHARGE_TICKS;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ServerLevel level = (ServerLevel) level();

        if (stepCharge()) {
            spawnChargeParticles(level);
            if (chargeTicks == 0) {
                releaseBolt(level);
            }
        }
    }

    /** One tick of the charge timeline; true while the charge is counting down. */
    private boolean stepCharge() {
        // The previous value is stored before updating so getAttackProgress can blend consecutive
        // ticks.
        attackProgressO = attackProgress;
        if (chargeTicks > 0) {
            chargeTicks--;
            // Rises 0.1 per tick: 9 ticks left gives 0.1, and the last tick gives 1.0 together
            // with the release.
            attackProgress = 1.0F - (chargeTicks / (float) CHARGE_TICKS);
            return true;
        }
        if (attackProgress > 0.0F) {
            // Falls from 1.0 to 0 over 5 ticks after release.
            attackProgress = Math.max(0.0F, attackProgress - 0.2F);
        }
        return false;
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Requests are dropped while charging and while progress decays. After a release at 1.0,
        // losing 0.2 a tick blocks the next charge for 5 ticks.
        if (chargeTicks > 0 || attackProgress > 0.0F) {
            return;
        }
        // Nothing fires here. customServerAiStep counts these ticks down and releases the bolt,
        // aimed at whatever the target is 10 ticks later.
        chargeTicks = CHARGE_TICKS;
        if (level() instanceof ServerLevel server) {
            Fx.sound(server, position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 0.8F, 1.4F);
            server.broadcastEntityEvent(this, (byte) 4);
        }
    }

    private void releaseBolt(ServerLevel server) {
        LivingEntity target = getTarget();
        // A target that is lost or dead by release time spends the charge with no bolt.
        if (target == null || !target.isAlive()) {
            return;
        }
        KineticProjectile bolt = new KineticProjectile(
                AwakenedEntities.KINETIC_CHARGE.get(), this, server, new ItemStack(Items.FIRE_CHARGE));
        bolt.configure(4.0f, 1.0f, 1.5f, 0.3f);
        // Aims from the bolt's own spawn point to the target's mid-height, so the offset from the
        // shooter is accounted for.
        Vec3 aim = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(bolt.position());
        // Speed 1.6, with 6.0 of spread inaccuracy.
        bolt.shoot(aim.x, aim.y, aim.z, 1.6F, 6.0F);
        server.addFreshEntity(bolt);
        Fx.sound(server, position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.0F, 1.6F);
    }

    /** Three optic-red motes circling below the body while the charge winds up. */
    private void spawnChargeParticles(ServerLevel server) {
        Vec3 base = position().add(0, getBbHeight() * 0.4, 0);
        for (int i = 0; i < 3; i++) {
            // The three motes are 120° apart and turn 6° per tick, one full circle every 60 ticks.
            double ang = Math.toRadians(120 * i + tickCount * 6.0);
            double r = 0.35;
            Vec3 tip = base.add(Math.cos(ang) * r, -0.3, Math.sin(ang) * r);
            Fx.burst(server, Fx.OPTIC_RED, tip, 1, 0.02, 0.0);
        }
    }

    /** Charge animation progress [0,1], interpolated over the partial tick. */
    public float getAttackProgress(float partialTick) {
        return Mth.lerp(partialTick, attackProgressO, attackProgress);
    }

    /** Horizontal velocity projected onto the body's sideways axis. */
    public float getSidewaysSpeed(float partialTick) {
        Vec3 v = getDeltaMovement();
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        // Component of horizontal velocity along (cos yaw, sin yaw) of the body rotation. Vertical
        // motion is ignored.
        double right = v.x * Mth.cos(yaw) + v.z * Mth.sin(yaw);
        return (float) right;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.NETHERITE_BLOCK_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BEACON_DEACTIVATE;
    }

    @Override
    public void die(DamageSource cause) {
        // Unlike the particles, the death logic here runs before the burst.
        super.die(cause);
        if (level() instanceof ServerLevel server) {
            Vec3 mid = position().add(0, getBbHeight() * 0.5, 0);
            Fx.burst(server, Fx.OPTIC_RED, mid, 18, 0.3, 0.05);
            Fx.burst(server, ParticleTypes.SMOKE, mid, 14, 0.25, 0.02);
        }
    }

    @Override
    public float getLightLevelDependentMagicValue() {
        return 1.0F; // always treated as fully lit
    }
}
