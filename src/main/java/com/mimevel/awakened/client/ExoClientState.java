package com.mimevel.awakened.client;

/**
 * Client-side exosuit preference: whether the jet drive is the default.
 */
public final class ExoClientState {

    /**
     * Kept only in memory for this client session.
     */
    private static boolean defaultJet;

    private ExoClientState() {}

    public static boolean defaultJet() {
        return defaultJet;
    }

    public static void setDefaultJet(boolean jet) {
        defaultJet = jet;
    }
}
