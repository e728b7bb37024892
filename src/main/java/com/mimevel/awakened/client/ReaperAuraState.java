package com.mimevel.awakened.client;

import com.mimevel.awakened.client.screen.ReaperAuraSliderScreen;
import com.mimevel.awakened.content.reaper.ReaperAttachments;
import com.mimevel.awakened.content.reaper.ReaperScaling;

import net.minecraft.client.Minecraft;

/**
 * Last-known crystallize state per entity, fed by the tracker packet.
 * {@link ExpiringEntityValues} handles stale reaping.
 */
public final class ReaperAuraState {

    private ReaperAuraState() {
    }

    /** Last-known tracked state per entity: milestone tier plus the carried scale %. */
    private record Entry(int tier, float shownPct) {
    }

    /**
     * Entries go stale and are dropped by ExpiringEntityValues only as tick() advances it.
     */
    private static final ExpiringEntityValues<Entry> ENTRIES = new ExpiringEntityValues<>(30);

    public static void put(int entityId, int tier, float shownPct) {
        ENTRIES.put(entityId, new Entry(tier, shownPct));
    }

    /**
     * Stores a tracked state and, when it belongs to the local player and the aura slider
     * screen is not open, seeds the slider's value from the server's setting. Other
     * players'/mobs' states are only stored.
     */
    public static void applyLocalAware(int entityId, int tier, float shownPct) {
        // Stored first and unconditionally, so the local player gets a tracked entry just like any
        // other entity.
        put(entityId, tier, shownPct);
        Minecraft mc = Minecraft.getInstance();
        // While the slider screen is open, the seed is skipped so an incoming update does not
        // replace the value being edited there.
        if (mc.player != null && entityId == mc.player.getId()
                && !(mc.screen instanceof ReaperAuraSliderScreen)) {
            ReaperAuraSettings.seedFromServer(shownPct);
        }
    }

    public static void clear() {
        ENTRIES.clear();
    }

    public static void tick() {
        ENTRIES.tick();
    }

    /** Tracked crystallize milestone for {@code entityId}, or -1 when nothing is stored. */
    public static int trackedTier(int entityId) {
        Entry e = ENTRIES.get(entityId);
        return e == null ? -1 : e.tier();
    }

    /** Tracked carried self-scale % for {@code entityId}, or 0 with no stored state. */
    public static float trackedShown(int entityId) {
        Entry e = ENTRIES.get(entityId);
        return e == null ? 0f : e.shownPct();
    }

    /** The local player's last-tracked carried scale %, or -1 when none stored yet. */
    public static float localShown() {
        Minecraft mc = Minecraft.getInstance();
        // Returns -1 rather than 0 so callers can tell "no state yet" from a real 0% scale;
        // trackedShown returns 0 in the same case.
        if (mc.player == null) return -1f;
        Entry e = ENTRIES.get(mc.player.getId());
        return e == null ? -1f : e.shownPct();
    }

    /**
     * Crystallize tier to show on the local self-aura: the local milestone for a Reaper,
     * {@code -1} for any other power.
     */
    public static int localTier() {
        ClientPowerState ps = ClientPowerState.get();
        // Gated on power id, so a non-Reaper never shows a tier even if soul data is present.
        if (!"reaper".equals(ps.powerId())) return -1;
        return localMilestone();
    }

    /** The local Reaper's current crystallize milestone, no power gate (0 when absent). */
    private static int localMilestone() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;
        long souls = ReaperAttachments.souls(mc.player).souls();
        // The tier comes from the locally synced soul count, not from the tracker entry.
        return ReaperScaling.milestoneIndex(souls);
    }
}
