package com.mimevel.awakened.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side haunt screen overlay for the Reaper form. While haunt ticks remain
 * the screen edges pulse with a soul-blue / void vignette that fades in fast and
 * out slow, plus drifting soul wisps.
 *
 * <p>State is the remaining ticks delivered by the server; this class only
 * animates an intensity toward that target (quick rise, slow decay).
 */
public final class ReaperHauntFx {

    /** Full-strength soul blue. */
    private static final int SOUL_BLUE = 0x5FC8E0;
    /** Void black the vignette fades into. */
    private static final int VOID_BLACK = 0x080A10;

    /** Peak vignette alpha at full intensity. */
    private static final float VIGNETTE_PEAK = 0.72f;
    /** Faint whole-screen wash alpha at full intensity. */
    private static final float TINT_PEAK = 0.10f;

    /** Per-tick rise toward the fade-in target (quick kick on). Intensity steps per tick. */
    private static final float RISE = 0.10f;
    /** Per-tick decay toward the fade-out target (slow tail). */
    private static final float FALL = 0.06f;

    /** Number of drifting wisps. */
    private static final int WISPS = 5;
    /** Ticks for one wisp drift loop. */
    private static final int WISP_PERIOD = 70;

    private ReaperHauntFx() {
    }

    /** Subscribes the client tick handler so the overlay can animate. */
    public static void register(IEventBus gameBus) {
        gameBus.addListener(ReaperHauntFx::onClientTick);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        // While paused, neither animTick nor the countdown advances, so the overlay freezes
        // instead of expiring.
        if (Minecraft.getInstance().isPaused()) return;
        animTick++;
        // Counts down locally between server updates; setRemaining overwrites the count whenever a
        // new value arrives.
        if (remainingTicks > 0) remainingTicks--;
        // The target is only 0 or 1. From 0, intensity reaches 1 in 10 ticks (RISE 0.10); from 1,
        // it falls to 0 in about 17 ticks (FALL 0.06).
        float target = remainingTicks > 0 ? 1f : 0f;
        // The min/max clamps land exactly on the target, so intensity never overshoots or
        // oscillates.
        if (intensity < target) {
            intensity = Math.min(target, intensity + RISE);
        } else if (intensity > target) {
            intensity = Math.max(target, intensity - FALL);
        }
    }

    /**
     * Server-set remaining haunt ticks (0 = dormant). Animation {@link #intensity}
     * is driven from this target each client tick, so the caller just delivers the
     * authoritative remaining time.
     */
    private static int remainingTicks;
    private static float intensity;

    private static int animTick;
    private static final float[] WISP_SEED = new float[WISPS];

    static {
        // Seeds sit 14 ticks apart, and 5 × 14 = 70 = WISP_PERIOD, so the wisps are evenly
        // staggered around one loop.
        for (int i = 0; i < WISPS; i++) WISP_SEED[i] = i * 14.0f;
    }

    /** Stores the remaining haunt ticks. */
    public static void setRemaining(int ticks) {
        // A negative input is treated as dormant.
        remainingTicks = Math.max(0, ticks);
    }

    /** Resets the remaining ticks to dormant; the intensity then fades out. */
    public static void clear() {
        // Intensity is left untouched, so the overlay fades out over the FALL rate instead of
        // cutting off.
        remainingTicks = 0;
    }

    /** The HUD element. */
    public static final class Overlay implements LayeredDraw.Layer {

        @Override
        public void render(GuiGraphics g, DeltaTracker deltaTracker) {
            Minecraft mc = Minecraft.getInstance();
            // At zero intensity nothing is drawn, so a dormant overlay costs only this check.
            if (mc.player == null || mc.options.hideGui || intensity <= 0f) {
                return;
            }
            int w = g.guiWidth();
            int h = g.guiHeight();
            // A slow breathing pulse shared by vignette + wisps keeps it alive without flicker.
            float pulse = 0.82f + 0.18f * (float) Math.sin(animTick * 0.18);
            // pulse swings between 0.64 and 1.0, so even at full intensity the effect breathes
            // down to 64%.
            float i = intensity * pulse;

            // Faint whole-screen underworld wash under everything.
            int tintA = alpha(i * TINT_PEAK);
            // Skipped when the wash alpha rounds to 0.
            if (tintA > 0) {
                g.fill(0, 0, w, h, (tintA << 24) | 0x5FC8E0);
            }

            // Vignette: dark void closing in from every edge, with a thin soul-blue lip just
            // inside the dark band so the edge reads as glowing rather than a hard black bar.
            int band = Math.max(40, h / 3); // how deep the edge vignette reaches
            // Both bands are at least 40 px deep so small GUI sizes still show a vignette; a
            // 480x270 GUI gives band 90 and sideBand 120.
            int sideBand = Math.max(40, w / 4);
            int darkEdge = (alpha(i * VIGNETTE_PEAK) << 24) | VOID_BLACK;
            int blueLip = (alpha(i * VIGNETTE_PEAK * 0.45f) << 24) | SOUL_BLUE;
            // Alpha is zero but the RGB is kept, so the gradient fades out through alpha.
            int clearVoid = 0x00000000 | VOID_BLACK;

            // top
            g.fillGradient(0, 0, w, band, darkEdge, clearVoid);
            // bottom
            g.fillGradient(0, h - band, w, h, clearVoid, darkEdge);
            // soul-blue inner glow just below the top band
            g.fillGradient(0, 0, w, band / 2, blueLip, clearVoid);
            // soul-blue glow just above the bottom band
            g.fillGradient(0, h - band / 2, w, h, clearVoid, blueLip);
            // left
            g.fillGradient(0, 0, sideBand, h, darkEdge, clearVoid);
            // right
            g.fillGradient(w - sideBand, 0, w, h, clearVoid, darkEdge);

            // Wisps are drawn last so they sit above the vignette and wash.
            drawWisps(g, w, h, i);
        }

        /** Drifting soft wisps that spiral inward, then fade at the centre. */
        private void drawWisps(GuiGraphics g, int w, int h, float i) {
            int cx = w / 2;
            int cy = h / 2;
            for (int n = 0; n < WISPS; n++) {
                // 0..1 progress, then reset (each wisp drifts inward on its own loop).
                float p = ((animTick + WISP_SEED[n]) % WISP_PERIOD) / (float) WISP_PERIOD;
                // This is the integer part of the same quotient; it steps by one each time p wraps
                // back to 0.
                long cycle = ((long) animTick + (long) WISP_SEED[n]) / WISP_PERIOD;
                // Stable per-cycle angle so a wisp re-enters at a new bearing.
                double ang = cycle * 2.39996 + n * 1.3;
                // Ease-out radius: starts near the edge, settles at centre.
                float ease = 1f - p * p;
                // The radius is capped at 42% of the shorter side so wisps start inside the
                // screen.
                double maxR = Math.min(w, h) * 0.42;
                double r = maxR * ease;
                // Gentle sway perpendicular to the inward path.
                double sway = Math.sin((animTick + WISP_SEED[n]) * 0.07) * 12.0;
                // Adding 1.57 (about π/2) to the angle makes the sway move sideways across the
                // inward path.
                int x = cx + (int) (Math.cos(ang) * r + Math.cos(ang + 1.57) * sway);
                int y = cy + (int) (Math.sin(ang) * r + Math.sin(ang + 1.57) * sway);
                // Fade in over start, fade out at centre.
                float edgeFade = p < 0.15f ? p / 0.15f : (p > 0.85f ? (1f - p) / 0.15f : 1f);
                edgeFade = Mth.clamp(edgeFade, 0f, 1f);
                // Wisps peak at half the current intensity.
                float a = i * edgeFade * 0.5f;
                if (a <= 0.01f) continue;
                // Size grows from 10 at the edge to 36 at the centre as ease falls from 1 to 0.
                int size = (int) (10 + (1f - ease) * 26f); // wisps swell as they near centre
                blob(g, x, y, size, a);
            }
        }

        /** Cheap soft glow: a few concentric filled squares, blue core to faint rim. */
        private void blob(GuiGraphics g, int x, int y, int size, float a) {
            // The outer ring is drawn first, so the smaller inner squares stack on top. Overlap
            // builds a denser core, with per-ring alpha rising from 0.18a to 0.54a.
            for (int ring = 3; ring >= 1; ring--) {
                int s = size * ring / 3;
                float ra = a * (0.18f * (4 - ring));
                int color = (alpha(ra) << 24) | SOUL_BLUE;
                if ((color >>> 24) == 0) continue;
                g.fill(x - s, y - s, x + s, y + s, color);
            }
        }
    }

    private static int alpha(float a) {
        // Input outside 0..1 clamps to 0..255, so over-bright products saturate instead of
        // wrapping into the colour bits.
        return Mth.clamp(Math.round(a * 255f), 0, 255);
    }
}
