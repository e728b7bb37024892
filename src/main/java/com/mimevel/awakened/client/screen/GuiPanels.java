package com.mimevel.awakened.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Small shared drawing helpers for the bespoke screens (colour math, bars, chips, panels). */
public final class GuiPanels {

    private GuiPanels() {
    }

    public static int withAlpha(int rgb, int alpha) {
        // alpha must be 0..255, because any higher bits shift out. withAlpha(0x123456, 0x80) gives
        // 0x80123456.
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    public static float clamp01(float v) {
        return Math.max(0.0F, Math.min(1.0F, v));
    }

    /**
     * Mixes each channel linearly. The input alpha is dropped and the result is always opaque. f =
     * 0.5 from 0x000000 toward 0xFFFFFF gives 128 per channel (127.5 rounded).
     */
    public static int blend(int argb, int target, float f) {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        int tr = (target >> 16) & 0xFF, tg = (target >> 8) & 0xFF, tb = target & 0xFF;
        r = Math.round(r + (tr - r) * f);
        g = Math.round(g + (tg - g) * f);
        b = Math.round(b + (tb - b) * f);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static int lighten(int argb, float f) {
        return blend(argb, 0xFFFFFF, f);
    }

    public static int darken(int argb, float f) {
        return blend(argb, 0, f);
    }

    /**
     * The 1px strokes lie inside the w × h box.
     */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    public static void rightString(GuiGraphics g, Font font, String text, int rightX, int y, int color) {
        g.drawString(font, text, rightX - font.width(text), y, color);
    }

    public static void chip(GuiGraphics g, Font font, int x, int y, int w, int h, String label,
                            int color, boolean strong) {
        g.fill(x, y, x + w, y + h, withAlpha(color, strong ? 0x33 : 0x18));
        outline(g, x, y, w, h, withAlpha(color, strong ? 0xBB : 0x66));
        g.drawCenteredString(font, label, x + w / 2, y + 2, color);
    }

    /** A recessed, glossy horizontal meter: a black-outlined dark track and a filled portion with a
     *  vertical lighten-to-darken gradient, a 1px highlight line and a brighter leading edge. */
    public static void glossyBar(GuiGraphics g, int x, int y, int w, int h, float frac, int fill) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);
        g.fillGradient(x, y, x + w, y + h, 0xFF26262E, 0xFF15151A);

        // frac is clamped, so out-of-range values draw an empty or a full bar. w = 100 at 0.333
        // fills 33px.
        int fw = Math.round(w * clamp01(frac));
        if (fw > 0) {
            g.fillGradient(x, y, x + fw, y + h, lighten(fill, 0.28F), darken(fill, 0.18F));
            g.fill(x, y, x + fw, y + 1, withAlpha(lighten(fill, 0.55F), 0xCC)); // highlight line
            // Needs at least 2px so the glow never replaces the whole fill.
            if (fw >= 2) {
                g.fill(x + fw - 1, y, x + fw, y + h, withAlpha(lighten(fill, 0.6F), 0xAA)); // edge glow
            }
        }
    }

    /** A layered drop-shadow panel: a soft offset shade, a bright theme stroke, a dark vertical
     *  gradient base, a theme-tinted top sheen and lighter corner ticks. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, int theme) {
        // soft drop shadow (offset, low alpha)
        g.fill(x + 4, y + 5, x + w + 4, y + h + 5, 0x66000000);
        // bright theme stroke
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, withAlpha(theme, 0xFF));
        // deep vertical gradient base
        g.fillGradient(x, y, x + w, y + h, 0xF016161C, 0xF00B0B0F);
        // theme-tinted sheen along the top
        g.fillGradient(x, y, x + w, y + 3, withAlpha(theme, 0xF0), withAlpha(theme, 0x44));
        // corner ticks in the theme's lighter tone
        int tick = withAlpha(lighten(theme, 0.4F), 0xFF);
        // Ticks mark only the two top corners.
        g.fill(x, y, x + 6, y + 1, tick);
        g.fill(x, y, x + 1, y + 6, tick);
        g.fill(x + w - 6, y, x + w, y + 1, tick);
        g.fill(x + w - 1, y, x + w, y + 6, tick);
    }
}
