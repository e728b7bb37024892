/*
 * Soul Tether binds the player to one aimed living target within 12 blocks and holds that target
 * in TickFreeze, then drains it every tick through serverTick until something breaks the link.
 * Per-player links live in the tethers map keyed by UUID: activate inserts one, and every exit
 * path (release, break conditions, stamina shortfall, clearPlayer) goes through end, which removes
 * the entry and undoes the freeze. While the link holds, the player pays stamina each tick and
 * deals a small magic bite every 10 ticks, healing for part of the damage actually dealt.
 */
package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.TickFreeze;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SoulTetherAbility extends Ability {
    private static final float COST = 20f;
    private static final int UNLOCK = 5;
    private static final double ACQUIRE_RANGE = 12;
    private static final double BREAK_RANGE = 12;
    private static final int DURATION_TICKS = 100; // 5 seconds
    private static final float DRAIN_PER_SECOND = 2f;
    private static final int DRAIN_INTERVAL = 10;
    private static final float LIFESTEAL = 0.6f;
    /** Stamina cost having an active Tether sustains each tick. */
    private static final float DRAIN_STAMINA_PER_TICK = 0.8f;
    /** How fast the tether pulses travel along the link (fraction of the tether per tick). */
    private static final float DRAIN_PHASE_STEP = 0.12f;

    private final Map<UUID, Tether> tethers = activeState();

    public SoulTetherAbility() {
        super("soul_tether", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // Only one tether per player; a second activation while linked fails instead of replacing
        // the target.
        if (tethers.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        LivingEntity target = AimUtil.aimedLivingEntity(player, ACQUIRE_RANGE, e -> e != player);
        if (target == null) return fail(player, "awakened.reaper.tether_no_target");
        tethers.put(player.getUUID(), new Tether(target));
        // The freeze must be balanced by TickFreeze.release in end, which is why every way out of
        // the tether routes through end.
        TickFreeze.freeze(target); // held while the tether lasts
        ReaperFx.tetherSnap(player.serverLevel(), targetCenter(target), true);
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Tether t = tethers.get(player.getUUID());
        if (t == null) return;
        ServerLevel level = player.serverLevel();
        LivingEntity target = t.target;
        // Checks short-circuit, so ticks only advances once the target is alive, in range and
        // visible; the link expires on the 101st tick, giving 100 ticks of drain.
        if (!target.isAlive() || target.isRemoved()
                || player.distanceToSqr(target) > BREAK_RANGE * BREAK_RANGE
                || !hasLineOfSight(player, target)
                || ++t.ticks > DURATION_TICKS) {
            end(player, t);
            return;
        }

        // Pay the upkeep: minimal stamina tick, and if it can't be met the
        // tether collapses.
        PowerData data = PowerService.data(player);
        long gameTime = level.getGameTime();
        StaminaSystem.suppressRegen(data, gameTime);
        // With infinite stamina the upkeep is skipped entirely, but regen suppression above still
        // runs.
        if (!data.infiniteStamina()) {
            // Ends before draining if the remaining stamina cannot cover a full 0.8 payment, so
            // stamina is never driven below zero by the tether.
            if (data.stamina() < DRAIN_STAMINA_PER_TICK) {
                end(player, t);
                return;
            }
            StaminaSystem.drainSustained(data, gameTime, DRAIN_STAMINA_PER_TICK);
            // Syncing every third game tick rather than every tick limits network traffic while
            // the bar still moves visibly.
            if (player.tickCount % 3 == 0) PowerService.sync(player); // keep the HUD honest
        }

        // Soul threads from the hand to the target, with flowing pulses.
        Vec3 hand = AimUtil.handPosition(player);
        Vec3 center = targetCenter(target);
        ReaperFx.tetherBeam(level, hand, center);
        // Phase advances 0.12 per tick and wraps at 1, so a pulse crosses the thread roughly every
        // 8 to 9 ticks.
        t.phase = (t.phase + DRAIN_PHASE_STEP) % 1f;
        ReaperFx.tetherDrain(level, center, hand, t.phase);

        if (++t.drainTimer >= DRAIN_INTERVAL) {
            t.drainTimer = 0;
            // Soul-stage scaling on the drain itself, from the harvested soul count.
            long souls = ReaperAttachments.souls(player).souls();
            // With 2 per second over a 10-tick interval this gives 2 × 0.5 = 1.0 base damage per
            // pulse before mastery and soul scaling.
            float perPulse = DRAIN_PER_SECOND * (DRAIN_INTERVAL / 20f);
            // The soul offense multiplier is passed as a bonus by subtracting 1, so a multiplier
            // of 1.0 adds nothing.
            float bite = MasteryScaling.scaledDamage(perPulse, player, balanceKey(),
                    (float) ReaperScaling.offense(souls) - 1f);
            boolean aliveBefore = target.isAlive();
            float before = target.getHealth();
            Dmg.hurt(target, level, Dmg.by(player, DamageTypes.MAGIC), bite);
            // Damage is measured from the health change and clamped to 0..bite; for example a bite
            // of 1.0 on a target with 0.4 health counts as 0.4 drained, healing 0.24.
            float drained = Math.min(Math.max(0f, before - target.getHealth()), bite);
            if (drained > 0) {
                player.heal(LIFESTEAL * drained); // lifesteal caps at damage actually dealt
            }
            // Awards a kill only when this pulse is what took the target from alive to dead.
            if (aliveBefore && !target.isAlive()) MasterySystem.award(player, MasteryReason.KILL);
        }
        PowerService.playAnimation(player, "soul_tether"); // channel the drain pose (re-asserted per tick)
    }

    @Override
    public void onRelease(ServerPlayer player) {
        Tether t = tethers.get(player.getUUID());
        if (t != null) end(player, t);
    }

    private void end(ServerPlayer player, Tether t) {
        // A missing entry means the tether already ended, so returning here prevents a second
        // freeze release and a duplicate snap effect.
        if (tethers.remove(player.getUUID()) == null) return;
        if (t.target != null) TickFreeze.release(t.target);
        if (player.serverLevel() instanceof ServerLevel level && t.target != null) {
            ReaperFx.tetherSnap(level, targetCenter(t.target), false);
        }
        PowerService.stopAnimation(player); // end the tether-drain pose
    }

    private static Vec3 targetCenter(LivingEntity target) {
        return target.position().add(0, target.getBbHeight() * 0.5, 0);
    }

    private static boolean hasLineOfSight(ServerPlayer player, LivingEntity target) {
        Vec3 from = player.getEyePosition();
        Vec3 to = targetCenter(target);
        ClipContext ctx = new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player);
        // Only a block collision breaks sight; fluids are ignored and entities in between do not
        // count.
        return player.serverLevel().clip(ctx).getType() != HitResult.Type.BLOCK;
    }

    /** The tether is cancelled when the player changes dimension. */
    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        Tether t = tethers.get(player.getUUID());
        if (t != null) end(player, t); // backstop: releases the frozen target
        super.clearPlayer(player);
    }

    @Override
    public String activationAnimation(ServerPlayer player) { return "soul_tether"; }

    private static final class Tether {
        private final LivingEntity target;
        private int ticks, drainTimer;
        private float phase; // where along the thread the next drain pulse is

        private Tether(LivingEntity target) {
            this.target = target;
        }
    }
}
