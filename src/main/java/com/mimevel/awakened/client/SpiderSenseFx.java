package com.mimevel.awakened.client;

import com.mojang.math.Axis;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Spider-Sense, the client half. {@link #trigger} starts a short-lived screen-edge
 * warning drawn with flat {@link GuiGraphics} fills:
 * <ul>
 *   <li>without a direction: an even wash along all four screen edges,</li>
 *   <li>with a direction: the edges facing the bearing glow brighter, with a stronger
 *       flare on the dominant edge,</li>
 *   <li>at mastery level 5 and up: the edge colour depends on the threat kind
 *       (orange projectile, green creeper, red otherwise),</li>
 *   <li>at mastery level 8 and up: web strands at the bearing's screen edge,</li>
 *   <li>at mastery level 10 and up: an arrow marker at the bearing's screen edge.</li>
 * </ul>
 * plus a short chime whose pitch and volume climb with the intensity. {@link Overlay}
 * is the {@link LayeredDraw.Layer} that draws it.
 */
public final class SpiderSenseFx {
    private SpiderSenseFx() {}

    private static final int DURATION = 12;        // ticks (~0.6s)
    private static final float EDGE_PEAK = 0.42f;  // max edge alpha at full intensity
    private static final long MIN_TING_GAP_MS = 180L; // minimum gap between chimes

    // Edge colour per threat kind (mastery level 5+).
    private static final int MOB_RGB        = 0xD2333A; // mob/default  red
    private static final int PROJ_RGB       = 0xE8A020; // projectile   orange
    private static final int CREP_RGB       = 0x5ACA35; // creeper      green
    private static final int COLOR_LEVEL    = 5;  // threat-kind colours
    private static final int STRAND_LEVEL   = 8;  // web-strand overlay
    private static final int ARROW_LEVEL    = 10; // directional arrow

    private static int totalTicks;
    private static int ticksLeft;
    private static int bearingDeg;
    private static float intensity;
    private static boolean directional;
    private static long lastTingMs;

    // Last-fired threat context.
    private static int kind;        // threat kind (2 projectile, 3 creeper, otherwise mob)
    private static int masteryLevel;
    private static int edgeRgb = MOB_RGB;

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SpiderSenseFx::onClientTick);
    }

    /** Starts (or restarts) a sense pulse: an edge wash, weighted toward the bearing when
     *  {@code isDirectional}. {@code threatKind} and {@code mastery} pick the edge colour and
     *  which extra overlays are drawn. Does nothing when Spider-Sense is disabled in the config. */
    public static void trigger(int bearing, float threatIntensity, boolean isDirectional, int threatKind, int mastery) {
        if (!ClientConfig.SPIDER_SENSE.get()) return;
        bearingDeg = bearing;
        // The clamp bounds the chime pitch to 1.4–1.9, the volume to 0.35–0.6, and edge alpha to
        // EDGE_PEAK.
        intensity = Mth.clamp(threatIntensity, 0f, 1f);
        directional = isDirectional;
        kind = threatKind;
        masteryLevel = mastery;
        // Below COLOR_LEVEL the edge is always red, whatever the threat kind.
        edgeRgb = mastery >= COLOR_LEVEL ? switch (threatKind) {
            case 2 -> PROJ_RGB;            // projectile
            case 3 -> CREP_RGB;            // creeper
            default -> MOB_RGB;
        } : MOB_RGB;
        // A retrigger restarts the full duration. totalTicks is kept as the divisor for
        // fraction().
        ticksLeft = totalTicks = DURATION;

        // Note-block chime, rate-limited so rapid triggers don't stack sounds.
        Minecraft mc = Minecraft.getInstance();
        // The rate limit uses wall-clock time. lastTingMs starts at 0, so the first chime with a
        // player present always plays.
        long now = System.currentTimeMillis();
        if (mc.player != null && now - lastTingMs >= MIN_TING_GAP_MS) {
            lastTingMs = now;
            float pitch = 1.4f + intensity * 0.5f;   // climbs with urgency
            float vol = 0.35f + intensity * 0.25f;
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_CHIME.value(), pitch, vol));
        }
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        // The countdown freezes while paused, so the pulse does not run out behind a pause screen.
        if (ticksLeft > 0 && !Minecraft.getInstance().isPaused()) ticksLeft--;
    }

    /** Remaining fraction of the pulse at {@code partialTick}, from 1 down to 0. */
    private static float fraction(float partialTick) {
        // The totalTicks check avoids division by zero before the first trigger.
        if (ticksLeft <= 0 || totalTicks <= 0) return 0f;
        // Subtracting partialTick smooths the fade between ticks. For example, 12 left at pt 0.5
        // gives 11.5 / 12 ≈ 0.96.
        return Mth.clamp((ticksLeft - partialTick) / totalTicks, 0f, 1f);
    }

    /** Per-frame edge render (registered as a {@link LayeredDraw.Layer}). */
    public static final class Overlay implements LayeredDraw.Layer {
        @Override
        public void render(GuiGraphics g, DeltaTracker deltaTracker) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || ticksLeft <= 0) return;
            float pt = deltaTracker.getGameTimeDeltaPartialTick(false);
            float frac = fraction(pt);
            if (frac <= 0f) return;

            int w = g.guiWidth(), h = g.guiHeight();
            // For example, frac 0.25 gives pulse 0.5.
            float pulse = frac > 0.5f ? 1f : frac * 2f;   // full for the first half, then fades out
            float strength = intensity * pulse;
            // At full intensity the peak alpha is 0.42.
            float peak = strength * EDGE_PEAK;

            // For example, a 240 px short side gives band 48. The result always stays within
            // 28–56.
            int band = Mth.clamp(Math.min(w, h) / 5, 28, 56);
            if (!directional) {
                // Even wash on all four edges, no bearing.
                hBand(g, 0, 0, band, h, false, peak);
                hBand(g, w - band, 0, band, h, true, peak);
                // Top gradient: opaque at the screen edge, fading downward. The bottom gradient is
                // reversed.
                g.fillGradient(0, 0, w, band, color(peak), color(0));
                g.fillGradient(0, h - band, w, h, color(0), color(peak));
                return;
            }

            float rad = (float) Math.toRadians(bearingDeg);
            // Bearing 0 is ahead (top) and 90 is right. Opposite edges are never both nonzero. For
            // example, 45° gives wR = wT ≈ 0.71.
            float wL = Math.max(0f, -Mth.sin(rad));   // threat to the left
            float wR = Math.max(0f, Mth.sin(rad));    // threat to the right
            float wT = Math.max(0f, Mth.cos(rad));    // threat ahead (top)
            float wB = Math.max(0f, -Mth.cos(rad));   // threat behind (bottom)
            // With the baseline, the strongest edge alpha is at most (0.18 + 1) × 0.42 ≈ 0.50.
            float bl = 0.18f;                         // baseline so all edges glow a little

            hBand(g, 0, 0, band, h, false, (bl + wL) * peak);
            hBand(g, w - band, 0, band, h, true, (bl + wR) * peak);
            g.fillGradient(0, 0, w, band, color((bl + wT) * peak), color(0));
            g.fillGradient(0, h - band, w, h, color(0), color((bl + wB) * peak));

            // Stronger flare on the dominant edge.
            float maxW = Math.max(Math.max(wL, wR), Math.max(wT, wB));
            if (maxW > 0.35f) {
                float flareA = Math.min(peak * 1.5f, 0.75f);
                int fb = band * 2 / 3;
                // On a tie the first edge in the order left, right, top, bottom takes the flare.
                // The side flare spans the middle half of the height, top and bottom the middle
                // third of the width.
                if (wL >= maxW)      hBand(g, 0, h / 4, fb, h / 2, false, flareA);
                else if (wR >= maxW) hBand(g, w - fb, h / 4, fb, h / 2, true, flareA);
                else if (wT >= maxW) g.fillGradient(w / 2 - w / 6, 0, w / 2 + w / 6, fb, color(flareA), color(0));
                else                 g.fillGradient(w / 2 - w / 6, h - fb, w / 2 + w / 6, h, color(0), color(flareA));
            }

            if (masteryLevel >= STRAND_LEVEL) drawStrands(g, w, h, rad, strength);
            if (masteryLevel >= ARROW_LEVEL) drawArrow(g, w, h, rad, strength);
        }

        // Vertical edge band made of up to 8 slices whose alpha falls off away from the screen edge.
        private static void hBand(GuiGraphics g, int x, int y, int width, int height, boolean fromRight, float a) {
            if (a <= 0f) return;
            // Capping at width keeps every slice at least 1 px wide.
            int slices = Math.min(8, width);
            for (int i = 0; i < slices; i++) {
                // t is 1 at the screen edge for both sides and shrinks inward. With 8 slices the
                // innermost gets a × (1/8)², 1/64 of a.
                float t = fromRight ? (float) (i + 1) / slices : 1f - (float) i / slices;
                float sa = a * t * t;
                int ia = Mth.clamp(Math.round(sa * 255f), 0, 255);
                if (ia <= 0) continue;
                int x1 = x + (width * i) / slices, x2 = x + (width * (i + 1)) / slices;
                // The edge colours carry no alpha byte, so OR-ing in the shifted alpha forms ARGB.
                g.fill(x1, y, x2, y + height, (ia << 24) | edgeRgb);
            }
        }

        private static int color(float a) {
            // color(0) is fully transparent, the faded end of each gradient.
            return (Mth.clamp(Math.round(a * 255f), 0, 255) << 24) | edgeRgb;
        }

        /** Web strands: three parallel strands starting at the point where the bearing
         *  direction meets the screen edge, each reaching a quarter of the smaller screen
         *  dimension back toward the centre. Drawn with flat rect lines. */
        private static void drawStrands(GuiGraphics g, int w, int h, float rad, float strength) {
            float cx = w / 2f, cy = h / 2f;
            float dx = Mth.sin(rad), dy = -Mth.cos(rad);   // unit vector toward the bearing (top = ahead)
            // Extend the vector from centre until it hits the screen edge.
            float tx = Math.abs(dx) > 1e-4f ? (dx > 0 ? (w - cx) / dx : (-cx) / dx) : Float.MAX_VALUE;
            float ty = Math.abs(dy) > 1e-4f ? (dy > 0 ? (h - cy) / dy : (-cy) / dy) : Float.MAX_VALUE;
            // tx and ty are the distances to the vertical and horizontal edges, and the smaller is
            // hit first. A near-zero component maps to MAX_VALUE, so that axis never limits. For
            // example, w 400, h 240, bearing 90 gives (400, 120).
            float t = Math.min(tx, ty);
            float ex = Mth.clamp(cx + t * dx, 0f, w), ey = Mth.clamp(cy + t * dy, 0f, h);
            // Perpendicular for a small fan of three parallel rect-line strands.
            float px = -dy, py = dx;
            // Inner end of the strands, pointing back toward the centre.
            float reach = Math.min(w, h) * 0.25f;
            // The strands start 24 px apart along the perpendicular (-dy, dx) and all meet at this
            // one inner point. For example, a 240 px short side gives reach 60.
            float vx = ex - dx * reach, vy = ey - dy * reach;
            // Strand alpha is capped at 0.55, the arrow's at 0.82.
            int strandColor = color(Math.min(strength * 0.5f, 0.55f));
            float spread = 24f;
            for (int s = -1; s <= 1; s++) {
                drawLine(g, ex + px * spread * s, ey + py * spread * s, vx, vy, strandColor);
            }
        }

        /** Directional arrow: a filled triangle at the point where the bearing direction meets
         *  the screen edge, rotated by the bearing and drawn as one flat fill per scanline. */
        private static void drawArrow(GuiGraphics g, int w, int h, float rad, float strength) {
            float cx = w / 2f, cy = h / 2f;
            float dx = Mth.sin(rad), dy = -Mth.cos(rad);   // forward (top = ahead)
            float tx = Math.abs(dx) > 1e-4f ? (dx > 0 ? (w - cx) / dx : (-cx) / dx) : Float.MAX_VALUE;
            float ty = Math.abs(dy) > 1e-4f ? (dy > 0 ? (h - cy) / dy : (-cy) / dy) : Float.MAX_VALUE;
            float t = Math.min(tx, ty);
            float ex = Mth.clamp(cx + t * dx, 0f, w), ey = Mth.clamp(cy + t * dy, 0f, h);
            int arrowColor = color(Math.min(strength * 0.9f, 0.82f));
            int arrowH = 14, arrowW = 10;
            g.pose().pushPose();
            g.pose().translate(ex, ey, 0f);
            g.pose().mulPose(Axis.ZP.rotationDegrees(bearingDeg));
            for (int i = 0; i < arrowH; i++) {
                // half runs from 10 at row 0 down to 1 at row 13: a triangle 20 px wide and 14
                // tall.
                int half = arrowW - (arrowW * i) / arrowH;   // wide at the base, taper to a point
                if (half <= 0) continue;
                g.fill(-half, i, half, i + 1, arrowColor);
            }
            g.pose().popPose();
        }

        /** 2px-thick screen-space line from {@code (x1,y1)} to {@code (x2,y2)}, drawn as a
         *  rotated rect. Segments shorter than 1px are skipped. */
        private static void drawLine(GuiGraphics g, float x1, float y1, float x2, float y2, int color) {
            float lx = x2 - x1, ly = y2 - y1;
            float len = (float) Math.sqrt(lx * lx + ly * ly);
            if (len < 1f) return;
            float angle = (float) Math.atan2(ly, lx);
            g.pose().pushPose();
            g.pose().translate(x1, y1, 0f);
            g.pose().mulPose(Axis.ZP.rotationDegrees((float) Math.toDegrees(angle)));
            g.fill(0, -1, Math.round(len), 1, color);   // 2px rect centred on the rotated axis
            g.pose().popPose();
        }
    }
}
