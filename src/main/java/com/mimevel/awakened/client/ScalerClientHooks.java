package com.mimevel.awakened.client;

import com.mimevel.awakened.core.net.AbilityActionPayload;
import com.mimevel.awakened.core.net.StrugglePayload;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client input hooks for Scaler restraints: press the jump key to struggle out
 * of a Ray Shift / seize grip, and shunt left-click into the active grip's ability.
 * Both are sent as C2S requests.
 */
public final class ScalerClientHooks {

    private ScalerClientHooks() {
    }

    /** Last tick's jump-held state, for rising-edge detection. */
    private static boolean jumpHeld;

    public static void register(IEventBus gameBus) {
        gameBus.addListener(ScalerClientHooks::onClientTick);
        gameBus.addListener(ScalerClientHooks::onAttack);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            // Leaving the world clears the mirrored flags, so stale restraints do not gate input
            // in the next world.
            ScalerClientState.reset();
            jumpHeld = false;
            return;
        }
        // Struggle on a jump press (rising edge) with no GUI open.
        boolean down = mc.options.keyJump.isDown() && mc.screen == null;
        // This is a rising edge, so holding jump sends one struggle and each new press sends
        // another. Because an open GUI forces down to false, closing a GUI with jump held also
        // counts as a press.
        if (down && !jumpHeld && ScalerClientState.restrained()) {
            send(StrugglePayload.INSTANCE);
        }
        // Tracked even when not restrained, so a jump already held when a restraint begins is not
        // counted as a press.
        jumpHeld = down;
    }

    private static void onAttack(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack() || !ScalerClientState.seizing()) return;
        // Active grip: every swing delivers the blow, regardless of target.
        // Swallow the attack client-side too (it would otherwise animate a swing)
        // and send an action request for the seize ability instead.
        event.setCanceled(true);
        // Stops the client-side arm swing animation for the swallowed attack.
        event.setSwingHand(false);
        int slot = seizeSlot();
        // Without a clamber_seize ability, the attack is still cancelled but no request is sent.
        if (slot >= 0) {
            send(new AbilityActionPayload(slot, 4));
        }
    }

    /** Slot index of the {@code clamber_seize} ability, or -1. */
    private static int seizeSlot() {
        // An unknown power id yields null from the registry, which reports -1.
        Power power = PowerRegistry.get(ClientPowerState.get().powerId());
        if (power == null) return -1;
        for (int i = 0; i < power.abilityCount(); i++) {
            // The first matching slot wins.
            if ("clamber_seize".equals(power.ability(i).id())) return i;
        }
        return -1;
    }

    private static void send(CustomPacketPayload packet) {
        PacketDistributor.sendToServer(packet);
    }
}
