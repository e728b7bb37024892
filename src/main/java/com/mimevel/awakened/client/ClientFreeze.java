package com.mimevel.awakened.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-only "player is frozen" state. While frozen, the local player's rotation (yaw + pitch) is
 * locked to the angle captured when the freeze began, re-applied every frame via
 * {@link ViewportEvent.ComputeCameraAngles}. Movement input is not touched.
 */
public final class ClientFreeze {
	/**
	 * frozen is the requested state. captured records whether the look angle for this freeze has
	 * been taken yet.
	 */
	private static boolean frozen;
	private static boolean captured;
	private static float yaw;
	private static float pitch;

	private ClientFreeze() {}

	public static void register(IEventBus gameBus) {
		gameBus.addListener(ClientFreeze::onCameraAngles);
	}

	public static boolean isFrozen() {
		return frozen;
	}

	public static void setFrozen(boolean on) {
		frozen = on;
		// Clearing this on unfreeze too means a later freeze never reuses an old angle.
		captured = false; // re-capture the look angle fresh next time a freeze begins
		// Also toggles the Time Stasis screen effect.
		TimeStopFx.setActive(on);
	}

	/** Pin rotation to the captured angle AND mirror it onto the player (so nothing turns under the view). */
	private static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
		LocalPlayer player = Minecraft.getInstance().player;
		if (!frozen || player == null) {
			return;
		}
		// The angle is captured on the first frozen frame rather than in setFrozen, so it is the
		// view the player actually had.
		if (!captured) {
			yaw = player.getYRot();
			pitch = player.getXRot();
			captured = true;
		}
		player.setYRot(yaw);
		player.setXRot(pitch);
		// Setting the previous-frame values as well stops interpolation from drifting between old
		// and new angles.
		player.yRotO = yaw;
		player.xRotO = pitch;
		player.setYHeadRot(yaw);
		player.yHeadRotO = yaw;
		player.setYBodyRot(yaw);
		player.yBodyRotO = yaw;
		// The event angles are set too, since the camera angles for this frame come from the
		// event.
		event.setYaw(yaw);
		event.setPitch(pitch);
	}
}
