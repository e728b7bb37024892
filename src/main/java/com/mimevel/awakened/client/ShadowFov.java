package com.mimevel.awakened.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/** Keeps the Shadow player's FOV unchanged while slowed, so the slowness
 *  effect doesn't narrow the view. Game-bus listener. */
public final class ShadowFov {
    private ShadowFov() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(ShadowFov::onComputeFov);
    }

    private static void onComputeFov(ComputeFovModifierEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Ignores FOV events for anyone but the local player.
        if (mc.player == null || event.getPlayer() != mc.player) {
            return;
        }
        // Only for Shadow, and only while slowed.
        if (!"shadow".equals(ClientPowerState.get().powerId())
                || !mc.player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
            return;
        }
        // Sets the whole modifier to 1.0, so any other widening, sprint included, is also dropped
        // while slowed.
        event.setNewFovModifier(1.0f);
    }
}
