/*
 * Runs the client side of possessing a mob. start moves the camera to the mob in third person and
 * gives the player an empty Input so their own body stays still. handleInput turns keys into
 * payloads for the server and also steps the mob locally. stop restores the camera entity, the
 * keyboard input and the previous camera type. Aim is stored in aimYaw and aimPitch, fed by
 * applyLook and applied by the camera-angles listener. clientTick ends possession when the player
 * or the mob dies or disappears, and logging out always stops it.
 */
package com.mimevel.awakened.client;

import com.mimevel.awakened.content.summoning.PossessMotion;
import com.mimevel.awakened.core.BodyPinState;
import com.mimevel.awakened.core.net.PossessActionPayload;
import com.mimevel.awakened.core.net.PossessInputPayload;
import com.mimevel.awakened.core.net.PossessTeleportPayload;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PossessCamera {
    private static boolean active;
    /**
     * -1 means no target; start checks for it before clearing the old mob's vertical motion.
     */
    private static int targetId = -1;
    /**
     * Captured only on the first start, so switching targets still restores the camera type from
     * before possession.
     */
    private static CameraType prevType;
    /**
     * Shift state at the previous poll; exit fires only on a fresh press, so a shift already held
     * when possession starts doesn't exit at once.
     */
    private static boolean sneakHeld;
    /**
     * Aim in degrees, seeded from the player's rotation and kept apart from the mob's own
     * rotation.
     */
    private static float aimYaw;
    private static float aimPitch;

    private PossessCamera() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(PossessCamera::onComputeCameraAngles);
        gameBus.addListener(PossessCamera::onAttack);
        gameBus.addListener(PossessCamera::onPreClientTick);
        gameBus.addListener(PossessCamera::onRenderHand);
        gameBus.addListener(PossessCamera::onLoggingOut);
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        stop();
    }

    public static boolean isActive() {
        return active;
    }

    public static Mob piloted() {
        Minecraft mc = Minecraft.getInstance();
        return active && mc.level != null && mc.level.getEntity(targetId) instanceof Mob mob ? mob : null;
    }

    public static void start(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        // A negative id is the request to end possession.
        if (entityId < 0) {
            stop();
            return;
        }
        // An id that isn't a loaded Mob on the client is ignored, and any current possession stays
        // as it is.
        if (mc.level == null || mc.player == null || !(mc.level.getEntity(entityId) instanceof Mob mob)) {
            return;
        }
        // Setup runs only on entering possession; a later start with another id just retargets.
        if (!active) {
            prevType = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            // A bare Input reads no keys, so the player's body gets no movement while the mob is
            // steered.
            mc.player.input = new Input();
            sneakHeld = mc.options.keyShift.isDown();
            aimYaw = mc.player.getYRot();
            aimPitch = mc.player.getXRot();
            mc.player.setDeltaMovement(Vec3.ZERO);
            active = true;
            BodyPinState.setClient(mc.player.getId(), true);
            mc.player.displayClientMessage(Component.translatable("awakened.possess.controls"), true);
        }
        // When switching mobs, the previous mob's vertical motion state is cleared first.
        if (targetId != entityId && targetId >= 0) {
            PossessMotion.clearVerticalClient(targetId);
        }
        targetId = entityId;
        mc.setCameraEntity(mob);
    }

    public static void applyLook(double yRotDelta, double xRotDelta) {
        // Raw look deltas are scaled by 0.15, so a delta of 20 turns aim by 3 degrees; pitch is
        // held between straight up and straight down.
        aimYaw += (float) yRotDelta * 0.15F;
        aimPitch = Mth.clamp(aimPitch + (float) xRotDelta * 0.15F, -90.0F, 90.0F);
    }

    public static void stop() {
        if (!active) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        active = false;
        PossessMotion.clearVerticalClient(targetId);
        targetId = -1;
        BodyPinState.clearClient();
        // Camera entity and keyboard input are restored only if a player still exists; prevType is
        // left set and is overwritten by the next start.
        if (mc.player != null) {
            mc.setCameraEntity(mc.player);
            mc.player.input = new KeyboardInput(mc.options);
        }
        if (prevType != null) {
            mc.options.setCameraType(prevType);
        }
    }

    /**
     * Returns false only when not possessing; every active path returns true, including when there
     * is no player.
     */
    public static boolean handleInput() {
        if (!active) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return true;
        }
        // With a screen open, the current aim is sent with zero movement and no jump or sprint, so
        // the mob gets no movement input while menus are up.
        if (mc.screen != null) {
            send(new PossessInputPayload(aimYaw, aimPitch, 0f, 0f, false, false));
            return true;
        }
        boolean sneak = mc.options.keyShift.isDown();
        if (sneak && !sneakHeld) {
            send(new PossessActionPayload(PossessActionPayload.EXIT));
            stop();
            return true;
        }
        sneakHeld = sneak;
        boolean teleport = false;
        // Each loop drains all queued clicks so a burst counts once; a teleport outranks a cycle
        // in the same poll.
        while (AwakenedKeybinds.ACTIVATE.consumeClick()) {
            teleport = true;
        }
        boolean cycle = false;
        while (AwakenedKeybinds.CYCLE.consumeClick()) {
            cycle = true;
        }
        while (AwakenedKeybinds.CYCLE_BACK.consumeClick()) {
            cycle = true;
        }
        if (teleport) {
            send(new PossessTeleportPayload(targetId));
        } else if (cycle) {
            send(new PossessActionPayload(PossessActionPayload.CYCLE));
        }
        float yaw = aimYaw;
        float pitch = aimPitch;
        // Opposite keys cancel: holding both up and down gives 1 - 1 = 0.
        float forward = sign(mc.options.keyUp.isDown()) - sign(mc.options.keyDown.isDown());
        float strafe = sign(mc.options.keyLeft.isDown()) - sign(mc.options.keyRight.isDown());
        boolean jump = mc.options.keyJump.isDown();
        boolean sprint = mc.options.keySprint.isDown();
        send(new PossessInputPayload(yaw, pitch, forward, strafe, jump, sprint));
        // The same values that were sent are also applied to the mob locally right away.
        if (mc.level.getEntity(targetId) instanceof Mob mob) {
            PossessMotion.step(mob, yaw, pitch, forward, strafe, jump, sprint);
        }
        return true;
    }

    private static float sign(boolean down) {
        return down ? 1f : 0f;
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    public static void clientTick() {
        if (!active) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null
                || !mc.player.isAlive()
                || mc.level == null
                || !(mc.level.getEntity(targetId) instanceof Mob m)
                || !m.isAlive()) {
            // EXIT is sent only while a player and level still exist; stop runs either way.
            if (mc.player != null && mc.level != null) {
                send(new PossessActionPayload(PossessActionPayload.EXIT));
            }
            stop();
        }
    }

    private static void onPreClientTick(ClientTickEvent.Pre event) {
        if (!active) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.level.getEntity(targetId) instanceof Mob mob) {
            // Re-aims the mob's interpolation at its current position with zero steps, which
            // replaces any pending lerp toward a server-sent position.
            mob.lerpTo(mob.getX(), mob.getY(), mob.getZ(), mob.getYRot(), mob.getXRot(), 0);
        }
    }

    private static void onRenderHand(RenderHandEvent event) {
        if (active) {
            // The player's hand isn't drawn while viewing from the mob.
            event.setCanceled(true);
        }
    }

    private static void onAttack(InputEvent.InteractionKeyMappingTriggered event) {
        if (!active || !event.isAttack()) {
            return;
        }
        // The attack click is swallowed locally, with no swing, and forwarded as an ATTACK action.
        event.setCanceled(true);
        event.setSwingHand(false);
        send(new PossessActionPayload(PossessActionPayload.ATTACK));
    }

    private static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!active) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Camera angles come from the stored aim, not from the camera entity's rotation.
        event.setYaw(aimYaw);
        event.setPitch(aimPitch);
    }
}
