package com.mimevel.awakened.core.progression;

/**
 * The categories of deliberate outcome that drive a power's Mastery progression.
 *
 * <p>Mastery advances from <em>successful execution</em> of the power's mechanics: hitting a
 * target, finishing a kill, surviving under pressure, or deliberately using the power. Each
 * reason carries a {@link #basePoints() base value} that reflects how much it trains the power
 * relative to the others.</p>
 */
public enum MasteryReason {

    /** A successful connected hit. Frequent, small. */
    HIT(4.0),

    /** A finished kill. Rarer, larger. */
    KILL(20.0),

    /** Staying alive under sustained pressure. */
    SURVIVAL(12.0),

    /** Deliberately using the power. */
    USE(1.5);

    /**
     * Applied before MasterySystem's diminishing factor. That factor is 1.0 on a first award, so
     * one KILL gives 20 points, the same as five HITs.
     */
    private final double basePoints;

    MasteryReason(double basePoints) {
        this.basePoints = basePoints;
    }

    /** Mastery Progress awarded for one outcome of this reason, before diminishing returns. */
    public double basePoints() {
        // Also passed on as character XP after diminishing, in MasterySystem.award.
        return basePoints;
    }
}
