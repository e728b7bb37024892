package com.mimevel.awakened.core.relic;

import com.mimevel.awakened.core.skill.Stat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Rarity;

/**
 * A relic definition. Relics come in two flavours:
 *
 * <ul>
 *   <li><b>Universal</b> — a relic with no {@link #powerId()} (null).</li>
 *   <li><b>Path-specific</b> — a relic tied to a power via {@link #powerId()}.</li>
 * </ul>
 *
 * <p>A relic is pure data: identity, rarity, theme colour, a bound power id, and a list of
 * stat-directed {@link RelicEffect}s. It holds no per-player state.
 */
public class Relic {

    private final String id;
    private final Rarity rarity;
    private final int themeColor;

    /** The power this relic is bound to, if any. Null on a universal relic. */
    private final String powerId;

    private final boolean signature;
    private final List<RelicEffect> effects;

    protected Relic(Builder b) {
        this.id          = b.id;
        this.rarity      = b.rarity;
        this.themeColor  = b.themeColor;
        this.powerId     = b.powerId;
        this.signature   = b.signature;
        // Copied at build time, so later stat() calls on the builder leave an already built relic
        // unchanged. Effect order is kept.
        this.effects     = List.copyOf(b.effects);
    }

    /**
     * Final, so a subclass cannot report an id that differs from the key it was registered under.
     */
    public final String id()           { return id; }
    public Rarity rarity()             { return rarity; }
    public int themeColor()            { return themeColor; }

    /** The power this relic is bound to, or {@code null} if it is universal. */
    public String powerId()            { return powerId; }

    /** True when this relic carries no power binding. */
    public boolean isUniversal()       { return powerId == null; }

    /** True for a signature relic; signature relics are left out of random drop rolls. */
    public boolean isSignature()       { return signature; }

    public List<RelicEffect> effects() { return effects; }

    /** Total bonus this relic contributes to {@code stat} under the given context. */
    public float statBonus(RelicContext ctx, Stat stat) {
        float sum = 0f;
        for (RelicEffect e : effects) {
            // Effects on the same stat add up. For example, 2 unconditional plus 4 under a factor
            // of 0.5 gives 4.
            if (e.stat() == stat) sum += e.amount(ctx);
        }
        return sum;
    }

    /** The relic's lang-keyed display name. */
    public Component displayName() {
        // The lang key comes from the id, so renaming a relic means renaming its lang entries as
        // well.
        return Component.translatable("relic.awakened." + id);
    }

    /** The relic's lang-keyed description, shown in the tooltip body. */
    public Component description() {
        return Component.translatable("relic.awakened." + id + ".desc");
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public static final class Builder {

        private final String id;
        /**
         * Defaults are RARE rarity and opaque white; a null power leaves the relic universal.
         */
        private Rarity rarity = Rarity.RARE;
        private int themeColor = 0xFFFFFFFF;
        private String powerId = null;
        private boolean signature = false;
        private final List<RelicEffect> effects = new ArrayList<>();

        private Builder(String id) {
            this.id = id;
        }

        public Builder rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        /** Packed {@code 0xAARRGGBB} theme colour. */
        public Builder color(int argb) {
            this.themeColor = argb;
            return this;
        }

        /** Bind this relic to the power with the given id, marking it path-specific. */
        public Builder power(String powerId) {
            this.powerId = powerId;
            return this;
        }

        /** Mark this as a signature relic. */
        public Builder signature() {
            this.signature = true;
            return this;
        }

        /** Append an unconditional bonus to {@code stat}. */
        public Builder stat(Stat stat, float base) {
            return stat(stat, base, Condition.ALWAYS);
        }

        /** Append a bonus to {@code stat}, scaled by {@code condition}. */
        public Builder stat(Stat stat, float base, Condition condition) {
            // Effects are appended, never replaced. Calling stat() twice for one stat gives two
            // lines that sum.
            effects.add(new RelicEffect(stat, base, condition));
            return this;
        }

        public Relic build() {
            // Each call builds a fresh relic from the builder's current effects, so one builder
            // can produce several relics.
            return new Relic(this);
        }
    }
}
