package com.mimevel.awakened.core.progression;

import com.mimevel.awakened.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Admin balance overrides for ability damage and stamina cost. Both are keyed by the ability's
 * {@code balanceKey()} string and default to 1.0 (no change). The parsed maps are cached and only
 * re-parsed when the config list instance changes.
 */
public final class AbilityBalance {

    private static List<? extends String> lastDamageRaw = null;
    private static Map<String, Float> damageOverrides = Map.of();

    private static List<? extends String> lastStaminaRaw = null;
    private static Map<String, Float> staminaOverrides = Map.of();

    private AbilityBalance() {}

    /** Returns the per-ability damage multiplier (1.0 = unchanged). */
    public static float damageMultiplier(String abilityKey) {
        List<? extends String> raw = Config.ABILITY_DAMAGE_OVERRIDES.get();
        // Reference comparison, not equals: the map is rebuilt only when the config returns a
        // different list object. The first call always parses because lastDamageRaw starts null.
        if (raw != lastDamageRaw) {
            damageOverrides = parse(raw);
            lastDamageRaw = raw;
        }
        // Keys absent from the config, or whose entry was skipped as malformed, get 1.0, so an
        // empty override list changes nothing.
        return damageOverrides.getOrDefault(abilityKey, 1.0f);
    }

    /** Returns the per-ability stamina/cost multiplier (1.0 = unchanged). */
    public static float staminaMultiplier(String abilityKey) {
        List<? extends String> raw = Config.ABILITY_STAMINA_OVERRIDES.get();
        // Same identity-based cache as damageMultiplier, kept separately so one list changing does
        // not re-parse the other.
        if (raw != lastStaminaRaw) {
            staminaOverrides = parse(raw);
            lastStaminaRaw = raw;
        }
        return staminaOverrides.getOrDefault(abilityKey, 1.0f);
    }

    /** Parses {@code "key=multiplier"} entries, skipping malformed ones. */
    private static Map<String, Float> parse(List<? extends String> raw) {
        Map<String, Float> map = new HashMap<>();
        for (String entry : raw) {
            int split = entry.indexOf('=');
            // Skips entries with no '=' (-1) and entries starting with '=' (an empty key).
            if (split <= 0) continue;
            try {
                // Splits at the first '=' and trims both sides, so " fireball = 1.5 " maps
                // "fireball" to 1.5f. A repeated key keeps the later entry's value.
                map.put(entry.substring(0, split).trim(), Float.parseFloat(entry.substring(split + 1).trim()));
            } catch (NumberFormatException ignored) {}
        }
        return map;
    }
}
