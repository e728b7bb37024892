/*
 * Holds four per-player progression counters and saves them through a map codec whose fields each
 * default to zero, so a record missing any key still loads. The counters only grow: three methods
 * add one each, and recordMastery keeps the highest level seen.
 */
package com.mimevel.awakened.core.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Per-player progression counters: awakenings, highest mastery reached,
 * enemies and bosses defeated.
 */
public final class ProgressData {

    public static final MapCodec<ProgressData> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.optionalFieldOf("timesAwakened", 0).forGetter(d -> d.timesAwakened),
            Codec.INT.optionalFieldOf("highestMastery", 0).forGetter(d -> d.highestMastery),
            Codec.INT.optionalFieldOf("enemiesDefeated", 0).forGetter(d -> d.enemiesDefeated),
            Codec.INT.optionalFieldOf("bossesDefeated", 0).forGetter(d -> d.bossesDefeated))
            .apply(i, ProgressData::new));

    private int timesAwakened;
    private int highestMastery;
    private int enemiesDefeated;
    private int bossesDefeated;

    /**
     * Fresh counters start at zero, the same values the codec uses for missing keys.
     */
    public ProgressData() { this(0, 0, 0, 0); }

    private ProgressData(int timesAwakened, int highestMastery, int enemiesDefeated, int bossesDefeated) {
        this.timesAwakened = timesAwakened;
        this.highestMastery = highestMastery;
        this.enemiesDefeated = enemiesDefeated;
        this.bossesDefeated = bossesDefeated;
    }

    public int timesAwakened() { return timesAwakened; }

    public int highestMastery() { return highestMastery; }

    public int enemiesDefeated() { return enemiesDefeated; }

    public int bossesDefeated() { return bossesDefeated; }

    /** Counts one more completed awakening. */
    public void awakened() { timesAwakened++; }

    /**
     * Keeps a running maximum: with highestMastery at 3, recordMastery(2) leaves 3 and
     * recordMastery(5) sets 5, while equal or negative levels change nothing.
     */
    public void recordMastery(int level) {
        if (level > highestMastery) highestMastery = level;
    }

    public void enemyDefeated() { enemiesDefeated++; }

    public void bossDefeated() { bossesDefeated++; }
}
