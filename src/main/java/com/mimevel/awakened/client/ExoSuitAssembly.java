package com.mimevel.awakened.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Client-only, per-player 0–1 assembly animation for the exosuit.
 *
 * <p>Uses a CONTINUOUS target-follow: each frame the progress steps toward the
 * synced goal (1 assembling, 0 retracting at different rates) from its CURRENT
 * value, so a synced flip just redirects the motion from wherever it is.
 * Stale entries are pruned from {@link #progress}.
 */
public final class ExoSuitAssembly {

    private ExoSuitAssembly() {
    }

    private static final double ASSEMBLY_SECONDS = 1.25;
    private static final double RECALL_SECONDS = 0.8;
    private static final double STALE_SECONDS = 30.0;

    private static final class Anim {
        float progress;
        double lastClock;
        int mask;
    }

    private static final Map<Integer, Anim> ANIMS = new HashMap<>();
    private static double lastSweep;

    /**
     * 0–1 assembly progress for {@code entityId}, stepping toward the synced goal
     * continuously in render time.
     */
    public static float progress(int entityId, boolean assembling) {
        double now = System.nanoTime() / 1e9;
        float target = assembling ? 1f : 0f;
        Anim a = ANIMS.get(entityId);
        if (a == null) {
            a = new Anim();
            a.progress = target; // never spring from nothing on first observe
            a.lastClock = now;
            ANIMS.put(entityId, a);
            sweep(now);
            return a.progress;
        }
        double dt = now - a.lastClock;
        a.lastClock = now;
        // A zero or negative dt leaves progress unchanged.
        if (dt > 0) {
            if (a.progress < target) {
                // Example: a 0.05 s frame adds 0.04 at 1.25 s, while recall removes 0.0625 per
                // 0.05 s at 0.8 s.
                a.progress = Math.min(target, a.progress + (float) (dt / ASSEMBLY_SECONDS));
            } else if (a.progress > target) {
                a.progress = Math.max(target, a.progress - (float) (dt / RECALL_SECONDS));
            }
        }
        sweep(now);
        return a.progress;
    }

    /**
     * The built mask to render with: while {@code suited} it records and returns
     * {@code liveMask}; otherwise it keeps returning the last recorded mask.
     */
    public static int mask(int entityId, boolean suited, int liveMask) {
        Anim a = ANIMS.get(entityId);
        if (a == null) {
            a = new Anim();
            a.progress = suited ? 1f : 0f;
            // This path neither sweeps nor refreshes lastClock, so an entry touched only by mask()
            // expires 30 s after creation.
            a.lastClock = System.nanoTime() / 1e9;
            ANIMS.put(entityId, a);
        }
        // While unsuited the last recorded mask is kept, so retracting gear keeps the pieces it
        // had.
        if (suited) a.mask = liveMask;
        // Returns 0 for a player never seen suited.
        return a.mask;
    }

    private static void sweep(double now) {
        // Pruning runs at most once every 5 seconds.
        if (now - lastSweep < 5.0) return;
        lastSweep = now;
        Iterator<Map.Entry<Integer, Anim>> it = ANIMS.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue().lastClock > STALE_SECONDS) it.remove();
        }
    }
}
