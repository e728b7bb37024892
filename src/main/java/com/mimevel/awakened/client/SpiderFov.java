package com.mimevel.awakened.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/**
 * Swing/zip speed FOV (client, presentation only): widens the FOV modifier
 * by up to {@value #MAX_WIDEN} of its value as speed rises from
 * {@link #START} to {@link #FULL}. Only for the spider power, while
 * swinging (not hanging) or zipping. Game-bus listener.
 */
public final class SpiderFov {
    private static final float MAX_WIDEN = 0.20f;
    /** Speed (blocks/tick) at or below which there is no widen. */
    private static final double START = 0.35;
    /** Speed at which the widen reaches its max. */
    private static final double FULL = 1.7;

    private SpiderFov() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SpiderFov::onComputeFov);
    }

    private static void onComputeFov(ComputeFovModifierEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Ignores FOV events for anyone but the local player.
        if (mc.player == null || event.getPlayer() != mc.player) {
            return;
        }
        // Only while swinging (not hanging) or zipping.
        boolean swinging = SpiderClientState.swinging() && !SpiderClientState.hanging();
        boolean zipping = SpiderClientState.zipping();
        if (!"spider".equals(ClientPowerState.get().powerId()) || !(swinging || zipping)) {
            return;
        }
        Vec3 v = mc.player.getDeltaMovement();
        // This is full 3D speed, so vertical falls and climbs count too.
        double speed = Math.sqrt(v.x * v.x + v.z * v.z + v.y * v.y);
        // Example: a speed of 1.025 gives t = 0.5 and a modifier × 1.10. At 1.7 or above the
        // modifier is × 1.2.
        float t = (float) Mth.clamp((speed - START) / (FULL - START), 0.0, 1.0);
        // At or below START the modifier is left as it is.
        if (t <= 0.0f) {
            return;
        }
        // Multiplies the modifier already on the event, so this stacks with earlier listeners
        // instead of replacing them.
        event.setNewFovModifier(event.getNewFovModifier() * (1.0f + MAX_WIDEN * t));
    }
}
