package com.mimevel.awakened.core.progression;

import com.mimevel.awakened.core.skill.Stat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Declarative, per-ability statement of how its key numbers scale, so the description's "scaling"
 * rows can show an ability's values before and after Ability Power is applied.
 *
 * <p>MULTIPLIER values grow with {@link MasteryScaling#multiplier(int)} and with Ability Power.
 * COUNT values (how many targets/charges) grow by one per Ability Power point, up to the cap.
 * Pure "boosts" labels use QUALITATIVE (no number shown).</p>
 */
public final class AbilityScaling {

    /** How an entry's number is computed. */
    public enum Kind {
        /** base x Mastery multiplier. */
        MULTIPLIER,
        /** A count that grows with Ability Power steps, <= cap. */
        COUNT,
        /** Free-text "BOOSTS" effect; no number shown. */
        QUALITATIVE
    }

    /** Unit of a number, for display next to the value. */
    public enum Unit {
        /** Damage, healing, knockback. */
        RAW,
        /** Blocks: range, radius. */
        BLOCKS,
        /** Durations. */
        SECONDS,
        /** Targets, charges: counting quantity. */
        COUNT
    }

    /** One scaling stat: its display label, unit and calculation. */
    public record Entry(String labelKey, Unit unit, Kind kind, double base, int cap) {

        /** Display label of this stat (translation key). */
        public Component label() {
            return Component.translatable("awakened.scaling.awakened." + labelKey);
        }

        /** Value at {@code masteryLevel} without Ability Power. */
        public double before(int masteryLevel) {
            // COUNT values ignore Mastery. Only Ability Power steps raise them in after().
            return kind == Kind.COUNT ? base : base * MasteryScaling.multiplier(masteryLevel);
        }

        /** Value at {@code masteryLevel} with {@code abilityPower} applied. */
        public double after(int masteryLevel, float abilityPower) {
            if (kind == Kind.COUNT) {
                // One extra per Ability Power point, capped when a cap is set.
                int steps = Math.round(abilityPower / Stat.ABILITY_POWER.perPoint());
                double value = base + steps;
                // A cap of 0 means uncapped. Only count() stores a non-zero cap. For example, base
                // 1, cap 3 and four points give 5, which is clamped to 3.
                return cap > 0 ? Math.min(cap, value) : value;
            }
            // Multiplicative: base x Mastery x (1 + Ability Power).
            return base * MasteryScaling.multiplier(masteryLevel) * (1.0 + abilityPower);
        }
    }

    /** A power with no declared scaling: the panel renders nothing for it. */
    public static final AbilityScaling NONE = new AbilityScaling(List.of());

    private final List<Entry> entries;

    private AbilityScaling(List<Entry> entries) {
        // The copy keeps later builder calls from changing an instance that has already been
        // built.
        this.entries = List.copyOf(entries);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public List<Entry> entries() {
        return entries;
    }

    /** Fluent builder used inline when declaring each ability's {@code .scaling(...)}. */
    public static Builder of() {
        return new Builder();
    }

    /** Accumulates the ordered scaling stats. Call the methods in the order they read best. */
    public static final class Builder {
        private final List<Entry> list = new ArrayList<>();

        public Builder damage(double base) {
            return value("damage", Unit.RAW, base);
        }

        public Builder healing(double base) {
            return value("healing", Unit.RAW, base);
        }

        public Builder knockback(double base) {
            return value("knockback", Unit.RAW, base);
        }

        public Builder radius(double blocks) {
            return value("radius", Unit.BLOCKS, blocks);
        }

        public Builder range(double blocks) {
            return value("range", Unit.BLOCKS, blocks);
        }

        public Builder durationTicks(int ticks) {
            // 20 ticks per second, so 60 ticks is stored as 3.0 seconds.
            return value("duration", Unit.SECONDS, ticks / 20.0);
        }

        public Builder targets(int base, int cap) {
            return count("targets", base, cap);
        }

        public Builder charges(int base, int cap) {
            return count("charges", base, cap);
        }

        public Builder boostsDamage() {
            return boosts("damage");
        }

        public Builder boostsRadius() {
            return boosts("radius");
        }

        public Builder boostsRange() {
            return boosts("range");
        }

        public Builder boostsDuration() {
            return boosts("duration");
        }

        /** A pure qualitative boost with no number (eg "controlled"). */
        public Builder boosts(String labelKey) {
            // A base and cap of 0 mean no number is computed for the label.
            list.add(new Entry(labelKey, Unit.RAW, Kind.QUALITATIVE, 0, 0));
            return this;
        }

        public Builder value(String labelKey, Unit unit, double base) {
            list.add(new Entry(labelKey, unit, Kind.MULTIPLIER, base, 0));
            return this;
        }

        public Builder count(String labelKey, int base, int cap) {
            list.add(new Entry(labelKey, Unit.COUNT, Kind.COUNT, base, cap));
            return this;
        }

        public AbilityScaling build() {
            // An empty builder returns the shared NONE instance instead of a new empty one.
            return list.isEmpty() ? NONE : new AbilityScaling(list);
        }
    }
}
