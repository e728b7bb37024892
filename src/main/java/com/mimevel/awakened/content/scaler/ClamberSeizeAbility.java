package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Scaler ability whose effect depends on the current size stage: a
 * <b>Small</b> scaler clambers onto a much taller creature it aims at, while a
 * <b>Brute</b>-or-larger scaler seizes a much smaller one. Stages in between
 * cannot use it.
 *
 * <ul>
 *   <li><b>Clamber</b> (Small stage) - latches onto a living target at least
 *       {@link #CLAMBER_MIN_HEIGHT_RATIO} times the player's height.</li>
 *   <li><b>Seize</b> (Brute+ stage) - grabs a living target at most
 *       {@link #SEIZE_MAX_HEIGHT_RATIO} of the player's height
 *       (see {@link SeizeControl}). Activating again while seizing drops it.</li>
 *   <li><b>Throw</b> - secondary action 4 while seizing throws the victim for
 *       {@link #THROW_COST} stamina.</li>
 * </ul>
 */
public final class ClamberSeizeAbility extends Ability {

    public static final String ID = "clamber_seize";

    private static final int  UNLOCK               = 13;
    private static final float CLAMBER_COST        = 8f;
    private static final float SEIZE_COST          = 5f;
    private static final float THROW_COST          = 7.5f;
    /** How far the clamber search looks for something to latch onto. */
    private static final double CLAMBER_RANGE      = 10.0;
    private static final double SEIZE_RANGE        = 9.0;
    /** Half-angle of the cone around the sight line in which targets are picked. */
    private static final double AIM_CONE_DEG       = 12.0;
    /** A clamber target must be taller than this many times the player's height. */
    private static final double CLAMBER_MIN_HEIGHT_RATIO = 1.5;
    /** A seize target must be shorter than this fraction of the player's height. */
    private static final double SEIZE_MAX_HEIGHT_RATIO   = 0.60;

    public ClamberSeizeAbility() {
        super(ID, 8f, UNLOCK);
    }

    @Override
    protected boolean cancelsOnDimensionChange() { return true; }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    /**
     * Mirrors the stage branching in activate, so the cost charged matches the branch taken. Keep
     * the two in step when stage thresholds change.
     */
    @Override
    public float staminaCost(ServerPlayer player) {
        if (SeizeControl.isSeizing(player)) return 0f; // releasing is free
        float scale = Scaling.stage(PowerService.data(player)).scale();
        if (scale <= SizeStage.SMALL.scale()) return CLAMBER_COST;
        if (scale >= SizeStage.BRUTE.scale()) return SEIZE_COST;
        return 0f; // stages between Small and Brute cannot use this ability
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // The drop check comes before any stage test, so a seizing player can always let go, even
        // after changing stage. staminaCost returns 0 in the same case.
        if (SeizeControl.isSeizing(player)) { // drop it
            SeizeControl.drop(player);
            return true;
        }
        if (SeizeControl.isClambering(player)) { // already clambering
            return fail(player, "awakened.scaler.clamber_busy");
        }
        // These are scale comparisons, not stage identity: anything at or below Small clambers and
        // anything at or above Brute seizes.
        float scale = Scaling.stage(PowerService.data(player)).scale();
        if (scale <= SizeStage.SMALL.scale()) return tryClamber(player);
        if (scale >= SizeStage.BRUTE.scale()) return trySeize(player);
        return fail(player, "awakened.scaler.commit_violent");
    }

    private boolean tryClamber(ServerPlayer player) {
        // Soft cone around the sight line; only much taller creatures qualify.
        AimUtil.SoftPick pick = AimUtil.aimedLivingSoftPick(player, CLAMBER_RANGE, AIM_CONE_DEG,
                e -> e.getBbHeight() > player.getBbHeight() * CLAMBER_MIN_HEIGHT_RATIO);
        // rejected means a creature was in the cone but failed the height filter. It gets its own
        // message, apart from an empty cone.
        if (!pick.found()) {
            return fail(player, pick.rejected()
                    ? "awakened.scaler.clamber_too_small" : "awakened.scaler.clamber_no_target");
        }
        SeizeControl.beginClamber(player, pick.target());
        return true;
    }

    /**
     * For a player 4.0 blocks tall, victims must be under 2.4 blocks (4.0 × 0.60).
     */
    private boolean trySeize(ServerPlayer player) {
        // Same soft cone; only much smaller creatures qualify.
        AimUtil.SoftPick pick = AimUtil.aimedLivingSoftPick(player, SEIZE_RANGE, AIM_CONE_DEG,
                e -> e.getBbHeight() < player.getBbHeight() * SEIZE_MAX_HEIGHT_RATIO);
        if (!pick.found()) {
            return fail(player, pick.rejected()
                    ? "awakened.scaler.seize_too_big" : "awakened.scaler.seize_no_target");
        }
        LivingEntity victim = pick.target();
        // These checks run after the height filter, so a boss or an already-held victim gets its
        // own message rather than "no target".
        if (RayEffects.isBoss(victim)) return fail(player, "awakened.scaler.boss_immune");
        if (SeizeControl.isSeizedVictim(victim)) return fail(player, "awakened.scaler.seize_taken");
        SeizeControl.beginSeize(player, victim);
        return true;
    }

    @Override
    public void onSecondaryAction(ServerPlayer player, int action) {
        // Only action 4 does anything, and only while a seize is in progress. Every other action
        // is ignored.
        if (action != 4 || !SeizeControl.isSeizing(player)) return; // 4 = throw
        PowerData data = PowerService.data(player);
        if (!StaminaSystem.canAfford(data, THROW_COST)) {
            fail(player, "awakened.scaler.tired");
            return;
        }
        // Stamina is taken only when throwVictim reports a throw and stamina is not infinite. The
        // spend time is stamped together with the deduction.
        if (SeizeControl.throwVictim(player) && !data.infiniteStamina()) {
            data.setStamina(data.stamina() - THROW_COST);
            data.setLastSpendTime(player.serverLevel().getGameTime());
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        SeizeControl.releaseClamberKey(player);
    }

    @Override
    public void serverTick(ServerPlayer player) {
        SeizeControl.tick(player);
    }

    @Override
    public boolean isActive(ServerPlayer player) {
        // Counts as active for the whole seize or clamber, not only while the base class considers
        // it active.
        return SeizeControl.isSeizing(player) || SeizeControl.isClambering(player)
                || super.isActive(player);
    }

    @Override
    public String activationAnimation(ServerPlayer player) { return null; }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Seize and clamber state is cleared before the base class state.
        SeizeControl.clearPlayer(player);
        super.clearPlayer(player);
    }
}
