package com.mimevel.awakened.content.entity.archevoker;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A short-lived Arch-Evoker duplicate. It runs its own small cast loop: whenever a target is within
 * range it winds up and fires a fang line toward it, and it discards itself once its lifetime runs out.
 */
public final class ArchEvokerCloneEntity extends Monster implements ArchEvokerActor {

    private static final EntityDataAccessor<Byte> DATA_ACTION = SynchedEntityData.defineId(
            ArchEvokerCloneEntity.class, EntityDataSerializers.BYTE);
    /** 0→1 cast progress synced to the client. */
    private static final EntityDataAccessor<Float> DATA_ACTION_PROGRESS = SynchedEntityData.defineId(
            ArchEvokerCloneEntity.class, EntityDataSerializers.FLOAT);

    /** Windup before the fang line fires (ticks). */
    private static final int CAST_WINDUP = 16;
    /** Total clone cast window (ticks). */
    private static final int CAST_TOTAL = 28;

    /** Minimum and maximum target distance (blocks) at which a cast may start. */
    private static final double CAST_MIN = 4.0;
    /**
     * Checked against squared distance, so the window is 16 to 576 blocks squared.
     */
    private static final double CAST_MAX = 24.0;

    /** How long this clone lives before it dissolves (ticks). */
    private int lifeTicks = 20 * 12;
    /** Ticks elapsed in the current cast; 0 = not casting. */
    private int castTick;
    /** Earliest tick the clone may begin its next cast. */
    private int nextCastAt;

    public ArchEvokerCloneEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Clones give no experience when killed.
        this.xpReward = 0;
    }

    /** Clone attributes: 1 HP, weak melee. */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ACTION, ArchEvokerAction.NONE);
        builder.define(DATA_ACTION_PROGRESS, 0.0F);
    }

    /** The action currently playing. */
    @Override
    public byte getAction() {
        return entityData.get(DATA_ACTION);
    }

    /** 0→1 progress through the current cast. */
    @Override
    public float getActionProgress() {
        return entityData.get(DATA_ACTION_PROGRESS);
    }

    private void setAction(byte action) {
        entityData.set(DATA_ACTION, action);
    }

    private void setActionProgress(float progress) {
        entityData.set(DATA_ACTION_PROGRESS, progress);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 32.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Lifetime and casting run only on the server; clients follow through the synced action
        // and progress.
        if (!(level() instanceof ServerLevel sl)) return;

        // Pre-decrement, so the clone discards itself on its 240th server aiStep.
        if (--lifeTicks <= 0) {
            discard();
            return;
        }

        LivingEntity target = getTarget();

        // The synced action doubles as the casting flag; the early return means no new cast can
        // start mid-cast.
        if (getAction() == ArchEvokerAction.TRIPLE_FANG_LINE) {
            castTick++;
            // Example: at tick 14 progress is 14 / 28 = 0.5, reaching 1 at tick 28.
            setActionProgress(Math.min(1.0F, (float) castTick / CAST_TOTAL)); // progress climbs with the cast
            if (target != null) getLookControl().setLookAt(target, 30.0F, 30.0F);
            // Fires once, at tick 16; if the target is gone or dead then, the line is skipped but
            // the cast still runs to tick 28.
            if (castTick == CAST_WINDUP && target != null && target.isAlive()) {
                ArchEvokerMoves.fangLineToward(sl, this, position(), target.position(), 6, 2.0, 1.8, 1);
            }
            if (castTick >= CAST_TOTAL) {
                setAction(ArchEvokerAction.NONE);
                setActionProgress(0.0F);
                castTick = 0;
                // nextInt(30) gives 0 to 29, so the next cast waits 40 to 69 ticks.
                nextCastAt = tickCount + 40 + getRandom().nextInt(30);
            }
            return;
        }

        if (target != null && tickCount >= nextCastAt) {
            double dsq = distanceToSqr(target);
            if (dsq >= CAST_MIN * CAST_MIN && dsq <= CAST_MAX * CAST_MAX) {
                // Progress is left at its last value here and is overwritten on the next tick, to
                // 1 / 28.
                setAction(ArchEvokerAction.TRIPLE_FANG_LINE);
                castTick = 0;
                getLookControl().setLookAt(target, 30.0F, 30.0F);
            }
        }
    }
}
