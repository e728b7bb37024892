package com.mimevel.awakened.client;

import com.mimevel.awakened.core.net.AbilityActionPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends the Upheave jump action to the server once per jump-key press while riding Upheave airborne.
 */
public final class EarthUpheaveInput {

    private static final int UPHEAVE_SLOT = 1;

    private static boolean jumpHeld;

    private EarthUpheaveInput() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(EarthUpheaveInput::onClientTick);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // When not riding, down is forced false. A jump key held while leaving the ground
        // therefore fires once on the first airborne tick.
        boolean down = riding(mc) && mc.options.keyJump.isDown();
        // Rising edge only: holding jump sends one packet, and a second needs a release and a new
        // press.
        if (down && !jumpHeld) {
            PacketDistributor.sendToServer(
                    new AbilityActionPayload(UPHEAVE_SLOT, 5));
        }
        jumpHeld = down;
    }

    /** True only for a geokinetic player with Upheave as the active slot, airborne, and with no screen open. */
    private static boolean riding(Minecraft mc) {
        // While a screen is open nothing is sent, so pressing the jump key in chat or a menu never
        // triggers Upheave.
        if (mc.player == null || mc.screen != null) return false;
        ClientPowerState state = ClientPowerState.get();
        return state.awakened() && "geokinetic".equals(state.powerId())
                && state.activeSlot() == UPHEAVE_SLOT && !mc.player.onGround();
    }
}
