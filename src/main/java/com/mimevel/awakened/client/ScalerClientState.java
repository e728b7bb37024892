package com.mimevel.awakened.client;

/**
 * Client-mirror of the local player's Scaler restraint flags. Drives jump-press /
 * click-swallow input gating without asking the server on every keypress.
 */
public final class ScalerClientState {

    private ScalerClientState() {
    }

    private static boolean rayShifted;
    private static boolean seized;
    private static boolean seizing;

    /**
     * All three flags are replaced together; nothing is merged with the previous state.
     */
    public static void set(boolean rayShifted, boolean seized, boolean seizing) {
        ScalerClientState.rayShifted = rayShifted;
        ScalerClientState.seized = seized;
        ScalerClientState.seizing = seizing;
    }

    /** True when the local player is locked by any Scaler restraint. */
    public static boolean restrained() {
        // seizing alone does not count, so the gripping player's jump presses are never sent as
        // struggles.
        return rayShifted || seized;
    }

    /** True on an active grip that lets the player deliver free swings. */
    public static boolean seizing() {
        return seizing;
    }

    public static void reset() {
        rayShifted = false;
        seized = false;
        seizing = false;
    }
}
