package com.mimevel.awakened.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The Gamma transformation's rage gauge: a vertical column at the right edge of
 * the screen that fills as rage builds, with tier ticks, a white flash and green
 * frame on each rage gain, and the rage label and tier name above and below.
 * Reads {@link GammaRageState}; hidden while rage is near zero or the GUI is hidden.
 */
public final class GammaRageHud implements LayeredDraw.Layer {

    private static final int WIDTH = 7;
    private static final int HEIGHT = 80;
    private static final int EDGE_INSET = 16;

    private static final int COLOR_BG = 0xAA000000;
    private static final int COLOR_BORDER = 0xFF202020;
    private static final int COLOR_TICK = 0x80FFFFFF;
    /** The green fill ({@code #A6DE74} low → {@code #54B824} full). */
    private static final int FILL_LOW = 0xFFA6DE74, FILL_FULL = 0xFF54B824;

    /**
     * Must stay in descending order, because tierName takes the first bound that rage reaches.
     */
    private static final float[] TIER_FROM = {0.90f, 0.70f, 0.45f, 0.20f, 0.00f};
    private static final String[] TIER_KEY = {
            "unstoppable", "enraged", "furious", "simmering", "calm"};

    /**
     * -1 marks no previous frame, so the first frame shown never flashes.
     */
    private static float lastRage = -1f;
    /** Flash strength after a rage gain, decaying each frame. */
    private static float pulse;

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        float rage = GammaRageState.localRage();
        // While dormant, lastRage isn't updated, so the next shown frame compares against the last
        // visible value.
        if (rage <= 0.005f) return;          // dormant
        rage = Mth.clamp(rage, 0f, 1f);

        // A gain of more than 0.008 in one frame counts as a spike.
        if (lastRage >= 0 && rage > lastRage + 0.008f) pulse = 1f;   // spike -> flash
        lastRage = rage;
        // Decays 0.05 per rendered frame, so a full flash lasts about 20 frames and its speed
        // follows the frame rate.
        pulse = Math.max(0f, pulse - 0.05f);

        Font font = mc.font;
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();
        int x0 = screenW - EDGE_INSET - WIDTH;
        int x1 = x0 + WIDTH;
        // The bottom sits 50 px below screen centre and the top 80 px above that.
        int bottomY = screenH / 2 + 50;
        int topY = bottomY - HEIGHT;

        // Case + empty well.
        g.fill(x0 - 1, topY - 1, x1 + 1, bottomY + 1, COLOR_BORDER);
        g.fill(x0, topY, x1, bottomY, COLOR_BG);

        // The rising column.
        int fillH = Math.round(HEIGHT * rage);
        // Example: rage 0.5 fills round(80 × 0.5) = 40 px.
        if (fillH > 0) g.fill(x0, bottomY - fillH, x1, bottomY, fillColor(rage));

        // Spike flash — the column washes toward white and the case edge
        // briefly glows green.
        if (pulse > 0.01f) {
            // Flash alpha peaks at 150 of 255.
            int a = (int) (Mth.clamp(pulse, 0f, 1f) * 150);
            if (fillH > 0) g.fill(x0, bottomY - fillH, x1, bottomY, (a << 24) | 0xFFFFFF);
            int frame = (a << 24) | 0x54B824;
            g.fill(x0 - 2, topY - 2, x1 + 2, topY - 1, frame);
            g.fill(x0 - 2, bottomY + 1, x1 + 2, bottomY + 2, frame);
            g.fill(x0 - 2, topY - 1, x0 - 1, bottomY + 1, frame);
            g.fill(x1 + 1, topY - 1, x1 + 2, bottomY + 1, frame);
        }

        // Tier threshold ticks over the case.
        for (float bound : TIER_FROM) {
            // The 0.00 bound would fall on the bottom edge, so it gets no tick.
            if (bound <= 0f) continue;
            int ty = bottomY - Math.round(HEIGHT * bound);
            g.fill(x0, ty, x1, ty + 1, COLOR_TICK);
        }

        int color = fillColor(rage);
        // Label above the gauge.
        Component label = Component.translatable("awakened.gamma.rage");
        g.drawString(font, label, clampTextX(x0 + WIDTH / 2 - font.width(label) / 2,
                font.width(label), screenW), topY - 10, color);
        // Tier name below the gauge.
        Component tier = tierName(rage);
        g.drawString(font, tier, clampTextX(x0 + WIDTH / 2 - font.width(tier) / 2,
                font.width(tier), screenW), bottomY + 4, color);
    }

    /** The fill darkens from light to deep green as rage climbs. */
    private static int fillColor(float rage) {
        // Example: rage 0.5 gives r = (0xA6 + 0x54) / 2 = 0x7D.
        int r = (int) Mth.lerp(rage, 0xA6, 0x54);
        int gr = (int) Mth.lerp(rage, 0xDE, 0xB8);
        int b = (int) Mth.lerp(rage, 0x74, 0x24);
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    /** Highest crossed threshold names the rage tier. */
    private static Component tierName(float rage) {
        for (int i = 0; i < TIER_FROM.length; i++) {
            if (rage >= TIER_FROM[i]) return Component.translatable(
                    "awakened.gamma.tier." + TIER_KEY[i]);
        }
        // Unreachable for rage ≥ 0, since the last bound is 0.00.
        return Component.translatable("awakened.gamma.tier.calm");
    }

    private static int clampTextX(int x, int width, int screenW) {
        // Keeps text 2 px inside both edges; if the text is wider than the screen, the left margin
        // wins.
        return Math.max(2, Math.min(x, screenW - width - 2));
    }
}
