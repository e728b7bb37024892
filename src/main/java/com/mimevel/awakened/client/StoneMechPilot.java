package com.mimevel.awakened.client;

import com.mimevel.awakened.content.earth.MechMotion;
import com.mimevel.awakened.content.earth.StoneMechEntity;
import com.mimevel.awakened.core.net.StoneMechActionPayload;
import com.mimevel.awakened.core.net.StoneMechInputPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client side of piloting a {@link StoneMechEntity}: the camera follows the mech, movement keys are sent
 * to the server with one locally predicted step, attack/use-item become mech actions, and the hand is
 * not rendered. While {@link #isActive()} the local player is also hidden client-side ({@link MeldHidden}).
 */
public final class StoneMechPilot {

    private static boolean active;
    private static int targetId = -1;
    /**
     * Previous sneak state, so only a fresh press dismounts and a key held from before still
     * counts as held.
     */
    private static boolean sneakHeld;

    /**
     * Client-side leap cooldown, counted in handleInput calls, so a held jump doesn't request a
     * pound every call.
     */
    private static int localPoundCd;

    private StoneMechPilot() {
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(StoneMechPilot::onComputeCameraAngles);
        gameBus.addListener(StoneMechPilot::onAttack);
        gameBus.addListener(StoneMechPilot::onPreClientTick);
        gameBus.addListener(StoneMechPilot::onRenderHand);
    }

    public static boolean isActive() {
        return active;
    }

    public static void start(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        // A negative id means piloting has ended.
        if (entityId < 0) {
            stop();
            return;
        }
        if (mc.level == null || mc.player == null) {
            return;
        }
        if (!(mc.level.getEntity(entityId) instanceof StoneMechEntity mech)) {
            return;
        }
        // Only the first start captures sneak, hides the player and shows the controls. Later
        // calls just retarget the camera.
        if (!active) {
            sneakHeld = mc.options.keyShift.isDown();
            active = true;
            // Hide the local player client-side — see MeldHidden.
            MeldHidden.set(mc.player.getId(), true);
            mc.player.displayClientMessage(Component.translatable("awakened.stone_mech.controls"), true);
        }
        targetId = entityId;
        mc.setCameraEntity(mech);
    }

    public static void stop() {
        if (!active) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        active = false;
        targetId = -1;
        localPoundCd = 0;
        if (mc.player != null) {
            MeldHidden.set(mc.player.getId(), false);
            mc.setCameraEntity(mc.player);
        }
    }

    /**
     * Send the movement keys and the player's look to the server and predict one mech step locally.
     * Pressing sneak while driving dismounts the mech. Returns {@code true} if input was consumed
     * (always, while active).
     */
    public static boolean handleInput() {
        if (!active) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        // The cooldown keeps counting down while a screen is open.
        if (localPoundCd > 0) {
            localPoundCd--;
        }
        if (mc.player == null || mc.screen != null) {
            // With a screen open or no player, input is still consumed but nothing is sent.
            return true;
        }
        boolean sneak = mc.options.keyShift.isDown();
        if (sneak && !sneakHeld) {
            // Sneak rising edge: dismount.
            send(new StoneMechActionPayload(StoneMechActionPayload.EXIT));
            mc.player.stopRiding();
            stop();
            return true;
        }
        sneakHeld = sneak;
        float yRot = mc.player.getYRot();
        float xRot = mc.player.getXRot();
        // Each axis is -1, 0 or 1. Opposite keys held together cancel to 0.
        float forward = sign(mc.options.keyUp.isDown()) - sign(mc.options.keyDown.isDown());
        float strafe = sign(mc.options.keyLeft.isDown()) - sign(mc.options.keyRight.isDown());
        boolean jump = mc.options.keyJump.isDown();
        boolean sprint = mc.options.keySprint.isDown();
        send(new StoneMechInputPayload(yRot, xRot, forward, strafe, jump, sprint));
        // Predict one step locally with the shared MechMotion.step(mech, ...).
        if (mc.level != null && mc.level.getEntity(targetId) instanceof StoneMechEntity mech
                && !mech.isAssembling()) {
            // A pound is requested only on the ground with the cooldown spent, then blocked for 50
            // calls.
            boolean poundRequest = jump && mech.onGround() && localPoundCd <= 0;
            if (poundRequest) localPoundCd = 50;    // local leap cooldown
            MechMotion.step(mech, yRot, xRot, forward, strafe, jump, sprint, poundRequest);
        }
        return true;
    }

    private static float sign(boolean down) {
        return down ? 1.0f : 0.0f;
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    /**
     * Drop back to the player if the player or the mech died or vanished. No-op when inactive.
     */
    public static void clientTick() {
        if (!active) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.isAlive()
                || mc.level == null
                || !(mc.level.getEntity(targetId) instanceof StoneMechEntity m)
                || !m.isAlive()) {
            stop();
        }
    }

    // Before each client tick, point the mech's interpolation at its current position with no steps,
    // so the locally driven mech isn't pulled toward an older interpolation target.
    private static void onPreClientTick(ClientTickEvent.Pre event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.level.getEntity(targetId) instanceof StoneMechEntity mech) {
            // Zero interpolation steps, so the entity stays where the local prediction put it.
            mech.lerpTo(mech.getX(), mech.getY(), mech.getZ(), mech.getYRot(), mech.getXRot(), 0);
        }
    }

    private static void onRenderHand(RenderHandEvent event) {
        if (active) {
            event.setCanceled(true);
        }
    }

    private static void onAttack(InputEvent.InteractionKeyMappingTriggered event) {
        if (!active) {
            return;
        }
        if (event.isAttack()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            send(new StoneMechActionPayload(StoneMechActionPayload.HAMMER));
        } else if (event.isUseItem()) {
            event.setCanceled(true);
            send(new StoneMechActionPayload(StoneMechActionPayload.BOULDER));
        }
    }

    private static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!active) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // The mech is the camera entity, but its angles come from the player's rotation so mouse
        // look still steers the view.
        event.setYaw(player.getViewYRot((float) event.getPartialTick()));
        event.setPitch(player.getViewXRot((float) event.getPartialTick()));
    }
}
