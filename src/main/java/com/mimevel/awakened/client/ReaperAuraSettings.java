/*
 * Holds the client's reaper aura shown fraction, clamped to 0..1 and rounded to tenths on every
 * write.
 */
package com.mimevel.awakened.client;

import net.minecraft.util.Mth;

public final class ReaperAuraSettings {
    private static float shownPct = 1.0f;

    private ReaperAuraSettings() {
    }

    public static float get() {
        return shownPct;
    }

    public static void set(float pct) {
        shownPct = round(Mth.clamp(pct, 0.0f, 1.0f));
    }

    public static void seedFromServer(float serverShown) {
        shownPct = round(Mth.clamp(serverShown, 0.0f, 1.0f));
    }

    /**
     * The delta is added to the already rounded value, so 0.3 + 0.26 stores 0.6, and 1.0 + 0.1
     * clamps to 1.0.
     */
    public static void step(float delta) {
        set(shownPct + delta);
    }

    private static float round(float v) {
        return Math.round(v * 10f) / 10f;
    }
}
