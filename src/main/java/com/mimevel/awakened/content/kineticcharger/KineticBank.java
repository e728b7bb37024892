package com.mimevel.awakened.content.kineticcharger;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.progression.MasteryScaling;

import net.minecraft.server.level.ServerPlayer;

/**
 * The KineticBank — a 0–100 resource built by <b>moving</b>. It refills whenever you run/sprint
 * (measured from movement distance, not velocity) and bleeds down when still.
 * <p>
 * It also <b>amplifies Kinetic-Charger output</b>: magnitudes passed through {@link #amplify} or
 * {@link #empowered} grow with the bank, so being in motion makes the abilities stronger. The
 * multiplier is read live from the player's {@link PowerData}.
 */
public final class KineticBank {

    private static final String KEY = "kinetic_bank";
    /** Last-seen {@code player.moveDist}, to measure this tick's actual movement. */
    private static final String MOVE_KEY = "kinetic_move";

    public static final float MAX = 100f;

    /** Hard cap on how much the bank can amplify outgoing output. */
    private static final double MAX_BONUS = 0.60;

    // --- Fill / decay tuning ---
    /** Bank points gained per block of real movement. */
    private static final float GAIN = 12f;
    /** Bank points bled per tick while standing still. */
    private static final float IDLE_DECAY = 0.22f;
    /** Ignore implausible movement spikes (teleports, dash puffs ≫ a sprint-tick). */
    private static final float MAX_STEP = 0.5f;
    private static final float MOVING_EPS = 0.01f;

    private KineticBank() {}

    /** Current bank value, clamped to the legal range (robust to stale/corrupt saves). */
    public static float value(PowerData data) {
        // Values read from data are clamped on every read, so a value outside 0–100 never reaches
        // the scaling.
        return Math.max(0f, Math.min(MAX, data.var(KEY, 0f)));
    }

    public static float fraction(PowerData data) {
        return value(data) / MAX;
    }

    // ---------------------------------------------------------------------
    // Amplification
    // ---------------------------------------------------------------------

    /**
     * Scale a positive output quantity (distance, range, force) by the bank. Pass components only
     * (e.g. horizontal distance), never values you sign-flip later — the bonus is a magnitude boost.
     */
    public static double amplify(ServerPlayer player, double base) {
        // Multiplier runs from 1.0 to 1.6. A half bank (50) gives ×1.30, so a base of 10 becomes
        // 13.
        return base * (1.0 + fraction(PowerService.data(player)) * MAX_BONUS);
    }

    public static float amplify(ServerPlayer player, float base) {
        return (float) amplify(player, (double) base);
    }

    // ---------------------------------------------------------------------
    // Mastery scaling
    // ---------------------------------------------------------------------

    /**
     * Mastery scaling for Kinetic-Charger magnitudes: the mastery {@linkplain MasteryScaling scale}
     * first, then the bank amplification on top.
     */
    public static float empowered(ServerPlayer player, float base) {
        return amplify(player, MasteryScaling.scaled(base, player));
    }

    public static double empowered(ServerPlayer player, double base) {
        return amplify(player, MasteryScaling.scaled(base, player));
    }

    /**
     * Damage-magnitude version: the bank bonus is handed to the mastery damage scaling as an extra
     * bonus instead of being multiplied on afterwards.
     */
    public static float empoweredDamage(ServerPlayer player, float base, String abilityKey) {
        // Same 0–0.6 range as amplify, but passed to scaledDamage as an extra bonus rather than
        // applied as a final multiplier.
        float bankBonus = fraction(PowerService.data(player)) * (float) MAX_BONUS;
        return MasteryScaling.scaledDamage(base, player, abilityKey, bankBonus);
    }

    public static double empoweredDamage(ServerPlayer player, double base, String abilityKey) {
        double bankBonus = fraction(PowerService.data(player)) * MAX_BONUS;
        return MasteryScaling.scaledDamage(base, player, abilityKey, bankBonus);
    }

    // ---------------------------------------------------------------------
    // Passive fill / decay
    // ---------------------------------------------------------------------

    /**
     * Advance the bank by one tick of passive logic. Called from {@link KineticChargerPower} during
     * the passive tick, so it fills regardless of which ability slot is being used.
     *
     * @return {@code true} if the value changed appreciably (caller syncs to client).
     */
    public static boolean tick(ServerPlayer player, PowerData data) {
        float moveDist = player.moveDist;
        // On the first tick the stored key defaults to the current moveDist, so delta is 0 and the
        // bank decays instead of gaining.
        float delta = moveDist - data.var(MOVE_KEY, moveDist);
        data.setVar(MOVE_KEY, moveDist);
        // A negative delta (moveDist reset) or a step over 0.5 blocks in one tick counts as
        // standing still.
        if (delta < 0f || delta > MAX_STEP) delta = 0f; // dash/teleport puff or reset: don't funnel gain

        float before = value(data);
        // A sprint-tick of about 0.28 blocks adds about 3.4 points. Idle decay takes 100 / 0.22 ≈
        // 455 ticks to drain a full bank.
        float next = delta > MOVING_EPS ? before + delta * GAIN : before - IDLE_DECAY;
        next = Math.max(0f, Math.min(MAX, next));
        data.setVar(KEY, next);
        // A value pinned at 0 or 100 reports no change, so it does not trigger a sync.
        return Math.abs(next - before) > 0.05f;
    }
}
