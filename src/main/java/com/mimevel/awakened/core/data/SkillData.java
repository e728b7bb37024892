package com.mimevel.awakened.core.data;

import com.mimevel.awakened.core.skill.Stat;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-player skill state: level + XP, and the stat allocations
 * (stat id -> points spent).
 */
public final class SkillData {

    /**
     * Level defaults to 1, not 0; the constructor also raises any decoded value below 1.
     */
    public static final MapCodec<SkillData> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.optionalFieldOf("level", 1).forGetter(d -> d.level),
            Codec.DOUBLE.optionalFieldOf("xp", 0.0).forGetter(d -> d.xp),
            Codec.unboundedMap(Codec.STRING, Codec.INT)
                    .optionalFieldOf("allocations", Map.of()).forGetter(d -> d.allocations))
            .apply(i, SkillData::new));

    private int level;
    private double xp;
    private final Map<String, Integer> allocations;

    public SkillData() {
        this(1, 0.0, Map.of());
    }

    private SkillData(int level, double xp, Map<String, Integer> allocations) {
        // Decoded values are clamped: a level of 0 becomes 1, and an xp of -5 becomes 0.
        this.level = Math.max(1, level);
        this.xp = Math.max(0.0, xp);
        this.allocations = new HashMap<>(allocations);
    }

    public int level() { return level; }

    public double xp() { return xp; }

    /**
     * No clamp here, unlike set and levelUp.
     */
    public void addXp(double amount) { xp += amount; }

    /** Advances one level, carrying the given XP remainder. */
    public void levelUp(double carryXp) {
        // No XP threshold is checked; the caller decides when to level up. A negative carry
        // becomes 0.
        level++;
        xp = Math.max(0.0, carryXp);
    }

    /** Points currently spent in this stat. */
    public int points(Stat stat) {
        return allocations.getOrDefault(stat.id(), 0);
    }

    /** The stat's current bonus = points x perPoint. */
    public float bonus(Stat stat) {
        // For example, 3 points at a perPoint of 0.5 give a bonus of 1.5.
        return points(stat) * stat.perPoint();
    }

    /** Sets a stat's point count (0 or less removes the entry). */
    public void setPoints(Stat stat, int value) {
        // Keeps every stored count positive, so zero entries never reach the save.
        if (value <= 0) {
            allocations.remove(stat.id());
        } else {
            allocations.put(stat.id(), value);
        }
    }

    /** Total points spent across all stats. */
    public int totalSpent() {
        int sum = 0;
        // Decoded allocations are not filtered, so negative values are skipped. For example, {a:
        // 3, b: -2} sums to 3.
        for (int v : allocations.values()) sum += Math.max(0, v);
        return sum;
    }

    /** Refunds every point. */
    public void clearAllocations() { allocations.clear(); }

    /** Sets level and xp directly. */
    public void set(int level, double xp) {
        this.level = Math.max(1, level);
        this.xp = Math.max(0.0, xp);
    }

    /** Full reset to a fresh skill. */
    public void reset() {
        level = 1;
        xp = 0.0;
        allocations.clear();
    }
}
