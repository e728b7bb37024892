/*
 * Keeps a rage value per entity id on the client and works out the local player's rage. The values
 * live in an ExpiringEntityValues created with 30, and tick() must be called regularly for that
 * store to advance. localRage prefers the synced power resource and falls back to the tracked
 * entry.
 */
package com.mimevel.awakened.client;

import net.minecraft.client.Minecraft;

public final class GammaRageState {
    private GammaRageState() {}

    private static final ExpiringEntityValues<Float> ENTRIES = new ExpiringEntityValues<>(30);

    public static void put(int entityId, float rage) {
        ENTRIES.put(entityId, rage);
    }

    public static void clear() {
        ENTRIES.clear();
    }

    public static void tick() {
        ENTRIES.tick();
    }

    public static float trackedRage(int entityId) {
        Float rage = ENTRIES.get(entityId);
        // An id with no stored entry reads as 0 rather than null.
        return rage == null ? 0.0F : rage;
    }

    public static float localRage() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return 0.0F;
        }
        ClientPowerState powerState = ClientPowerState.get();
        if ("gamma".equals(powerState.powerId())) {
            float synced = powerState.resourceFraction();
            // A synced fraction of 0 falls through, so the value stored for the local player's id
            // is still returned.
            if (synced > 0.0F) return synced;
        }
        return trackedRage(mc.player.getId());
    }
}
