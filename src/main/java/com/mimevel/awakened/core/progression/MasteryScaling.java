package com.mimevel.awakened.core.progression;

import com.mimevel.awakened.Config;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.relic.RelicSystem;
import com.mimevel.awakened.core.skill.Stat;

import net.minecraft.server.level.ServerPlayer;

/**
 * The single place that turns the player's Mastery level into a power-scaling multiplier.
 *
 * <p>Each Mastery level adds {@value #PER_LEVEL} to the multiplier, capped at
 * {@code 1 + }{@value #MAX_BONUS}. Ability Power and the global damage multiplier are applied
 * on top.</p>
 */
public final class MasteryScaling {

    /** Multiplier gain per Mastery level. */
    private static final double PER_LEVEL = 0.03;

    /** The cap on the Mastery bonus. */
    private static final double MAX_BONUS = 0.60;

    private MasteryScaling() {}

    /** The Mastery-driven bonus fraction for a level, clamped (eg level 10 yields {@code 0.30}). */
    public static float massBonus(int masteryLevel) {
        // Negative levels count as 0. The cap is reached at level 20 (20 * 0.03 = 0.60), so level
        // 25 also gives 0.60.
        return (float) Math.min(MAX_BONUS, Math.max(0, masteryLevel) * PER_LEVEL);
    }

    /** The multiplier a Mastery level grants (eg level 10 yields {@code 1.30}). */
    public static float multiplier(int masteryLevel) {
        // The range is always 1.0 to 1.6.
        return 1.0f + massBonus(masteryLevel);
    }

    /** An ability's scaled value for the player's Mastery level and Ability Power. */
    public static float scaled(float base, ServerPlayer player) {
        // fullMultiplier always compounds, whatever the additive-stacking setting, and includes
        // the global damage multiplier.
        return base * fullMultiplier(player);
    }

    /** As {@link #scaled(float, ServerPlayer)} but for {@code double} base values. */
    public static double scaled(double base, ServerPlayer player) {
        return base * fullMultiplier(player);
    }

    /**
     * Scales an ability's <em>damage</em> by the player's Mastery bonus, the
     * {@link Stat#ABILITY_POWER Ability Power} bonus (skill tree and relics) and any
     * {@code extraBonusFractions}. With additive damage stacking enabled the bonuses are summed:
     *
     * <pre>base * (1 + mastery + abilityPower + sum(extra))</pre>
     *
     * <p>otherwise they compound:</p>
     *
     * <pre>base * (1 + mastery) * (1 + abilityPower) * product(1 + extra)</pre>
     *
     * <p>The result is then multiplied by the ability's balance override and the global damage
     * multiplier. Non-damage values use {@link #scaled(float, ServerPlayer)}.</p>
     */
    public static float scaledDamage(float base, ServerPlayer player, String abilityKey,
                                     float... extraBonusFractions) {
        // Order: stacked power bonuses, then the per-ability balance override, then the global
        // multiplier. All three multiply, so the order does not change the result beyond float
        // rounding.
        return base * damagePowerMultiplier(player, extraBonusFractions)
                * AbilityBalance.damageMultiplier(abilityKey)
                * Config.ABILITY_DAMAGE_MULTIPLIER.get().floatValue();
    }

    /** {@link #scaledDamage(float, ServerPlayer, String, float...)} for {@code double} base damage. */
    public static double scaledDamage(double base, ServerPlayer player, String abilityKey,
                                      double... extraBonusFractions) {
        // The extra fractions are narrowed to float so both overloads share damagePowerMultiplier.
        float[] fractions = new float[extraBonusFractions.length];
        for (int i = 0; i < fractions.length; i++) fractions[i] = (float) extraBonusFractions[i];
        return base * damagePowerMultiplier(player, fractions)
                * AbilityBalance.damageMultiplier(abilityKey)
                * Config.ABILITY_DAMAGE_MULTIPLIER.get().floatValue();
    }

    /** The player's total Ability Power fraction (skill tree plus relic bonuses). */
    public static float abilityPower(ServerPlayer player) {
        // Skill tree and relic Ability Power add together before any scaling.
        return AwakenedAttachments.skill(player).bonus(Stat.ABILITY_POWER)
                + RelicSystem.bonus(player, Stat.ABILITY_POWER);
    }

    /** Mastery, Ability Power and the global multiplier composed multiplicatively. */
    private static float fullMultiplier(ServerPlayer player) {
        int level = PowerService.data(player).masteryLevel();
        return multiplier(level) * (1.0f + abilityPower(player))
                * Config.ABILITY_DAMAGE_MULTIPLIER.get().floatValue();
    }

    /**
     * The damage power multiplier (no {@link Config#ABILITY_DAMAGE_MULTIPLIER global scalar},
     * that is applied by the caller). In additive mode the bonuses sum; in multiplicative mode
     * they compound.
     */
    private static float damagePowerMultiplier(ServerPlayer player, float[] extraBonusFractions) {
        int level = PowerService.data(player).masteryLevel();
        float massBonus = massBonus(level);
        float apBonus = abilityPower(player);
        // With mastery 0.3, AP 0.2 and one extra 0.1, additive mode gives 1.6 and compounding
        // gives 1.3 * 1.2 * 1.1 = 1.716.
        if (Config.ADDITIVE_DAMAGE_STACKING.get()) {
            float total = massBonus + apBonus;
            for (float extra : extraBonusFractions) total += extra;
            return 1.0f + total;
        }
        float multiplier = (1.0f + massBonus) * (1.0f + apBonus);
        // With no extras this is just mastery times Ability Power.
        for (float extra : extraBonusFractions) multiplier *= (1.0f + extra);
        // The global scalar is left out here. scaledDamage applies it.
        return multiplier;
    }
}
