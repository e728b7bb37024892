package com.mimevel.awakened.content.reaper;

/**
 * The Reaper's aura shape as three bands on the soul tier. Tiers 0 and 1 have no aura.
 * Tier 2 is a chest band. Tier 3 starts the body band, which reaches full size by tier 8.
 * Lightning licks appear from tier 4.
 */
public final class ReaperAuraShape {

    private ReaperAuraShape() {}

    /** Shape bands: none, chest, body. */
    public enum Band { NONE, CHEST, BODY }

    /** Band for a tier: 0-1 none, 2 chest, 3+ body. */
    public static Band band(int tier) {
        if (tier <= 1) return Band.NONE;
        // Negative tiers also fall into NONE.
        return tier == 2 ? Band.CHEST : Band.BODY;
    }

    /** Body-band progress 0..1: tier 3 = 0, tier 8 = 1 (full). */
    public static float bandFrac(int tier) {
        // Examples: tier 3 gives 0, 4 gives 0.2, 5 gives 0.4 and 8 gives 1. Tiers below 3 clamp to
        // 0 and tiers above 8 clamp to 1.
        float f = (tier - 3) / 5f;
        return f < 0f ? 0f : f > 1f ? 1f : f;
    }

    // Chest band: radius, height, and center as a fraction of the entity height.
    public static final float CHEST_RADIUS = 0.5f;
    public static final float CHEST_HEIGHT = 0.8f;
    public static final float CHEST_Y_FRACTION = 0.55f;

    /** Body-band radius. */
    public static float bodyRadius(int tier) {
        return CHEST_RADIUS + bandFrac(tier) * 0.3f;  // 0.5 -> 0.8 (+60%)
    }

    /** Body-band height: just over the entity height, growing with tier and the shown amount. */
    public static float bodyHeight(int tier, float bbHeight, float shown) {
        // Example: tier 8 with entity height 1.8 gives 1.89 + 2.6 = 4.49 when fully shown, and
        // just 1.89 when shown is 0.
        return bbHeight * 1.05f + bandFrac(tier) * 2.6f * shown;
    }

    /** Whether the aura shows lightning licks: tier 4 and up. */
    public static boolean hasLightningLicks(int tier) {
        return tier >= 4;
    }
}
