package com.mimevel.awakened.client;

import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Applies the local player's power break-speed modifier ({@link Power#modifyBreakSpeed}) using the
 * client-side {@link ClientPowerState} snapshot. A no-op for other players, when not awakened, or when
 * the power id is not registered.
 */
public final class BreakSpeedClient {
	private BreakSpeedClient() {}

	public static void register(IEventBus gameBus) {
		gameBus.addListener(BreakSpeedClient::onBreakSpeed);
	}

	private static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
		Player player = event.getEntity();
		// ClientPowerState describes only the local player, so other players' break speeds are
		// left alone.
		if (player == null || player != Minecraft.getInstance().player) {
			return;
		}
		ClientPowerState state = ClientPowerState.get();
		if (!state.awakened()) {
			return;
		}
		Power power = PowerRegistry.get(state.powerId());
		if (power == null) {
			return;
		}
		// Starts from getNewSpeed() rather than the original speed, so changes from earlier
		// listeners carry through.
		float modified = power.modifyBreakSpeed(player, event.getNewSpeed());
		// Only written when the power actually changed the value.
		if (modified != event.getNewSpeed()) {
			event.setNewSpeed(modified);
		}
	}
}
