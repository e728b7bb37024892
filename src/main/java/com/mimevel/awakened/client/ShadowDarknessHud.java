package com.mimevel.awakened.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Shadow power bar — a vertical "Raw Darkness" meter at the right edge. The
 * fill tracks how dark the player's block is (via the client level's max
 * local raw brightness), the colour grows to full violet as darkness
 * increases, and the T1–T4 tier readout sits just under the bar. Only
 * visible while Shadow is the active power, so it never crowds the other
 * HUDs.
 */
public final class ShadowDarknessHud implements LayeredDraw.Layer {
    private static final int BAR_W = 8;
    private static final int BAR_H = 84;
    private static final int RIGHT_MARGIN = 12;

    private static final int VIOLET = 0x8A4FFF;
    private static final int COLOR_BG = 0xAA000000;
    private static final int COLOR_BORDER = 0xFF1A1030;

    /** Mastery level each tier unlocks. */
    private static final int[] TIER_UNLOCK = {0, 0, 4, 8, 12};

    /**
     * Eased fill fraction kept on this layer instance between frames. It starts at 0, so the bar
     * grows in when first shown.
     */
    private float displayed;

    @Override
    public void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        ClientPowerState state = ClientPowerState.get();
        if (mc.player == null || mc.level == null || mc.options.hideGui
                || !state.awakened() || !"shadow".equals(state.powerId())) {
            return;
        }

        // 0 = full light → 1 = pitch black.
        int light = mc.level.getMaxLocalRawBrightness(mc.player.blockPosition());
        // Light 15 gives 0, light 0 gives 1, and light 6 gives 0.6.
        float target = Mth.clamp(1.0f - light / 15.0f, 0.0f, 1.0f);
        // Ease the fill toward the target so block transitions don't snap.
        displayed += (target - displayed) * 0.2f;

        int screenW = g.guiWidth();
        int screenH = g.guiHeight();
        int x = screenW - RIGHT_MARGIN - BAR_W;
        int y = (screenH - BAR_H) / 2;

        // Border + bar background.
        g.fill(x - 1, y - 1, x + BAR_W + 1, y + BAR_H + 1, COLOR_BORDER);
        g.fill(x, y, x + BAR_W, y + BAR_H, COLOR_BG);

        // Fill from the bottom up — colour deepens toward violet with darkness.
        int fillH = Math.round(BAR_H * displayed);
        // Small fractions round to zero height, for example 84 × 0.005, so no fill is drawn.
        if (fillH > 0) {
            int color = fillColor(displayed);
            g.fill(x, y + BAR_H - fillH, x + BAR_W, y + BAR_H, color);
        }

        // "☾" marker above the bar, tier below it.
        Font font = mc.font;
        // Uses a floor of 0.35 so the marker stays visible in full light.
        g.drawCenteredString(font, "☾", x + BAR_W / 2, y - 11,
                fillColor(Math.max(0.35f, displayed)));
        // Uses the raw target, not the eased fill, so the tier readout changes as soon as the
        // light level does.
        int tier = tierFor(target, state.masteryLevel());
        g.drawCenteredString(font, Component.literal("T" + tier),
                x + BAR_W / 2, y + BAR_H + 3, 0xFFB9A0FF);
    }

    /** Dim when bright, full violet when dark. */
    private static int fillColor(float darkness) {
        // Scale violet (138,79,255) by t, with a small tint added when dim.
        int r = 138, green = 79, b = 255;
        // t runs from 0.25 to 1. At darkness 0 the colour is about (63, 19, 102), and at darkness
        // 1 it is the full violet (138, 79, 255).
        float t = 0.25f + 0.75f * darkness; // never fully dark — stays violet-tinged
        r = (int) (r * t + 0xFF * (1 - t) * 0.15f);
        green = (int) (green * t);
        b = (int) (b * t + 0xFF * (1 - t) * 0.2f);
        return 0xFF000000 | (Mth.clamp(r, 0, 255) << 16)
                | (Mth.clamp(green, 0, 255) << 8) | Mth.clamp(b, 0, 255);
    }

    /**
     * Darkness gives tiers 1..4: 0 gives 1, 0.5 rounds 2.5 up to 3 tiers over 1, i.e. 3, and 1
     * gives 4. Mastery caps it. Because TIER_UNLOCK[2] is 0, any mastery of 0 or more allows at
     * least T2. Mastery 8 allows T3 and 12 allows T4. Example: full dark at mastery 5 gives min(4,
     * 2) = 2.
     */
    private static int tierFor(float darkness, int masteryLevel) {
        int fromDark = 1 + Math.round(darkness * 3.0f); // 1..4 by darkness
        int cap = 1;
        for (int tier = 2; tier <= 4; tier++) {
            if (masteryLevel >= TIER_UNLOCK[tier]) {
                cap = tier;
            }
        }
        return Math.min(fromDark, cap);
    }
}
