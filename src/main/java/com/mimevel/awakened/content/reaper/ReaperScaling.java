/*
 * Maps a soul count to the reaper's stat multipliers and milestone tier. The stat curves are
 * linear up to 100 souls and follow the square root of the count above that, so both pieces meet
 * at 100 and reach their end values at a cap. The milestone lookups are parallel arrays indexed by
 * the tier that milestoneIndex finds in THRESHOLDS.
 */
package com.mimevel.awakened.content.reaper;

import net.minecraft.util.Mth;

public final class ReaperScaling
{
    public static final long CAP_SOULS = 5_000L;

    private ReaperScaling()
    {
    }

    /**
     * sqrt(5000) ≈ 70.7 and sqrt(3000) ≈ 54.8; dividing by these minus 10 makes the square-root
     * branches reach exactly 1 at the cap and at 3000 souls.
     */
    private static final double R5 = Math.sqrt(CAP_SOULS);
    private static final double R3 = Math.sqrt(3_000D);

    public static final double BASE_HP = 20.0D;

    public static double offense(long souls)
    {
        // 0 souls gives 0.5x, 100 souls gives 1.3x, and the cap gives about 6.2x.
        return 0.5D + 0.08D * Math.sqrt(Math.min(souls, CAP_SOULS));
    }

    // 10.0 -> 20.0 over [0,100]; 40.0 at the cap.
    public static double maxHealthHp(long souls)
    {
        if (souls <= 100L) {
            return 10D + 0.1D * souls;
        } else {
            // For 1000 souls: (31.6 - 10) / (70.7 - 10) ≈ 0.356, so 20 + 7.1 ≈ 27.1 HP.
            return 20D + 20D * (Math.sqrt(Math.min(souls, CAP_SOULS)) - 10D) / (R5 - 10D);
        }
    }

    public static double healthDelta(long souls)
    {
        return maxHealthHp(souls) - BASE_HP;
    }

    // 1.30 -> 1.00 over [0,100]; 0.70 at 3000+.
    public static float damageTaken(long souls)
    {
        double m;
        if (souls <= 100L) {
            m = 1.30D - 0.003D * souls;
        } else {
            // The root stops growing at 3000 souls, where this reaches exactly 0.70.
            m = Math.max(0.70D, 1.0D - 0.3D * (Math.sqrt(Math.min(souls, 3000L)) - 10D) / (R3 - 10D));
        }

        return (float) m;
    }

    // 0.50 -> 1.00 over [0,100]; 3.00 at the cap.
    public static float staminaMult(long souls)
    {
        double m;
        if (souls <= 100L) {
            m = 0.50D + 0.005D * souls;
        } else {
            m = Math.min(3.0D, 1.0D + 2.0D * (Math.sqrt(Math.min(souls, CAP_SOULS)) - 10D) / (R5 - 10D));
        }

        return (float) m;
    }

    /**
     * THRESHOLDS, AURA_RADIUS and TITLE_KEYS are indexed by the same tier and must keep the same
     * length; THRESHOLDS must ascend and start at 0.
     */
    private static final long[] THRESHOLDS = new long[]{ 0L, 100L, 300L, 600L, 1000L, 1800L, 3000L, 4000L, 5000L };
    private static final int[] AURA_RADIUS = new int[]{ 0, 0, 3, 5, 8, 10, 14, 18, 24 };
    private static final String[] TITLE_KEYS = new String[]{
            "fledgling", "awakened", "reaper", "soulbound", "deathbringer",
            "wraith", "wraith_lord", "revenant", "death_incarnate"
    };

    public static final int MILESTONE_COUNT = TITLE_KEYS.length;

    public static int milestoneIndex(long souls)
    {
        int idx = 0;
        // The loop stops at the first threshold above souls, so 1800 souls gives tier 5 and any
        // count of 5000 or more gives tier 8.
        for (int i = 0; i < THRESHOLDS.length && souls >= THRESHOLDS[i]; i++) {
            idx = i;
        }
        return idx;
    }

    public static long milestoneThreshold(int idx)
    {
        // An out-of-range index clamps to the first or last tier, as in the lookups below.
        return THRESHOLDS[Mth.clamp(idx, 0, THRESHOLDS.length - 1)];
    }

    public static String milestoneTitleKey(int idx)
    {
        return "awakened.reaper.milestone." + TITLE_KEYS[Mth.clamp(idx, 0, TITLE_KEYS.length - 1)];
    }

    public static int auraRadius(int idx)
    {
        return AURA_RADIUS[Mth.clamp(idx, 0, AURA_RADIUS.length - 1)];
    }

    public static float tierFraction(int idx)
    {
        return Mth.clamp(idx, 0, MILESTONE_COUNT - 1) / (float) (MILESTONE_COUNT - 1);
    }

    public static long nextThreshold(long souls)
    {
        int idx = milestoneIndex(souls);
        // At the top tier there is no next target, so the last threshold is returned.
        return idx >= THRESHOLDS.length - 1 ? THRESHOLDS[THRESHOLDS.length - 1] : THRESHOLDS[idx + 1];
    }

    public static float progressToNext(long souls)
    {
        int idx = milestoneIndex(souls);
        if (idx >= THRESHOLDS.length - 1) return 1F;
        long lo = THRESHOLDS[idx];
        long hi = THRESHOLDS[idx + 1];
        return Mth.clamp((float) (souls - lo) / (float) (hi - lo), 0F, 1F);
    }
}
