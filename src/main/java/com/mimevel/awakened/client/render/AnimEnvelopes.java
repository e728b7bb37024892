package com.mimevel.awakened.client.render;

import net.minecraft.util.Mth;

/**
 * Pure, stateless easing/envelope math. Every envelope maps a timeline fraction {@code p} in
 * {@code [0..1]} (on the same axis as {@link Phases}) to a curve value that callers scale their
 * pose values by.
 *
 *  - {@link #antic}: anticipation — rises during the raise, holds, then eases to zero at the hit.
 *  - {@link #strike}: {@code 0 -> 1 -> hold -> 0} — closes into the hit, holds full extension,
 *    then drifts back to rest.
 *  - {@link #jolt}: an impulse at the hit that decays over {@code joltTicks}.
 *  - {@link #channel}: eases in during the raise and releases over the final 15% of the timeline.
 *  - {@link #tremor}: a sine twitch gated to the hold between the raise and the snap.
 */
public final class AnimEnvelopes {
    private AnimEnvelopes() {}

    /** The phase boundaries as fractions of the total timeline. */
    public record Phases(float raiseEnd, float snapStart, float hitFrac, float followEnd, int totalTicks) {
        /** Derive the phase fractions from the windup/recover split. */
        public static Phases of(int windupTicks, int recoverTicks) {
            // total must be positive, since every fraction below divides by it.
            int total = windupTicks + recoverTicks;
            // Anticipation: the small recoil at the END of the windup (just before release).
            int snap = Mth.clamp(windupTicks / 5, 2, 4);
            // On a 6-tick windup, 2.7 rounds to 3 and clamps up to 4. The next check cuts it to 2,
            // so two hold ticks remain before the snap.
            int raise = Mth.clamp(Math.round(windupTicks * 0.45F), 4, 12); // committed rise; rest is the hold
            // Leave the hold room before the snap even on short windups.
            if (raise + snap > windupTicks - 2) raise = Math.max(2, windupTicks - snap - 2);
            int follow = Mth.clamp(Math.round(recoverTicks * 0.4F), 3, 12); // overshoot/settle
            // The strike peaks and the jolt fires exactly at the end of the windup.
            float hit = windupTicks / (float) total; // the timing-contract anchor
            return new Phases(
                    raise / (float) total, (windupTicks - snap) / (float) total,
                    hit, (windupTicks + follow) / (float) total, total);
        }
    }

    /** Smoothstep ease, clamped: 0→0, 0.5→0.5, 1→1. */
    public static float smooth(float t) {
        t = Mth.clamp(t, 0f, 1f);
        // Slope is zero at both ends, so envelopes built on it start and stop without a jump in
        // speed.
        return t * t * (3f - 2f * t);
    }

    /** Cubic ease-out: fast off the line, settling into the held pose. Clamped to [0, 1]. */
    public static float easeOutCubic(float t) {
        t = Mth.clamp(t, 0f, 1f);
        float u = 1f - t;
        return 1f - u * u * u;
    }

    /** Quadratic ease-in: starts slow and ACCELERATES. Clamped to [0, 1]. */
    public static float easeInQuad(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t;
    }

    /**
     * Anticipation scale: eases out from 0 to 1 by {@code raiseEnd}, holds at 1 until
     * {@code snapStart}, then eases in back to 0 by {@code hitFrac}. Returns 0 thereafter.
     */
    public static float antic(Phases ph, float p) {
        // For Phases built by of(), raise and snap are each at least 2 ticks, so neither divisor
        // here nor in strike is zero.
        if (p < ph.raiseEnd()) return easeOutCubic(p / ph.raiseEnd()); // gather rises 0 -> 1
        if (p < ph.snapStart()) return 1f;                              // gather holds high
        if (p < ph.hitFrac())                                           // snap back, ease-in to 0
            return 1f - easeInQuad((p - ph.snapStart()) / (ph.hitFrac() - ph.snapStart()));
        return 0f;                                                      // AT impact: fully gone
    }

    /**
     * Strike progress: 0 until {@code snapStart}, eases in to 1 by {@code hitFrac}, holds full
     * extension until {@code followEnd}, then eases back to 0 by the end of the timeline.
     */
    public static float strike(Phases ph, float p) {
        if (p < ph.snapStart()) return 0f;                          // STILL GATHERING: nothing out yet
        if (p < ph.hitFrac())                                       // close into the impact
            return easeInQuad((p - ph.snapStart()) / (ph.hitFrac() - ph.snapStart()));
        if (p < ph.followEnd()) return 1f;                          // held full extension
        // The max guards followEnd of 1, where the drift would divide by zero.
        return 1f - smooth((p - ph.followEnd()) / Math.max(0.0001f, 1f - ph.followEnd())); // drift to rest
    }

    /**
     * The connection impulse: 1 at {@code hitFrac}, decaying quadratically to 0 over
     * {@code joltTicks} of the timeline. Zero before impact and afterward.
     */
    public static float jolt(Phases ph, float p, int joltTicks) {
        if (p < ph.hitFrac()) return 0f;
        // Convert the post-impact distance to timeline ticks via the phase length, then to a 0..1
        // envelope over the short jolt-decay window.
        float t = (p - ph.hitFrac()) * ph.totalTicks() / Math.max(1, joltTicks);
        // With total 30, p 0.1 past the hit is 3 ticks. With joltTicks 6 that gives t 0.5 and a
        // value of 0.25. A joltTicks of 0 or less counts as 1.
        if (t >= 1f) return 0f;
        float u = 1f - t;
        return u * u; // squared decay: steep early drop, long soft tail
    }

    /**
     * Channel envelope: eases in by {@code raiseEnd} and releases over the final 15% of the
     * timeline.
     */
    public static float channel(Phases ph, float p) {
        // Reaches 1 at raiseEnd and stays there.
        float in = smooth(p / Math.max(0.0001f, ph.raiseEnd()));
        // smooth clamps, so out is 1 until p 0.85. At p 0.925 it gives 0.5.
        float out = 1f - smooth((p - 0.85f) / 0.15f);
        return in * out;
    }

    /**
     * Anticipation tremor: a sine twitch that gates in after {@code raiseEnd} and out around
     * {@code snapStart}. Returns a small signed offset scaled by {@code amplitude}.
     */
    public static float tremor(Phases ph, float p, float age, float amplitude) {
        // Ramps in over 0.04 of the timeline after raiseEnd, and out over 0.02 starting at
        // snapStart.
        float gateIn = smooth((p - ph.raiseEnd()) / 0.04f);
        float gateOut = 1f - smooth((p - ph.snapStart()) / 0.02f);
        float gate = Mth.clamp(gateIn * gateOut, 0f, 1f);
        // Period is about 3.3 ticks of age, and the result stays within ±amplitude.
        return Mth.sin(age * 1.9f) * amplitude * gate;
    }
}
