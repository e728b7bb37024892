package com.mimevel.awakened.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/**
 * For the Sun power, resets the camera FOV modifier to neutral while the player has slowness, so the
 * slowdown doesn't narrow the view. Other powers keep the normal FOV behaviour.
 */
public final class SunFov {

    private SunFov() {
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SunFov::onComputeFov);
    }

    private static void onComputeFov(ComputeFovModifierEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Only the local player's FOV is touched.
        if (mc.player == null || event.getPlayer() != mc.player) return;
        if (!"sun".equals(ClientPowerState.get().powerId())) return;
        // Only while slowed; then the whole modifier is reset to neutral.
        if (!mc.player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) return;
        // 1.0 is the neutral modifier. This also discards every other change to this modifier, not
        // just slowness.
        event.setNewFovModifier(1.0f);
    }
}
