package com.mimevel.awakened.client;

import com.mimevel.awakened.core.PhaseState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Mirrors the local player's Meld-hidden state from {@link MeldHidden}, or the reaper drift,
 * into the client side of {@link PhaseState}, keyed on the player's id, every
 * client tick.
 */
public final class ShadowMeldGlide {
    private ShadowMeldGlide() {}

    /** The local player's reaper drift, as the last drift payload set it. */
    private static boolean drifting;

    public static void setDrifting(boolean on) {
        drifting = on;
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(ShadowMeldGlide::onTick);
    }

    private static void onTick(ClientTickEvent.Post event) {
        LocalPlayer p = Minecraft.getInstance().player;
        // With no player nothing is written, and the last stored entry stays.
        if (p == null) {
            return;
        }
        // Written every tick, true or false, so PhaseState drops the hidden flag on the first tick
        // MeldHidden stops reporting it and the drift is off.
        PhaseState.setClient(p.getId(), MeldHidden.isHidden(p.getId()) || drifting);
    }
}
