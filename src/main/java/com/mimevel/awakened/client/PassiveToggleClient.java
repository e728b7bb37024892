/*
 * Client copy of the passive toggle states. apply replaces the whole map, and enabled falls back
 * to each toggle's default when the key is absent. toggle flips the local value at once and
 * notifies the server.
 */
package com.mimevel.awakened.client;

import com.mimevel.awakened.core.net.PassiveTogglePayload;
import com.mimevel.awakened.core.power.PassiveToggle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PassiveToggleClient {
    private static final Map<String, Boolean> STATES = new HashMap<>();

    private PassiveToggleClient() {}

    public static void apply(Map<String, Boolean> states) {
        STATES.clear();
        STATES.putAll(states);
    }

    public static boolean enabled(PassiveToggle toggle) {
        return STATES.getOrDefault(toggle.key(), toggle.defaultOn());
    }

    public static void toggle(PassiveToggle toggle) {
        STATES.put(toggle.key(), !enabled(toggle));
        // The payload carries only the key, not the new value, and the next apply overwrites the
        // local flip.
        send(new PassiveTogglePayload(toggle.key()));
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
