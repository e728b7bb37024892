package com.mimevel.awakened.core;

import net.minecraft.server.level.ServerPlayer;

/**
 * A threat carrying bonus Mastery and XP, optionally flagged as a boss.
 */
public interface AwakenedThreat {

    double bonusMastery();

    double bonusXp();

    /** Whether this threat is a boss. */
    default boolean isBoss() {
        // Every threat is ordinary unless an implementation overrides this.
        return false;
    }

    /** Hook called for a player credited with killing this threat. */
    default void onCreditedKill(ServerPlayer killer) {
        // no-op by default
    }
}
