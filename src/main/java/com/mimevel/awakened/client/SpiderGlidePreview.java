package com.mimevel.awakened.client;

import com.mimevel.awakened.core.AwId;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Preview of the Spider glide pose. Toggling it on pins the local player in place,
 * freezes the body yaw, switches to third-person and plays the {@code web_glide}
 * animation, so moving the mouse orbits the camera around the gliding body.
 * Toggling it off stops the animation and restores the previous camera.
 */
public final class SpiderGlidePreview {
    private SpiderGlidePreview() {}

    private static boolean active;
    private static Vec3 anchorPos = Vec3.ZERO;
    private static float frozenYaw;
    private static CameraType savedCam;

    public static boolean active() {
        return active;
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SpiderGlidePreview::onClientTick);
    }

    public static void toggle() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (active) {
            active = false;
            AwakenedAnimations.stop(mc.player.getId());
            if (savedCam != null) mc.options.setCameraType(savedCam);
            mc.player.displayClientMessage(Component.literal("glide preview: off"), true);
        } else {
            active = true;
            // The anchor and yaw are captured once here; every tick afterwards snaps the player
            // back to them.
            anchorPos = mc.player.position();
            frozenYaw = mc.player.getYRot();
            savedCam = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            AwakenedAnimations.play(mc.player.getId(), AwId.of("web_glide"));
            mc.player.displayClientMessage(
                Component.literal("glide preview on. Move the mouse to orbit the body"), true);
        }
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        // The player is gone, for example after leaving the world. End the preview and put back
        // the saved camera.
        if (mc.player == null) {
            active = false;
            if (savedCam != null) mc.options.setCameraType(savedCam);
            return;
        }
        // While paused, the player is not re-pinned; pinning resumes on the next unpaused tick.
        if (mc.isPaused()) return;
        // Clearing velocity and resetting position every tick holds the player at the anchor.
        // Resetting fall distance keeps the hover from building up a fall.
        mc.player.setDeltaMovement(0, 0, 0);
        mc.player.setPos(anchorPos.x, anchorPos.y, anchorPos.z);
        mc.player.resetFallDistance();
        // Both the current and previous body rotation are set, so rotLerp between them gives
        // exactly the frozen yaw with no wobble between ticks.
        mc.player.yBodyRot = frozenYaw;
        mc.player.yBodyRotO = frozenYaw;
    }
}
