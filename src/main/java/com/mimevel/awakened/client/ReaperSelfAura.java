package com.mimevel.awakened.client;

import com.mimevel.awakened.core.net.ReaperHideAuraPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side driver of the local Reaper's self-aura visibility. A wearer preference
 * ({@link ClientConfig#REAPER_AURA_SELF_FIRST} / {@link ClientConfig#REAPER_AURA_SELF_THIRD},
 * chosen by the current camera perspective) hides the Reaper's own soul cloak from themself.
 * Each tick it sends a deduped {@link ReaperHideAuraPayload} when that hide state changes.
 */
public final class ReaperSelfAura {

    private ReaperSelfAura() {}

    /** Last hide state we sent, so we only fire the C2S packet on change. */
    private static boolean lastSent;

    /** Whether a send has happened yet — forces the initial push regardless of default value. */
    private static boolean inited;

    /**
     * True when the local player's own aura should be visible, per the wearer config
     * for the camera perspective they are currently using.
     */
    public static boolean visible() {
        boolean firstPerson = Minecraft.getInstance().options.getCameraType().isFirstPerson();
        // The perspective is read on every call, so changing camera mode changes the result on the
        // next tick.
        return firstPerson ? ClientConfig.REAPER_AURA_SELF_FIRST.get() : ClientConfig.REAPER_AURA_SELF_THIRD.get();
    }

    /** True when the local player is a Reaper whose own self-aura should be suppressed. */
    public static boolean hidden() {
        // A non-Reaper always reports false, so switching away from Reaper sends one "not hidden"
        // update.
        return "reaper".equals(ClientPowerState.get().powerId()) && !visible();
    }

    /** Per-client-tick: if the hide state changed (or we've never sent), send it to the server once. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Nothing can be sent without a player and connection.
        if (mc.player == null || mc.getConnection() == null) {
            inited = false; // re-send once a connection is available again
            return;
        }
        boolean h = hidden();
        // Only changes are sent, but the first tick after a (re)connect always sends.
        if (inited && h == lastSent) return;
        inited = true;
        lastSent = h;
        PacketDistributor.sendToServer(new ReaperHideAuraPayload(h));
    }
}
