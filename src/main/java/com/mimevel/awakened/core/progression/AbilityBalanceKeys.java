package com.mimevel.awakened.core.progression;

import com.mimevel.awakened.Awakened;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;

import java.util.TreeMap;

/** Lists every ability {@code balanceKey()} in the log so admins can tune overrides. */
public final class AbilityBalanceKeys {

    private AbilityBalanceKeys() {}

    /** Logs all ability keys sorted alphabetically with their owning power and the config line format. */
    public static void logAll() {
        // Sorted map so the output is stable and scannable (key -> owning power id).
        TreeMap<String, String> keyToPower = new TreeMap<>();
        // Registry order decides which power is shown when two abilities share a balance key.
        for (Power power : PowerRegistry.all()) {
            for (Ability ability : power.abilities()) {
                // putIfAbsent lists a shared key once, under the first power that declares it,
                // because one override applies to all of them.
                keyToPower.putIfAbsent(ability.balanceKey(), power.id());
            }
        }

        StringBuilder sb = new StringBuilder("Ability balance-override keys for config/awakened-common.toml ")
                .append("(abilities.damageOverrides / abilities.staminaOverrides), \"<key>=<multiplier>\":\n");
        // One line per key, such as "  <key>  (<powerId>)".
        keyToPower.forEach((key, powerId) -> sb.append("  ").append(key).append("  (").append(powerId).append(")\n"));
        Awakened.LOGGER.info(sb.toString());
    }
}
