package com.mimevel.awakened.core.skill;

import net.minecraft.network.chat.Component;

/**
 * The four allocatable stats. Each point in a stat raises that stat by a fixed
 * amount; the total available points come from character level (see {@link SkillFormula}).
 *
 * <ul>
 *   <li>{@link #MAX_STAMINA} / {@link #STAMINA_REGEN} feed
 *       {@link com.mimevel.awakened.core.stamina.StaminaSystem};</li>
 *   <li>{@link #MAX_HEALTH} becomes an attribute modifier in {@link SkillSystem}.</li>
 * </ul>
 */
public enum Stat {

    /**
     * byId and count use declaration order as the id, so reordering or inserting constants changes
     * what client-sent ids refer to.
     */
    MAX_STAMINA("max_stamina", 10, 10.0F),
    /**
     * Ten points at 2.0 each give a cap of 20 from allocation.
     */
    MAX_HEALTH("max_health", 10, 2.0F),
    STAMINA_REGEN("stamina_regen", 10, 2.0F),
    /**
     * Ten points at 0.05 each give a cap of 0.5.
     */
    ABILITY_POWER("ability_power", 10, 0.05F);

    /**
     * Cached because values() returns a fresh array on every call.
     */
    private static final Stat[] VALUES = values();

    private final String id;
    private final int maxPoints;
    private final float perPoint;

    Stat(String id, int maxPoints, float perPoint) {
        this.id = id;
        this.maxPoints = maxPoints;
        this.perPoint = perPoint;
    }

    /** Stable id (lang-key suffix). */
    public String id() {
        return id;
    }

    /** Per-stat allocation cap. */
    public int maxPoints() {
        return maxPoints;
    }

    /** Magnitude of a single allocated point. */
    public float perPoint() {
        return perPoint;
    }

    public Component displayName() {
        // The translation keys are built from id, so renaming an id also changes its lang entries.
        return Component.translatable("awakened.stat.awakened." + id);
    }

    public Component description() {
        return Component.translatable("awakened.stat.awakened." + id + ".desc");
    }

    /** Lookup by ordinal, or null when out of range (untrusted client input). */
    public static Stat byId(int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : null;
    }

    public static int count() {
        return VALUES.length;
    }
}
