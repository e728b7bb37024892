package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import net.minecraft.server.level.ServerPlayer;

/**
 * Scaler's active resize ability. The primary activation grows you one stage; secondary action 3
 * shrinks you one stage and pays its own stamina cost. Shifts are refused at the ends of the stage
 * range, beyond the mastery-gated distance, and (when growing) without room to fit.
 */
public final class SizeChangeAbility extends Ability {

    /** Stamina spent to initiate a resize. */
    public static final float BURST_COST = 3.0F;

    /** Game-time of the last shift. */
    public static final String K_LAST_SHIFT = "scaler_last_shift";
    /** 1.0 when the last shift began airborne, else 0. */
    public static final String K_SHIFT_AIR = "scaler_shift_air";
    /** Direction of the last shift (+1 grow, -1 shrink). */
    public static final String K_SHIFT_DIR = "scaler_shift_dir";

    public SizeChangeAbility() {
        super("size_change", BURST_COST, 0);
    }

    /** The primary grows you one stage; the secondary shrinks you one stage. */
    @Override
    public boolean activate(ServerPlayer player) {
        // BURST_COST for the grow is taken by the caller, not here.
        return shift(player, +1, /*selfCharge*/ false);
    }

    @Override
    public boolean usesSneakActivate() {
        return true;
    }

    @Override
    public void onSecondaryAction(ServerPlayer player, int action) {
        if (action != 3) return; // only action 3 → shrink
        shift(player, -1, /*selfCharge*/ true);
    }

    @Override
    public String activationAnimation(ServerPlayer player) {
        return null; // no generic anim — ScalerFx.shift is this ability's own presentation
    }

    /**
     * Shift one stage in {@code dir}. Returns true on success. {@code selfCharge} (the shrink) pays the
     * cost here; the grow side is charged by the framework via {@link #BURST_COST}.
     */
    private boolean shift(ServerPlayer player, int dir, boolean selfCharge) {
        PowerData data = PowerService.data(player);
        SizeStage from = Scaling.stage(data);
        SizeStage to = from.shifted(dir);
        // shifted() clamps at the ends, so an unchanged stage means SPECK or COLOSSUS was already
        // reached.
        if (to == from) {
            return fail(player, dir > 0 ? "awakened.scaler.at_top" : "awakened.scaler.at_bottom");
        }
        // With mastery 5, NORMAL ↔ SMALL/BRUTE is allowed, but SMALL → MITE (distance 2) is
        // refused.
        if (to.unlockDistance() > Scaling.maxUnlockedDistance(data)) {
            return fail(player, "awakened.scaler.locked"); // mastery-gated reach
        }
        // Refuse to grow into a space it can't fit in.
        if (dir > 0 && !Scaling.fits(player, to.scale())) {
            return fail(player, "awakened.scaler.no_room");
        }
        // The shrink pays its own small burst; the grow is paid by activate()'s caller (the framework).
        if (selfCharge) {
            // Stamina is charged only after every other refusal, so a shift that fails costs
            // nothing.
            if (!com.mimevel.awakened.core.stamina.StaminaSystem.canAfford(data, BURST_COST)) {
                return fail(player, "awakened.scaler.tired");
            }
            // With infinite stamina, canAfford is still consulted but nothing is deducted.
            if (!data.infiniteStamina()) {
                data.setStamina(data.stamina() - BURST_COST);
                data.setLastSpendTime(player.serverLevel().getGameTime());
            }
        }
        // Only the stage changes here. Scaling.update eases the visible scale and applies the
        // trades over the following ticks.
        Scaling.setStage(data, to);
        data.setVar(K_LAST_SHIFT, player.serverLevel().getGameTime());
        // Record whether the shift began airborne and which way it went.
        data.setVar(K_SHIFT_AIR, player.onGround() ? 0.0F : 1.0F);
        data.setVar(K_SHIFT_DIR, dir);
        // Effect strength follows the larger of the two forms, whichever way the shift goes.
        ScalerFx.shift(player, dir > 0, Math.max(from.scale(), to.scale()));
        PowerService.sync(player);
        return true;
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Strip the size transform and trades, and reset the scaler vars.
        Scaling.clear(player);
        super.clearPlayer(player);
    }
}
