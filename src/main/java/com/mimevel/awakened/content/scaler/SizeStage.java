package com.mimevel.awakened.content.scaler;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The seven forms of the Scaler. The attribute trades are the whole game: small forms trade
 * damage for speed and fall immunity, large forms trade speed for damage, reach and knockback.
 * Every form other than normal drains stamina per tick and cannot be sustained indefinitely.
 *
 * <p>Dealt damage is applied as a multiplied-total attack damage modifier, so weapons keep their
 * relative weight while total output rides the scale.
 */
public enum SizeStage {
    // key,     scale, dmgDealt, dmgTaken, speed, atkKB, kbResist, kbTaken, drain/t, stepHeight, dist
    SPECK ("speck",  0.10F,  0.10F, 2.00F, 0.60F, -1.0, 0.00, 2.50F, 0.110F, 0.0, 3),
    /**
     * Declaration order is load-bearing. Ordinals are what K_STAGE stores, NORMAL must sit at 3,
     * and shifted/towardNormal step by ordinal. Reordering changes saved stages. The dist column
     * equals |ordinal - 3|.
     */
    MITE  ("mite",   0.25F,  0.30F, 1.60F, 0.85F, -0.75, 0.00, 1.80F, 0.050F, 0.0, 2),
    SMALL ("small",  0.50F,  0.70F, 1.25F, 1.10F, -0.5, 0.00, 1.30F, 0.015F, 0.0, 1),
    /**
     * All values are neutral, so at NORMAL only the scale and reach modifiers can remain, and only
     * while compressed.
     */
    NORMAL("normal", 1.0F,  1.00F, 1.00F, 1.00F,  0.0, 0.00, 1.00F, 0.000F, 0.0, 0),
    BRUTE ("brute",  2.0F,  1.40F, 0.85F, 0.95F,  0.5, 0.30, 1.00F, 0.015F, 0.4, 1),
    TITAN ("titan",  3.0F,  1.90F, 0.75F, 0.85F,  1.0, 0.60, 1.00F, 0.050F, 0.9, 2),
    /**
     * At 20 ticks per second, the 0.110 drain costs SPECK and COLOSSUS 2.2 stamina per second.
     */
    COLOSSUS("colossus", 5.0F, 2.80F, 0.65F, 0.75F, 2.0, 0.95, 1.00F, 0.110F, 1.4, 3);

    /**
     * Cached once so lookups don't copy the array each call.
     */
    private static final SizeStage[] VALUES = values();

    private final String key;
    /** Render/hitbox scale (1.0 = normal). Drives {@code Attributes.SCALE}. */
    private final float scale;
    /** Multiplicative damage the player *deals*. */
    private final float damageDealtMult;
    /** Multiplicative damage the player *takes*. */
    private final float damageTakenMult;
    /** Movement multiplier (attribute, folds into walk/sprint). */
    private final float speedMult;
    /** Bonus to player-dealt knockback strength (can be negative). */
    private final double attackKnockbackBonus;
    /** Additive knockback resistance — keeps large forms unshoved. */
    private final double knockbackResist;
    /** Multiplicative knockback a player *receives*. */
    private final float knockbackTakenMult;
    /** Stamina drained per tick while at this form (0 for sustainable forms). */
    private final float drainPerTick;
    /** Step-up height bonus — how many blocks the body takes in stride. */
    private final double stepHeightBonus;
    /** Distance (in stages) from normal. Gated by Scaler mastery: distance 1 is always available,
     *  distance 2 (MITE/TITAN) needs mastery 6+, distance 3 (SPECK/COLOSSUS) needs 14+. */
    private final int unlockDistance;

    SizeStage(String key, float scale, float damageDealtMult, float damageTakenMult,
            float speedMult, double attackKnockbackBonus, double knockbackResist,
            float knockbackTakenMult, float drainPerTick, double stepHeightBonus,
            int unlockDistance) {
        this.key = key;
        this.scale = scale;
        this.damageDealtMult = damageDealtMult;
        this.damageTakenMult = damageTakenMult;
        this.speedMult = speedMult;
        this.attackKnockbackBonus = attackKnockbackBonus;
        this.knockbackResist = knockbackResist;
        this.knockbackTakenMult = knockbackTakenMult;
        this.drainPerTick = drainPerTick;
        this.stepHeightBonus = stepHeightBonus;
        this.unlockDistance = unlockDistance;
    }

    public float scale() { return scale; }
    public float damageDealtMult() { return damageDealtMult; }
    public float damageTakenMult() { return damageTakenMult; }
    public float speedMult() { return speedMult; }
    public double attackKnockbackBonus() { return attackKnockbackBonus; }
    public double knockbackResist() { return knockbackResist; }
    public float knockbackTakenMult() { return knockbackTakenMult; }
    public float drainPerTick() { return drainPerTick; }
    public double stepHeightBonus() { return stepHeightBonus; }
    public int unlockDistance() { return unlockDistance; }

    public Component displayName() {
        return Component.translatable("awakened.scaler.stage." + key);
    }

    /** Next form in {@code dir} (+1 grow, -1 shrink), clamped to the ends. */
    public SizeStage shifted(int dir) {
        // Clamped at the ends: SPECK.shifted(-1) and COLOSSUS.shifted(+1) return themselves.
        return byOrdinal(ordinal() + dir);
    }

    /** One step back toward {@link #NORMAL} — used for forced collapses. */
    public SizeStage towardNormal() {
        if (this == NORMAL) return this;
        // Steps one ordinal toward 3. COLOSSUS (6) → TITAN (5) and SPECK (0) → MITE (1).
        return VALUES[ordinal() + (ordinal() < NORMAL.ordinal() ? 1 : -1)];
    }

    public static SizeStage byOrdinal(int ordinal) {
        // Out-of-range ordinals resolve to the nearest end rather than throwing.
        return VALUES[Mth.clamp(ordinal, 0, VALUES.length - 1)];
    }

    /** Number of forms. */
    public static int count() { return VALUES.length; }
}
