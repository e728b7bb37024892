package com.mimevel.awakened.client;

import net.minecraft.client.Minecraft;

/**
 * Local client flag marking Fault Feel steering as live. Setting it live
 * arms a safety expiry of {@link #SAFETY_TICKS} game ticks so the flag
 * cannot stay stuck if it is never cleared.
 */
public final class FaultSteerState {

    private FaultSteerState() {}

    private static final long SAFETY_TICKS = 40L;

    private static boolean live;
    private static long expiresAt;

    public static void set(boolean isLive) {
        live = isLive;
        // Each set(true) restarts the 40-tick window, so a caller keeps it live by re-setting
        // within 40 ticks.
        expiresAt = isLive ? gameTime() + SAFETY_TICKS : 0L;
    }

    /** True while live and the safety expiry has not passed. */
    public static boolean live() {
        // Expires lazily on read and only once strictly past, so the flag holds through tick
        // start+40.
        if (live && gameTime() > expiresAt) live = false;
        return live;
    }

    private static long gameTime() {
        Minecraft mc = Minecraft.getInstance();
        // No level reads as tick 0.
        return mc.level != null ? mc.level.getGameTime() : 0L;
    }
}
