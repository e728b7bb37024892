package com.mimevel.awakened.client;

import com.mimevel.awakened.content.scaler.MassLeapAbility;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/**
 * Client-only FOV guard for the Scaler's Mass Leap brace. The brace applies a
 * {@code MOVEMENT_SPEED} modifier; vanilla encodes movement speed into FOV, which
 * would otherwise tunnel the view while braced, so the zoom is cancelled here.
 */
public final class ScalerFov {

    private ScalerFov() {
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(ScalerFov::onComputeFov);
    }

    private static void onComputeFov(ComputeFovModifierEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // The event fires for players generally; only the local player's view is changed.
        if (mc.player == null || event.getPlayer() != mc.player) return;
        // Only ever act for a Scaler, so a stray modifier copy can't suppress FOV zoom for other forms.
        if (!"scaler".equals(ClientPowerState.get().powerId())) return;
        AttributeInstance speed = mc.player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Only the presence of the brace modifier id is checked. Setting 1.0 also overrides every
        // other FOV change, such as sprinting, while braced.
        if (speed != null && speed.hasModifier(MassLeapAbility.BRACE_SLOW_ID)) {
            // Cancel the speed-derived zoom while the leap is being wound up.
            event.setNewFovModifier(1.0F);
        }
    }
}
