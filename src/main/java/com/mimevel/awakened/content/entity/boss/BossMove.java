package com.mimevel.awakened.content.entity.boss;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;

/**
 * One boss attack as data: a wind-up, then the {@link #strike}, then a
 * recover window, plus timing and selection metadata.
 *
 * @param <T> the boss type the move is for (so {@code strike} gets the concrete boss).
 */
public interface BossMove<T extends AwakenedBossEntity> {

    /** The synced action code of this move. */
    byte action();

    /** Ticks of wind-up before {@link #strike}. */
    int windup();

    /** Punish-window ticks after the strike. */
    int recover();

    /** Minimum engage distance, blocks. */
    double minRange();

    /** Maximum engage distance, blocks. */
    double maxRange();

    /** Selection weight when several moves are usable. */
    default int weight() { return 10; }

    default boolean requiresGround() { return false; }

    /** Extra start gate checked after range and cooldown. Always true by default. */
    default boolean canStart(T self, ServerLevel level, LivingEntity target) { return true; }

    /** Called each wind-up tick with the current wind-up tick. Empty default. */
    default void windupTick(T self, ServerLevel level, LivingEntity target, int tick) {}

    /** The move's commit. Runs once after the wind-up. */
    void strike(T self, ServerLevel level, LivingEntity target);

    /** Tick into the wind-up at which the facing locks onto the target. */
    default int lookLockAt() { return Math.max(2, windup() - 6); }

    /** Tick at which target tracking resumes after the strike. */
    default int retrackAt() { return windup() + Math.min(8, recover() / 2); }

    /** Max turn rate while locked, deg/tick. */
    default float lockedTurnSpeed() { return 0.0f; }

    /** Does the boss stay in place during the move? */
    default boolean rooted() { return true; }

    /**
     * Zero by default.
     */
    default int cooldownTicks() { return 0; }

    /** Called each recover tick after the strike. Empty default. */
    default void recoverTick(T self, ServerLevel level, @Nullable LivingEntity target,
                             int ticksSinceStrike) {}

    /** Early end: once true the move finishes immediately. */
    default boolean finishedEarly(T self, int moveTick) { return false; }

    /** Wind-up sound, null = silent. */
    @Nullable default SoundEvent windupCue() { return null; }
    /**
     * Pitch and volume apply only when windupCue() is non-null.
     */
    default float windupCuePitch() { return 1.0f; }
    default float windupCueVolume() { return 1.4f; }

    /** Strike sound, null = silent. */
    @Nullable default SoundEvent commitCue() { return null; }
    /**
     * Used only when commitCue() is non-null.
     */
    default float commitCuePitch() { return 1.0f; }

    /** Radius of the move's danger area, 0 = none. */
    default double dangerRadius() { return 0.0; }

    default boolean dangerAtTarget() { return false; }

    default boolean punishesElevation() { return false; }

    default boolean needsGroundedTarget() { return false; }

    default boolean fixedTempo() { return false; }
}
