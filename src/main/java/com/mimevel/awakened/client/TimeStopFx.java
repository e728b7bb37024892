package com.mimevel.awakened.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Client-only time-stop screen treatment: an amber haze over the whole screen,
 *  deepest at the top and bottom edges, faded in and out while active. */
public final class TimeStopFx {

    /** Warm parchment-amber. */
    private static final int COLOR = 0xE8D6A0;

    /**
     * Alpha fractions at full intensity. At intensity 1 the tint is round(0.16 × 255) = 41 and the
     * vignette edge is round(0.5 × 255) = 128.
     */
    private static final float TINT_PEAK = 0.16f;
    private static final float VIGNETTE_PEAK = 0.5f;

    private static final float RISE = 0.15f;   // ~7 ticks to full strength
    /**
     * At 0.10 per tick, a full haze takes 10 ticks to clear.
     */
    private static final float FALL = 0.10f;

    private static boolean active;

    /**
     * Kept within 0..1: the clamps in onClientTick stop it from overshooting the target.
     */
    private static float intensity;

    private TimeStopFx() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(TimeStopFx::onClientTick);
    }

    /** Turns the effect on or off; the intensity eases toward the new state each tick. */
    public static void setActive(boolean on) { active = on; }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Hold the haze exactly where it is while the game is paused.
        if (mc.isPaused()) return;

        float target = active ? 1f : 0f;
        if (intensity < target) {
            // Math.min stops on the target. The seventh step would reach 1.05 and is held at 1.
            intensity = Math.min(target, intensity + RISE);
        } else if (intensity > target) {
            intensity = Math.max(target, intensity - FALL);
        }
    }

    /** HUD layer drawing the full-screen tint and the top/bottom vignette. */
    public static final class Overlay implements LayeredDraw.Layer {

        @Override
        public void render(GuiGraphics g, DeltaTracker deltaTracker) {
            Minecraft mc = Minecraft.getInstance();
            // Hidden GUI (F1) hides the haze too.
            if (mc.player == null || mc.options.hideGui || intensity <= 0f) return;

            int w = g.guiWidth();
            int h = g.guiHeight();

            int tintA = alpha(intensity * TINT_PEAK);
            if (tintA > 0) g.fill(0, 0, w, h, (tintA << 24) | COLOR);

            int edge = (alpha(intensity * VIGNETTE_PEAK) << 24) | COLOR;
            int clear = COLOR; // same hue, zero alpha: the gradient fades rather than bands
            // A quarter of the screen height, but never under 24 px. For example, h = 240 gives 60
            // and h = 80 gives 24.
            int band = Math.max(24, h / 4);

            g.fillGradient(0, 0, w, band, edge, clear);
            // The colours are reversed from the top band, so both vignettes are opaque at the
            // screen edge and clear toward the middle.
            g.fillGradient(0, h - band, w, h, clear, edge);
        }

        private static int alpha(float a) {
            // The result is shifted into the top byte. Clamping keeps it within 0..255 so it
            // cannot spill past the alpha channel.
            return Mth.clamp(Math.round(a * 255f), 0, 255);
        }

    }

}
