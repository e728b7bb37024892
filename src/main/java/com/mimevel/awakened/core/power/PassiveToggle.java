package com.mimevel.awakened.core.power;

import com.mimevel.awakened.core.data.PowerData;

/**
 * A per-player on/off switch for one of a power's passive effects, stored as a {@link PowerData}
 * variable under {@link #var()}.
 */
public record PassiveToggle(String key, String nameKey, String descKey, boolean defaultOn) {

    private static final String VAR_PREFIX = "ptoggle_";

    /** The {@code PowerData} variable holding this toggle's state. */
    public String var() {
        // Toggles in the same power need distinct keys, or they read and write one shared
        // variable.
        return VAR_PREFIX + this.key;
    }

    /** Whether the toggle is ON for this player — the stored state, else {@link #defaultOn}. */
    public boolean enabled(PowerData data) {
        // The state is stored as a float, 1 for on and 0 for off. The 0.5 threshold decides any
        // value in between.
        return data.var(var(), this.defaultOn ? 1.0F : 0.0F) > 0.5F;
    }
}
