package com.mimevel.awakened.core.power;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.PassiveToggleSyncPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side handling of the player's active power's passive toggles: flips one in the player's
 * {@link PowerData} and pushes the fresh states back to the client.
 */
public final class PassiveToggleService {

    private PassiveToggleService() {}

    /** Toggles {@code key} for the active power of {@code player} and syncs the result back. */
    public static void toggle(ServerPlayer player, String key) {
        if (player == null) {
            return;
        }
        PowerData data = PowerService.data(player);
        // An unknown or unset power id yields null here.
        Power power = PowerRegistry.get(data.powerId());
        if (power == null) {
            return; // No active power — nothing to toggle.
        }
        // Only the first toggle with a matching key is flipped. An unknown key changes nothing and
        // sends no sync.
        for (PassiveToggle toggle : power.passiveToggles()) {
            if (!toggle.key().equals(key)) {
                continue;
            }
            // Reads the effective state, default included, so the first flip of a default-on
            // toggle stores 0.
            boolean on = !toggle.enabled(data);
            data.setVar(toggle.var(), on ? 1.0F : 0.0F);
            // Passing true shows the message in the action bar rather than in chat.
            player.displayClientMessage(Component.translatable(
                    on ? "awakened.passive.enabled" : "awakened.passive.disabled",
                    Component.translatable(toggle.nameKey())), true);
            sync(player);
            return;
        }
    }

    /** Pushes the player's current toggle states to their client. */
    public static void sync(ServerPlayer player) {
        if (player == null) {
            return;
        }
        PowerData data = PowerService.data(player);
        Power power = PowerRegistry.get(data.powerId());
        Map<String, Boolean> states = new HashMap<>();
        // Keys come only from the current power's toggles, so states belonging to another power
        // are never included.
        if (power != null) {
            for (PassiveToggle toggle : power.passiveToggles()) {
                states.put(toggle.key(), toggle.enabled(data));
            }
        }
        // Always sent, possibly empty.
        PacketDistributor.sendToPlayer(player, new PassiveToggleSyncPayload(states));
    }
}
