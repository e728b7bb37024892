package com.mimevel.awakened.client;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-only temporary third-person camera, saved and restored.
 *
 * <p>Restore happens when the timer runs out, when the local player is gone,
 * or when the orbited camera entity disappears.
 */
public final class ForcedCamera {

    private ForcedCamera() {
    }

    private static boolean active;
    private static int ticksLeft;
    private static CameraType saved;
    /** True while the camera entity itself has been swapped to another entity. */
    private static boolean cameraSwapped;
    private static int orbitEntityId = -1;

    public static boolean active() {
        return active;
    }

    /** Registers the per-tick decay and the camera-angle override on the game bus. */
    public static void register(IEventBus gameBus) {
        gameBus.addListener(ForcedCamera::onClientTick);
        gameBus.addListener(ForcedCamera::onCameraAngles);
    }

    /**
     * Force third-person back view for {@code ticks} client ticks; a non-positive
     * value restores immediately. Restored by {@link #restore}.
     */
    public static void force(int ticks) {
        force(ticks, -1);
    }

    /** As {@link #force(int)} but also swaps the camera entity to {@code orbitId} when it is non-negative. */
    public static void force(int ticks, int orbitId) {
        Minecraft mc = Minecraft.getInstance();
        if (ticks <= 0) {
            restore(mc);
            return;
        }

        // Only the first force saves the camera type, so re-forcing while active keeps the
        // original to restore.
        if (!active) {
            saved = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            active = true;
        }

        // Swap the camera entity only once per activation; a re-force
        // without an id (-1) just refreshes the timer.
        if (orbitId >= 0 && !cameraSwapped && mc.level != null && mc.player != null) {
            // An entity that isn't loaded is skipped, and a later force with the id can still
            // swap.
            Entity target = mc.level.getEntity(orbitId);
            if (target != null) {
                mc.setCameraEntity(target);
                cameraSwapped = true;
                orbitEntityId = orbitId;
            }
        }
        // Each force replaces the timer rather than adding to it.
        ticksLeft = ticks;

    }

    private static void onClientTick(ClientTickEvent.Post event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            restore(mc);
            return;
        }
        // Checked before the pause test, so a vanished orbit target restores even while paused.
        if (cameraSwapped) {
            Entity target = mc.level == null ? null : mc.level.getEntity(orbitEntityId);
            if (target == null || target.isRemoved()) {
                restore(mc);
                return;
            }
        }

        // Paused ticks don't count down.
        if (mc.isPaused()) return;
        // Example: force(1) restores on the first unpaused tick.
        if (--ticksLeft <= 0) restore(mc);
    }

    /** While the camera rides another entity, yaw and pitch follow the local
     *  player's view and roll is zeroed. */
    private static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!active || !cameraSwapped) return;
        LocalPlayer localPlayer = Minecraft.getInstance().player;
        if (localPlayer == null) return;
        event.setYaw(localPlayer.getViewYRot((float) event.getPartialTick()));
        event.setPitch(localPlayer.getViewXRot((float) event.getPartialTick()));
        event.setRoll(0f);
    }

    private static void restore(Minecraft mc) {
        if (!active) return;
        // Cleared first, so a repeated restore does nothing.
        active = false;
        ticksLeft = 0;
        if (cameraSwapped) {
            cameraSwapped = false;
            orbitEntityId = -1;
            // With no player, the camera entity is left as it is.
            if (mc.player != null) mc.setCameraEntity(mc.player);
        }

        // saved stays set after restore; the next activation overwrites it.
        if (saved != null) {
            mc.options.setCameraType(saved);
        }
    }
}
