package com.mimevel.awakened.client;

import com.mimevel.awakened.content.earth.HoverRockEntity;
import com.mimevel.awakened.core.net.AbilityActionPayload;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Earth attack-click interception for geokinetic players.
 *
 * <p>On attack:
 *
 * <ul>
 *   <li>While a Fault Line fissure is steerable ({@link FaultSteerState#live()}), the click is cancelled and
 *       sent as the steer command on {@link #FAULT_LINE_SLOT}.</li>
 *   <li>Otherwise, while {@link #isPunchingRock()} holds, the click is cancelled and sent as the launch command
 *       on {@link #ROCK_THROW_SLOT}.</li>
 * </ul>
 *
 * In every other case the attack is left to vanilla.
 */
public final class EarthRockInput {

    /** The Rock Throw slot. */
    private static final int ROCK_THROW_SLOT = 0;
    /** The Fault Line slot. */
    private static final int FAULT_LINE_SLOT = 2;

    /** The launch command sent for a punched rock. */
    private static final int LAUNCH_ACTION = 0;
    /** The steer command sent for a live fissure. */
    private static final int STEER_ACTION = 6;

    /** Max distance (blocks) from your eye to a held rock for a punch to count as "on" it. */
    private static final double PUNCH_DIST = 3.5;
    /** Min horizontal dot of your look with the eye→rock direction for a punch to count as "at" it (~53°). */
    private static final double PUNCH_FLAT_DOT = 0.6;

    private EarthRockInput() {}

    /** Subscribes the attack interception on the game bus. */
    public static void register(IEventBus gameBus) {
        gameBus.addListener(EarthRockInput::onInteract);
    }

    private static void onInteract(InputEvent.InteractionKeyMappingTriggered event) {
        // Only attack clicks are considered. Use and pick-block clicks always pass straight to
        // vanilla.
        if (!event.isAttack()) return;
        // A steerable fissure takes precedence over a rock launch.
        if (hasSteeredFissure()) {
            // Cancelling stops the vanilla attack, and turning off the swing hides the arm swing,
            // so the click produces only the packet.
            event.setCanceled(true);
            event.setSwingHand(false);
            send(FAULT_LINE_SLOT, STEER_ACTION);
            return;
        }
        if (!isPunchingRock()) return;
        event.setCanceled(true);
        event.setSwingHand(false);
        send(ROCK_THROW_SLOT, LAUNCH_ACTION);
    }

    private static void send(int slot, int action) {
        PacketDistributor.sendToServer(new AbilityActionPayload(slot, action));
    }

    /**
     * Whether a steered fissure is live — a geokinetic player whose mirrored Fault Line field is steerable,
     * as reported by {@link FaultSteerState}.
     */
    private static boolean hasSteeredFissure() {
        ClientPowerState state = ClientPowerState.get();
        return state.awakened() && "geokinetic".equals(state.powerId()) && FaultSteerState.live();
    }

    /**
     * Whether you're currently punching one of your own unlaunched rocks: it must be close to your eye and,
     * horizontally, in front of your view. False whenever the attack should be left to vanilla.
     */
    private static boolean isPunchingRock() {
        ClientPowerState state = ClientPowerState.get();
        if (!state.awakened() || !"geokinetic".equals(state.powerId())) return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return false;

        UUID self = mc.player.getUUID();
        Vec3 eye = mc.player.getEyePosition();
        Vec3 look = mc.player.getViewVector(1f);
        Vec3 flatLook = new Vec3(look.x, 0, look.z);
        if (flatLook.lengthSqr() < 1.0e-4) return false;            // looking straight up/down — outside the punch fan
        // The guard above keeps the horizontal length at 0.01 or more, so this normalize stays
        // finite.
        flatLook = flatLook.normalize();

        // The box is grown by 4.5 blocks (PUNCH_DIST + 1) around the player's bounding box. It is
        // only a coarse pre-filter, and the exact eye distance is checked per rock below.
        AABB box = mc.player.getBoundingBox().inflate(PUNCH_DIST + 1.0);
        // Only this player's unlaunched rocks can intercept the click. Launched rocks and other
        // players' rocks never do.
        List<HoverRockEntity> rocks = mc.level.getEntitiesOfClass(HoverRockEntity.class, box,
                r -> !r.launched() && self.equals(r.ownerId()));

        for (HoverRockEntity rock : rocks) {
            // The distance is measured to the rock's position, not to the centre of its box.
            Vec3 to = rock.position().subtract(eye);
            if (to.length() > PUNCH_DIST) continue;                 // too far to be "on" it
            Vec3 flatTo = new Vec3(to.x, 0, to.z);
            // A rock almost directly overhead or underfoot has no horizontal direction to compare,
            // so it counts whatever way you face.
            if (flatTo.lengthSqr() < 1.0e-4) return true;           // effectively straight above or below you
            // Pitch plays no part here. A dot above 0.6 means within about 53° either side of the
            // horizontal look.
            if (flatTo.normalize().dot(flatLook) > PUNCH_FLAT_DOT) return true;   // looking toward it
        }
        return false;
    }
}
