/*
 * Builds the exosuit radial wheel from the local player's synced ExoVisual, their mastery level
 * and the client's flight preference, fixing each option's label, locked state and hint when the
 * wheel is opened. The wheel hands the chosen index to onSelect, which turns it into one
 * client-to-server payload; option 3 also flips the local preference first. Nothing is cached, so
 * reopening the wheel reflects any state that changed since.
 */
package com.mimevel.awakened.client;

import com.mimevel.awakened.client.screen.RadialWheelScreen;
import com.mimevel.awakened.content.exosavant.ExoPiece;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;
import com.mimevel.awakened.core.net.ExoDeployPayload;
import com.mimevel.awakened.core.net.ExoFailsafePayload;
import com.mimevel.awakened.core.net.ExoFlightPrefPayload;
import com.mimevel.awakened.core.net.ExoVisorPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Builds the exosuit options wheel at open time, bound to
 * {@link AwakenedKeybinds#SECONDARY_ABILITY}, and on selection sends the
 * matching client→server payload.
 */
public final class ExoWheel {

    private ExoWheel() {
    }

    private static final int COLOR = 0xFF4FC3F7;

    /**
     * All four options are derived from one snapshot taken here, so a wheel that stays open keeps
     * its labels and locks even if the synced state changes underneath it.
     */
    public static RadialWheelScreen create() {
        var player = Minecraft.getInstance().player;
        ExoVisual vis = player.getData(AwakenedAttachments.EXO_VISUAL);
        int mastery = ClientPowerState.get().masteryLevel();
        boolean suited = vis.suited();
        boolean helmet = (vis.builtMask() & ExoPiece.HELMET.bit()) != 0;
        boolean chip = vis.chipInstalled();

        // 0 — MASK. Worn helmet required.
        boolean maskLocked = !suited || !helmet;
        // The label names the action the pick will perform: an open visor offers close, a shut one
        // offers open. The same visorOpen flag is also passed further along.
        var mask = new RadialWheelScreen.RadialOption(null, COLOR,
                Component.translatable(vis.visorOpen()
                        ? "awakened.exo_wheel.mask_close" : "awakened.exo_wheel.mask_open"),
                maskLocked,
                maskLocked ? Component.translatable("awakened.exo_wheel.need_helmet") : null,
                vis.visorOpen(), 0, null, true);

        // 1 — FAILSAFE. Chip + Mastery‑13 required.
        boolean fsLocked = !chip || mastery < 13;
        // When locked, a missing chip takes priority in the hint over the level requirement. For
        // example, chip installed at mastery 12 shows "Lv 13", while no chip at mastery 20 shows
        // the need-chip text.
        var failsafe = new RadialWheelScreen.RadialOption(null, COLOR,
                Component.translatable(vis.failsafeArmed()
                        ? "awakened.exo_wheel.failsafe_on" : "awakened.exo_wheel.failsafe_off"),
                fsLocked,
                !fsLocked ? null
                        : !chip ? Component.translatable("awakened.exo_wheel.need_chip")
                                : Component.literal("Lv 13"),
                vis.failsafeArmed(), 1, null, true);

        // 2 — SUMMON / RECALL. Recall while suited, summon otherwise; locked
        //     only when neither suited nor chipped.
        boolean summonLocked = !suited && !chip;
        // Being suited alone unlocks this option. A suited player without a chip still sees
        // recall, and only an unsuited, chipless player is locked out.
        var summon = new RadialWheelScreen.RadialOption(null, COLOR,
                Component.translatable(suited ? "awakened.exo_wheel.recall" : "awakened.exo_wheel.summon"),
                summonLocked,
                summonLocked ? Component.translatable("awakened.exo_wheel.need_chip") : null,
                false, 2, null, true);

        // 3 — DEFAULT FLIGHT. Mastery ≥ 8 required; no chip/suit needed.
        //     Toggles the hover↔jet preference.
        boolean flightLocked = mastery < 8;
        // Read from client state rather than ExoVisual, so the label reflects the local toggle
        // immediately.
        boolean defaultJet = ExoClientState.defaultJet();
        var flight = new RadialWheelScreen.RadialOption(null, COLOR,
                Component.translatable(defaultJet ? "awakened.exo_wheel.flight_jet"
                        : "awakened.exo_wheel.flight_hover"),
                flightLocked,
                flightLocked ? Component.literal("Lv 8") : null,
                defaultJet, 3, null, true);

        return new RadialWheelScreen(
                Component.translatable("awakened.exo_wheel.title"),
                List.of(mask, failsafe, summon, flight),
                ExoWheel::onSelect,
                AwakenedKeybinds.SECONDARY_ABILITY);
    }

    /** Send the payload matching a pick. */
    private static void onSelect(int index) {
        // The indices follow the order of the list built in create. Any other index is ignored.
        switch (index) {
            case 0 -> send(ExoVisorPayload.INSTANCE);       // mask retract / deploy
            case 1 -> send(ExoFailsafePayload.INSTANCE);
            case 2 -> send(ExoDeployPayload.INSTANCE);      // summon / recall
            case 3 -> toggleDefaultFlight();
            default -> { }
        }
    }

    /**
     * Flip the client-side hover↔jet preference and tell the server.
     */
    public static void toggleDefaultFlight() {
        // The flip happens before the send, so the next wheel opened shows the new mode without
        // waiting on the server.
        ExoClientState.setDefaultJet(!ExoClientState.defaultJet());
        send(ExoFlightPrefPayload.INSTANCE);
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
