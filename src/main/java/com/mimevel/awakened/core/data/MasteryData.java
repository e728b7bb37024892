/*
 * Mutable level-and-progress pair for one discipline, saved through CODEC with both fields
 * optional, so missing keys decode as 0. Callers add progress and, when they judge a level earned,
 * call levelUp with the leftover; the class itself never checks progress against a threshold.
 */
package com.mimevel.awakened.core.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Per-discipline mastery level and progress. */
public final class MasteryData {

    /**
     * Decoding uses the two-argument constructor, which does not clamp, so stored values load as
     * they are; only set clamps.
     */
    public static final Codec<MasteryData> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.INT.optionalFieldOf("level", 0).forGetter(MasteryData::level),
                    Codec.DOUBLE.optionalFieldOf("progress", 0.0D).forGetter(MasteryData::progress))
            .apply(instance, MasteryData::new));

    private int level;
    private double progress;

    public MasteryData() {
        this(0, 0.0D);
    }

    public MasteryData(int level, double progress) {
        this.level = level;
        this.progress = progress;
    }

    public int level() {
        return level;
    }

    public double progress() {
        return progress;
    }

    /** Add earned mastery progress. */
    public void addProgress(double amount) {
        // No clamp here: a negative amount lowers progress and can take it below zero.
        this.progress += amount;
    }

    /** Promote this discipline one level and carry over the leftover progress. */
    public void levelUp(double carryOver) {
        this.level += 1;
        // Negative leftovers floor at zero; e.g. carryOver -3.5 leaves progress at 0.0 on the new
        // level.
        this.progress = Math.max(0.0D, carryOver);
    }

    public void reset() {
        this.level = 0;
        this.progress = 0.0D;
    }

    public void set(int level, double progress) {
        // Clamps both values at zero; e.g. set(-2, 5.0) stores level 0 with progress 5.0.
        this.level = Math.max(0, level);
        this.progress = Math.max(0.0D, progress);
    }
}
