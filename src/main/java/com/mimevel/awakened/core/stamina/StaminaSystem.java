package com.mimevel.awakened.core.stamina;

import com.mimevel.awakened.Config;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.relic.RelicSystem;
import com.mimevel.awakened.core.skill.Stat;

import net.minecraft.world.entity.player.Player;

/**
 * Calculations for the stamina/energy resource: capacity, regeneration, the regen
 * delay, and per-tick sustain drain.
 *
 * <p>Everything here is stateless and operates on a {@link PowerData}.
 */
public final class StaminaSystem {

    private StaminaSystem() {
    }

    public static float baseMax() {
        // Read from config on every call, so config changes apply without a restart.
        return (float) Config.STAMINA_MAX.get().doubleValue();
    }

    /** Effective max stamina = base (config) + skill allocation + equipped-relic bonus + power bonus. */
    public static float max(Player player) {
        // The four sources are summed with no clamp.
        return baseMax()
                + AwakenedAttachments.skill(player).bonus(Stat.MAX_STAMINA)
                + RelicSystem.bonus(player, Stat.MAX_STAMINA)
                + powerBonus(player, true);
    }

    /** Effective regen = base (config) + skill allocation + equipped-relic bonus + power bonus (stamina/sec). */
    public static float regenPerSecond(Player player) {
        return (float) Config.STAMINA_REGEN_PER_SECOND.get().doubleValue()
                + AwakenedAttachments.skill(player).bonus(Stat.STAMINA_REGEN)
                + RelicSystem.bonus(player, Stat.STAMINA_REGEN)
                + powerBonus(player, false);
    }

    private static float powerBonus(Player player, boolean max) {
        Power power = PowerRegistry.get(AwakenedAttachments.get(player).powerId());
        if (power == null) return 0.0F;
        return max ? power.bonusMaxStamina(player) : power.bonusStaminaRegen(player);
    }

    /**
     * Whether the player can pay an upfront activation cost right now.
     * Infinite-stamina always can.
     */
    public static boolean canAfford(PowerData data, float cost) {
        // Infinite stamina passes regardless of the cost.
        return data.infiniteStamina() || data.stamina() >= cost;
    }

    /**
     * Drains sustained stamina and stamps the timestamp so regeneration stays suppressed
     * while the drain continues.
     *
     * @param perTick amount of stamina to spend
     * @return the stamina actually remaining after the drain
     */
    public static float drainSustained(PowerData data, long gameTime, float perTick) {
        // Infinite stamina neither spends nor stamps the spend time, so regen is never delayed.
        if (data.infiniteStamina()) return data.stamina();
        // Floors at zero; an overdraw does not go negative.
        float remaining = Math.max(0.0F, data.stamina() - perTick);
        data.setStamina(remaining);
        // Each drain restarts the regen delay.
        data.setLastSpendTime(gameTime);
        return remaining;
    }

    /**
     * Marks the start of stamina-spending activity by recording the current server tick.
     */
    public static void suppressRegen(PowerData data, long gameTime) {
        data.setLastSpendTime(gameTime);
    }

    /**
     * Restores stamina for one tick if regeneration is permitted (no suppression, not
     * already full). Infinite-stamina is topped up to max instead of regenerating.
     *
     * @param max       max stamina
     * @param perSecond regen rate; applied as perSecond/20 per tick for smoothness
     * @return true if the value changed and should be synced
     */
    public static boolean regenTick(PowerData data, long gameTime, float max, float perSecond) {
        if (data.infiniteStamina()) {
            // Reports a change only when stamina was actually raised, which avoids needless syncs.
            if (data.stamina() < max) {
                data.setStamina(max);
                return true;
            }
            return false;
        }
        if (data.stamina() >= max) return false;
        // Seconds to ticks at 20 ticks per second, truncated, e.g. 1.5 seconds becomes 30 ticks.
        long delayTicks = (long) (Config.STAMINA_REGEN_DELAY_SECONDS.get() * 20.0);
        // Regen waits until the full delay has passed since the last spend.
        if (gameTime - data.lastSpendTime() < delayTicks) return false;
        // For example, 4 per second restores 0.2 per tick.
        float perTick = perSecond / 20.0F;
        // Capped so the last partial tick does not overshoot the maximum.
        data.setStamina(Math.min(max, data.stamina() + perTick));
        return true;
    }
}
