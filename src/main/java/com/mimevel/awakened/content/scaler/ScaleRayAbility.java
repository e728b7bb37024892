/*
 * Fires a targeting ray that changes the size of a living entity within 24 blocks, for a duration
 * scaled by the caster's mastery. Activation grows the target and deducts no stamina here.
 * Secondary action 3 shrinks the target and deducts the cost from the caster. Both paths run
 * through shoot, which hands the size change to RayEffects and then plays the beam effects.
 * RayEffects also receives this caster's per-tick upkeep and cleanup.
 */
package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Scale Ray: a beam that alters the size of the aimed target for a while.
 * <ul>
 *   <li>Activate: scales the target up (free).</li>
 *   <li>Secondary action: scales the target down (caster pays the stamina cost).</li>
 * </ul>
 */
public final class ScaleRayAbility extends Ability {
    private static final int UNLOCK = 9;
    private static final float COST = 20f;
    private static final double RANGE = 24.0;
    /** Base duration of an altered target, scaled by mastery. */
    private static final int BASE_DURATION_TICKS = 300;
    private static final int BEAM_LIFETIME = 6;
    private static final double BEAM_WIDTH = 0.14;

    public ScaleRayAbility() {
        super("scale_ray", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().durationTicks(BASE_DURATION_TICKS).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // Direction 1 means grow; selfCharge false skips the stamina check and the deduction.
        return shoot(player, 1, false);
    }

    @Override
    public boolean usesSneakActivate() {
        return true;
    }

    @Override
    public void onSecondaryAction(ServerPlayer player, int action) {
        // Only action code 3 fires the shrink; other codes do nothing.
        if (action == 3) {
            shoot(player, -1, true);
        }
    }

    @Override
    public String activationAnimation(ServerPlayer player) {
        return null;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        // Per-tick upkeep for this caster's ray effects is delegated to RayEffects.
        RayEffects.tick(player);
    }

    private boolean shoot(ServerPlayer player, int dir, boolean selfCharge) {
        LivingEntity target = AimUtil.aimedLivingEntity(player, RANGE);
        if (target == null) return fail(player, "awakened.scaler.no_target");
        if (RayEffects.isBoss(target)) return fail(player, "awakened.scaler.boss_immune");

        PowerData data = PowerService.data(player);
        // Affordability is checked before apply, so a tired caster never alters the target, while
        // the deduction waits until after apply succeeds.
        if (selfCharge && !StaminaSystem.canAfford(data, COST)) return fail(player, "awakened.scaler.tired");
        // Mastery scales the 300-tick base, and the float result is rounded to whole ticks.
        int duration = Math.round(MasteryScaling.scaled(BASE_DURATION_TICKS, player));
        // A non-null result is a message key explaining the refusal and is passed straight to
        // fail.
        String refusal = RayEffects.apply(player, target, dir, duration);
        if (refusal != null) return fail(player, refusal);        // refused: no charge

        if (selfCharge && !data.infiniteStamina()) {              // caster pays the charge (shrink only)
            data.setStamina(data.stamina() - COST);
            data.setLastSpendTime(player.serverLevel().getGameTime());
        }

        ServerLevel level = player.serverLevel();
        Vec3 from = AimUtil.handPosition(player);
        // The beam ends at 55% of the target's height, for example 0.99 blocks up on a target 1.8
        // tall.
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.55, 0);
        Vfx.beam(level, from, to, BEAM_WIDTH, ScalerFx.MINT, BEAM_LIFETIME);
        // The ring widens with the target, for example 0.6 + 0.6 × 0.8 = 1.08 for a target 0.6
        // wide.
        Vfx.ring(level, target.position().add(0, 0.1, 0), 0.6 + target.getBbWidth() * 0.8,
                dir > 0 ? ScalerFx.MINT : ScalerFx.PALE, 10);
        Fx.burst(level, ParticleTypes.CRIT, to, 10, target.getBbWidth() * 0.5, 0.08);
        Fx.sound(level, target.position(), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 0.9f,
                dir > 0 ? 0.6f : 1.6f);
        PowerService.playAnimation(player, "scaler_ray");

        // Each shot that passes every check awards HIT mastery, whether it grows or shrinks the
        // target.
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    /** Drops this caster's ray effects before the base cleanup. */
    @Override
    public void clearPlayer(ServerPlayer player) {
        RayEffects.clearCaster(player);
        super.clearPlayer(player);
    }
}
