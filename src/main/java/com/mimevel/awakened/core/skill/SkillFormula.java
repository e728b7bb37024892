package com.mimevel.awakened.core.skill;

/**
 * XP required per character level. Pure functions so the balance curve is defined in
 * exactly one place.
 *
 * <p>The curve grows <em>linearly</em>: the i-th level-up costs {@code 100 + 50 × (i−1)}
 * XP.
 */
public final class SkillFormula {

    /** Stat points awarded per character level gained. */
    public static final int POINTS_PER_LEVEL = 1;

    private static final double BASE_XP = 100.0;
    private static final double XP_GROWTH = 50.0;

    private SkillFormula() {
    }

    /** XP needed to go from {@code level} to {@code level + 1}. */
    public static double xpForNext(int level) {
        // Levels of 1 or below cost 100; level 3 costs 100 + 2 × 50 = 200.
        return BASE_XP + Math.max(0, level - 1) * XP_GROWTH;
    }

    /** Total stat points earned by having reached {@code level}. */
    public static int pointsForLevel(int level) {
        // Level 1 yields no points and level 5 yields 4.
        return Math.max(0, level - 1) * POINTS_PER_LEVEL;
    }

    /** 0.0–1.0 progress bar for the current level's XP requirement. */
    public static float fraction(int level, double xp) {
        double need = xpForNext(level);
        if (need <= 0) return 0.0F;
        // Clamped so leftover XP above the requirement shows a full bar and negative XP shows an
        // empty one.
        return (float) Math.max(0.0, Math.min(1.0, xp / need));
    }
}
