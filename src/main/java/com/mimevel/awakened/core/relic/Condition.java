package com.mimevel.awakened.core.relic;

import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * A conditional multiplier on a relic effect. "Only when submerged" is a gate; "stronger the
 * deeper the wound" is a scaling condition. Both produce a factor derived from the
 * {@link RelicContext}.
 *
 * <p>A null {@code id} means "always": the base relic effect with no condition. Every other
 * condition is named, and its {@code id} becomes a translation key that {@link #describe()}
 * turns into tooltip text.
 */
public final class Condition {

    /** The always-true condition. Used as the implicit condition for plain base-stat bonuses. */
    public static final Condition ALWAYS = new Condition(null, ctx -> 1.0);

    @Nullable private final String id;
    private final ToDoubleFunction<RelicContext> factor;

    private Condition(@Nullable String id, ToDoubleFunction<RelicContext> factor) {
        this.id = id;
        this.factor = factor;
    }

    /** On/off: the effect applies in full when the context holds, not at all otherwise. */
    public static Condition gate(String id, Predicate<RelicContext> test) {
        // A gate yields exactly 1.0 or 0.0, so the effect is either its full base amount or
        // nothing.
        return new Condition(id, ctx -> test.test(ctx) ? 1.0 : 0.0);
    }

    /** Continuous: a live factor, floored at 0, that scales the effect with the player's state. */
    public static Condition scale(String id, ToDoubleFunction<RelicContext> factor) {
        // The floor stops a negative factor from turning a bonus into a penalty. There is no upper
        // cap, so a factor of 2.5 gives 2.5 times the base.
        return new Condition(id, ctx -> Math.max(0.0, factor.applyAsDouble(ctx)));
    }

    /** The live multiplier for this context; 1.0 means full strength, 0.0 means inert. */
    public float factor(RelicContext ctx) {
        // Narrowed to float for the stat maths. ALWAYS returns 1.0 whatever the context.
        return (float) factor.applyAsDouble(ctx);
    }

    /** True for the implicit always-on condition, so tooltips can skip a pointless "when: always". */
    public boolean isAlways() {
        // Only the id is checked. A named condition whose factor is always 1.0 still counts as not
        // always.
        return id == null;
    }

    /** The translated description ("relic.awakened.cond.&lt;id&gt;"), or null for always. */
    @Nullable
    public Component describe() {
        return id == null ? null : Component.translatable("relic.awakened.cond." + id);
    }
}
