package com.mimevel.awakened.client;

import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * The first-flight hint: on each of the first three flights (counted in the client config), one chat line
 * names the two relevant keys. Once the player switches between jet and glide mid-flight, the counter is
 * set to its maximum and the hint stops showing.
 */
public final class ExoFlightHint {

    private static final int MAX_HINTS = 3;

    private static boolean wasFlying;
    private static boolean initialJet;
    /** A jet/glide switch has been observed this flight; count it once. */
    private static boolean countedThisFlight;

    private ExoFlightHint() {}

    /** Client tick: edge-detects flight starts and jet/glide switches off the replicated visual state. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no player the flight edge resets. A flight already underway after rejoining counts
        // as a new flight start.
        if (player == null) {
            wasFlying = false;
            countedThisFlight = false;
            return;
        }
        ExoVisual vis = player.getData(AwakenedAttachments.EXO_VISUAL);
        boolean flying = vis.flying();

        // Rising edge of flight: the starting mode is recorded, and at most one hint is shown per
        // flight start.
        if (flying && !wasFlying) {
            initialJet = vis.jet();
            countedThisFlight = false;
            maybeShowHint(player);
        } else if (flying && !countedThisFlight && !vis.sputtering() && vis.jet() != initialJet) {
            // The player switched between jet and glide mid-flight, so they know the controls.
            countedThisFlight = true;
            // Setting the counter to the maximum stops all further hints in the config. The flag
            // keeps this to one write per flight. Jet changes while sputtering are not counted as
            // a switch.
            ClientConfig.EXO_FLIGHT_HINTS_SHOWN.set(MAX_HINTS);
        } else if (!flying && wasFlying) {
            countedThisFlight = false;
        }
        wasFlying = flying;
    }

    private static void maybeShowHint(LocalPlayer player) {
        int shown = ClientConfig.EXO_FLIGHT_HINTS_SHOWN.get();
        // At three or more, nothing is shown and the counter is left alone.
        if (shown >= MAX_HINTS) return;
        // The counter goes up before the message, so each flight start uses up one of the three
        // hints.
        ClientConfig.EXO_FLIGHT_HINTS_SHOWN.set(shown + 1);
        player.displayClientMessage(Component.translatable("awakened.exosavant.flight_hint",
                AwakenedKeybinds.ACTIVATE.getTranslatedKeyMessage(),
                AwakenedKeybinds.SECONDARY_ABILITY.getTranslatedKeyMessage())
                        .withStyle(ChatFormatting.AQUA), false);
    }
}
