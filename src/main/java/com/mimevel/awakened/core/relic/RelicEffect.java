package com.mimevel.awakened.core.relic;

import com.mimevel.awakened.core.skill.Stat;

/**
 * One bonus line on a relic: a {@link Stat} boosted by {@code baseAmount}, scaled by
 * {@code condition} in the current {@link RelicContext}.
 */
public final class RelicEffect {

    private final Stat stat;
    private final float baseAmount;
    private final Condition condition;

    public RelicEffect(Stat stat, float baseAmount, Condition condition) {
        this.stat = stat;
        this.baseAmount = baseAmount;
        this.condition = condition;
    }

    public Stat stat()             { return stat; }
    public float baseAmount()      { return baseAmount; }
    public Condition condition()   { return condition; }

    /** The live bonus this effect contributes under {@code ctx}: the base times the condition factor. */
    public float amount(RelicContext ctx) {
        // For example, a base of 4 under a factor of 0.5 gives 2, and under a closed gate gives 0.
        // A negative base stays a penalty, since only the factor is floored.
        return baseAmount * condition.factor(ctx);
    }
}
