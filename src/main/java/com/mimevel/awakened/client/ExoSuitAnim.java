package com.mimevel.awakened.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Client-only, per-player smoothing for the exosuit emitters: thrusters, barrage,
 * hand-cannon and visor each ease open and closed independently, driven by the
 * synced {@code ExoVisual} booleans so every viewer animates the same way.
 *
 * <p>A phase runs 0→1 while opening; closing from fully open continues 1→2 and
 * then wraps back to 0. Stale entries are pruned from {@link #update}.
 */
public final class ExoSuitAnim {

    private ExoSuitAnim() {
    }

    /** Open duration per emitter, in seconds. */
    private static final double THR_OPEN = 0.30, BAR_OPEN = 0.45, HAND_OPEN = 0.28, HELMET_OPEN = 0.30;
    /** Close duration per emitter, in seconds. */
    private static final double THR_CLOSE = 0.40, BAR_CLOSE = 0.45, HAND_CLOSE = 0.32, HELMET_CLOSE = 0.40;

    private static final double STALE_SECONDS = 30.0;

    private static final class Anim {
        float thruster, barrage, handCannon, visor;
        double lastClock;
    }

    /**
     * Not synchronized, so every call must come from one thread.
     */
    private static final Map<Integer, Anim> ANIMS = new HashMap<>();
    private static double lastSweep;

    /** The four independent emitter phases for one player this frame. */
    public record Phase(float thruster, float barrage, float handCannon, float visor) {
    }

    /**
     * Drive one player's per-emitter phases for this frame from their synced
     * {@code ExoVisual} booleans, easing each toward its goal independently.
     * A newly seen player starts settled at 1 or 0.
     */
    public static Phase update(int entityId, boolean thrustersOpen, boolean barrageOpen, boolean handOpen,
            boolean visorOpen) {
        // Monotonic clock converted to seconds, so dt is unaffected by wall-clock changes.
        double now = System.nanoTime() / 1e9;
        Anim a = ANIMS.get(entityId);
        if (a == null) {
            a = new Anim();
            a.thruster = thrustersOpen ? 1f : 0f;
            a.barrage = barrageOpen ? 1f : 0f;
            a.handCannon = handOpen ? 1f : 0f;
            a.visor = visorOpen ? 1f : 0f;
            a.lastClock = now;
            ANIMS.put(entityId, a);
            sweep(now);
            return new Phase(a.thruster, a.barrage, a.handCannon, a.visor);
        }
        double dt = now - a.lastClock;
        a.lastClock = now;
        // A zero or negative dt leaves all phases unchanged.
        if (dt > 0) {
            a.thruster = advance(a.thruster, thrustersOpen, dt, THR_OPEN, THR_CLOSE);
            a.barrage = advance(a.barrage, barrageOpen, dt, BAR_OPEN, BAR_CLOSE);
            a.handCannon = advance(a.handCannon, handOpen, dt, HAND_OPEN, HAND_CLOSE);
            a.visor = advance(a.visor, visorOpen, dt, HELMET_OPEN, HELMET_CLOSE);
        }
        sweep(now);
        return new Phase(a.thruster, a.barrage, a.handCannon, a.visor);
    }

    /**
     * Step a phase toward its goal: opening takes openS seconds from 0 to 1;
     * closing from fully open takes closeS seconds from 1 to 2 and then wraps to 0.
     * A reversal mid-flight retraces from the current value rather than snapping.
     */
    private static float advance(float cur, boolean goalOpen, double dt, double openS, double closeS) {
        if (goalOpen) {
            if (cur <= 1f) {
                // Example: at THR_OPEN 0.30 s, a 0.016 s frame adds about 0.053, so about 19
                // frames to fully open.
                return Math.min(1f, cur + (float) (dt / openS));
            }
            // Above 1 means it was closing past open; reopening retraces back down to 1 instead of
            // jumping.
            return Math.max(1f, cur - (float) (dt / openS));
        }
        if (cur >= 1f) {
            float nt = cur + (float) (dt / closeS);
            // Reaching 2 wraps to the closed rest value 0.
            return nt >= 2f ? 0f : nt;
        }
        // Below 1 means it was still opening, so closing unwinds back toward 0.
        return Math.max(0f, cur - (float) (dt / closeS));
    }

    private static void sweep(double now) {
        // Pruning runs at most once every 5 seconds.
        if (now - lastSweep < 5.0) return;
        lastSweep = now;
        Iterator<Map.Entry<Integer, Anim>> it = ANIMS.entrySet().iterator();
        while (it.hasNext()) {
            // Entries not updated for 30 s are dropped; a returning player starts settled again.
            if (now - it.next().getValue().lastClock > STALE_SECONDS) it.remove();
        }
    }
}
