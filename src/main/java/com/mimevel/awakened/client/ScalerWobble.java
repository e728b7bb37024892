package com.mimevel.awakened.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Client-only "tissue wobbles" feedback on scale changes, applied to every living entity.
 *
 * <p>Watches every living entity's render scale each frame; when {@code getScale()} jumps by
 * a meaningful fraction it kicks a decaying spring pulse. The render event applies the
 * resulting stretch through the entity's pose stack, so it shows for any entity without a
 * dedicated renderer.
 *
 * <p>The jump is measured <em>relative to the scale</em>, so it fires identically on huge
 * and small entities.
 *
 * <p>State is held in an internal map keyed by entity id, observed lazily from the render event.
 */
public final class ScalerWobble {

    private ScalerWobble() {
    }

    /** Triggers a pulse when the scale changes by more than 3% (relative). */
    private static final float TRIGGER_REL_DELTA = 0.03F;
    /** Amplitude added per whole "fraction" of growth (independent of size, capped by MAX_AMPLITUDE). */
    private static final float KICK = 0.22F;
    /** Cap so even a giant surge doesn't balloon the wobble. */
    private static final float MAX_AMPLITUDE = 0.13F;
    /** Exponential decay rate of the spring (per second) — larger = snappier settle. */
    private static final float DAMPING = 5.5F;
    /** Oscillation rate (rad/s) of the stretch — a few quick wibbles. */
    private static final float FREQUENCY = 18.0F;
    /** Amplitude below which the pulse is considered settled and clears to exactly 1 (no residual scale). */
    private static final float MIN_AMPLITUDE = 0.004F;
    /** Entries not observed for this long are dropped to bound the map. */
    private static final long STALE_MS = 10_000L;
    /** Wall-clock ms between stale sweeps. */
    private static final long PRUNE_INTERVAL_MS = 5_000L;

    private static final class Entry {
        float lastScale;
        float amplitude;
        long startMs;
        long seenMs;

        Entry(float scale, long now) {
            this.lastScale = scale;
            this.seenMs = now;
        }
    }

    /**
     * Keyed by entity id. Entries are created on first render and removed only by prune.
     */
    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();
    private static long lastPruneMs;

    public static void register(IEventBus gameBus) {
        gameBus.addListener(ScalerWobble::onRenderLiving);
    }

    private static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        float w = observe(event.getEntity());
        // Uniform "tissue" stretch: scale along all three axes by the wobble factor.
        if (Math.abs(w - 1F) > 0.001F) event.getPoseStack().scale(w, w, w);
    }

    /**
     * Updates the tracked entry for {@code entity} and returns the current wobble factor
     * ({@code 1} when at rest, oscillating around it otherwise).
     */
    public static float observe(LivingEntity entity) {
        long now = Util.getMillis();
        // Cleanup runs inside observe, so stale entries are only removed while some entity is
        // rendering.
        prune(now);
        float scale = entity.getScale();
        Entry e = ENTRIES.get(entity.getId());
        if (e == null) {
            // First sighting: record the baseline, no energy (no phantom pop on load).
            ENTRIES.put(entity.getId(), new Entry(scale, now));
            return 1F;
        }
        e.seenMs = now;
        // Relative change measured against the larger of the two scales, so it stays within [-1, 1].
        float reference = Math.max(scale, e.lastScale);
        // Guards the division when both scales are near zero.
        if (reference > 1.0e-4F) {
            float rel = (scale - e.lastScale) / reference;
            // Below 3%, lastScale is not updated, so slow growth builds up against the old
            // baseline until it crosses the threshold.
            if (Math.abs(rel) > TRIGGER_REL_DELTA) {
                // The kick is added to the current offset, so back-to-back changes stack. Growing
                // from 1.0 to 1.5 gives rel 0.333 and a kick of 0.073; doubling gives 0.11; the
                // clamp holds it within ±0.13.
                e.amplitude = Mth.clamp(value(e, now) + rel * KICK, -MAX_AMPLITUDE, MAX_AMPLITUDE);
                // The clock restarts so decay is measured from the newest kick.
                e.startMs = now;
                e.lastScale = scale;
            }
        }
        return 1F + value(e, now);
    }

    /** Current oscillation offset around 0 for {@code e} at {@code now}; clears a settled pulse. */
    private static float value(Entry e, long now) {
        // A zero or tiny amplitude skips the exp/cos work.
        if (Math.abs(e.amplitude) < MIN_AMPLITUDE) return 0F;
        float t = (now - e.startMs) / 1000F;
        float decay = (float) Math.exp(-DAMPING * t);
        // At the 0.13 cap, the pulse settles once 0.13·e^(−5.5t) < 0.004, at about t ≈ 0.63 s.
        if (Math.abs(e.amplitude) * decay < MIN_AMPLITUDE) {
            e.amplitude = 0F; // settled — exactly rest, no lingering sub-threshold wobble
            return 0F;
        }
        // cos(0) = 1, so the full kick shows on the first frame. 18 rad/s is about 2.9 Hz, giving
        // roughly two wobbles before settling.
        return e.amplitude * decay * Mth.cos(FREQUENCY * t);
    }

    /** Drops tracked state for entities not seen recently, rate-limited in wall time. */
    private static void prune(long now) {
        // Sweeps run at most every 5 s, so an unseen entry can linger up to about 15 s.
        if (now - lastPruneMs < PRUNE_INTERVAL_MS) return;
        lastPruneMs = now;
        Iterator<Entry> it = ENTRIES.values().iterator();
        while (it.hasNext()) {
            // An entity seen again after removal restarts as a first sighting, with no pulse.
            if (now - it.next().seenMs > STALE_MS) it.remove();
        }
    }
}
