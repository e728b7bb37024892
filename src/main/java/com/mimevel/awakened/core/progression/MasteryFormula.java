package com.mimevel.awakened.core.progression;

/**
 * The single source of truth for Mastery <em>progress</em>, the amount needed to advance from a
 * level to the next. The server award loop ({@link MasterySystem}) reads it from here, and display
 * code can use the same threshold.
 */
public final class MasteryFormula {

    private MasteryFormula() {}

    /**
     * Progress required to advance from {@code level} to the next level, on the linear curve
     * {@code 100 + 50 * level}.
     */
    public static double progressForNext(int level) {
        // Level 0 needs 100 and level 10 needs 600. Levels below -2 give a negative threshold.
        return 100.0 + 50.0 * level;
    }

    /**
     * Convenience: the fraction of the way from {@code level} to {@code level + 1} for the given
     * {@code progress}, clamped to {@code [0, 1]}. Used to drive progress bars.
     */
    public static float fraction(int level, double progress) {
        double needed = progressForNext(level);
        // This guard applies only to levels of -2 or lower, which count as already complete. It
        // also keeps the division from reaching zero.
        if (needed <= 0) return 1.0f;
        // Level 0 with 50 progress gives 0.5. Overflow or negative progress is clamped to 1 or 0.
        return (float) Math.max(0.0, Math.min(1.0, progress / needed));
    }
}
