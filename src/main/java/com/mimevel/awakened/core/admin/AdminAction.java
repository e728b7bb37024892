package com.mimevel.awakened.core.admin;

/**
 * An admin action a client may request. Looked up by ordinal; the server checks permission for every
 * action (see {@link AdminService}).
 */
public enum AdminAction {
    /**
     * Ordinals are the ids clients send. Inserting or reordering shifts every later id, so new
     * actions go at the end.
     */
    SET_POWER,
    REROLL,
    CLEAR,
    REFILL_STAMINA,
    TOGGLE_INFINITE_STAMINA,
    SET_MASTERY,
    GRANT_XP,
    BLEED_SELF,
    SPAWN_SUPPRESSOR,
    SPAWN_STALKER,
    SPAWN_ENFORCER,
    SPAWN_OVERSEER,
    SPAWN_ARBITER,
    SPAWN_SENTINEL,
    GRANT_RELIC,
    GRANT_BELT,
    GRANT_SOULS,
    RESET_SOULS,
    HAUNT_SELF;

    /**
     * Cached because values() returns a new copy on every call.
     */
    private static final AdminAction[] VALUES = values();

    /** The action for an ordinal, or null if out of range. */
    public static AdminAction byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : null;
    }
}
