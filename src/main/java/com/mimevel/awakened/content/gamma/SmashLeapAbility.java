package com.mimevel.awakened.content.gamma;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Gamma's "smash leap". Hold to <b>charge</b> a powerful forward hop (a crouch with a charge effect), then let
 * go to launch: on release a directed ballistic impulse throws him forward and up. Launch power scales with the
 * charge (a tap still leaps a decent hop), rage and mastery; the look pitch shapes the arc.
 *
 * While airborne {@link #tickFlight} counts airtime, cancels fall damage, tracks the highest point and lets him
 * steer toward where he looks. Once he touches the ground again (or water) after a few airborne ticks, the
 * landing deals area damage with knockback; radius, damage and knockback scale with rage and with how far he
 * fell from the apex. If the flight cap runs out first, the flight just ends with no impact.
 */
public final class SmashLeapAbility extends Ability {
    /**
     * One cast spends COST; the later launch and landing draw nothing more here.
     */
    private static final float COST = 18f;

    /** Charge cap / the minimum launch floor (a tap still leaps a decent hop). */
    private static final int MAX_CHARGE_TICKS = 10;
    /**
     * The launch multiplier is 0.5 + 0.5 × chargeFrac. A release before any tick gives 0.5, one
     * tick gives 0.55, and ten ticks give 1.0.
     */
    private static final float MIN_CHARGE_FRAC = 0.5f;
    /** Launch: horizontal (forward) vs vertical (lift) speed at full power. */
    private static final double H_SPEED = 4.2;
    /**
     * Worked example at power 1 and look pitch 0.5: hSpeed = 4.2 − 0.5 × 4.2 × 0.35 ≈ 3.47 and
     * vSpeed = 1.4 + 0.25 = 1.65.
     */
    private static final double V_SPEED = 1.4;
    /** Aim pitch → arc shape: looking up adds lift and trades away some forward speed.
     *  {@link #PITCH_GAIN} sets how much the pitch adds to the lift. */
    private static final double PITCH_GAIN = 0.5;
    /**
     * Only upward pitch trades forward speed away. Looking down never adds forward speed, it only
     * lowers the lift toward its 0.25 floor.
     */
    private static final double PITCH_H_TRADE = 0.35;
    /** Rage → launch power: low rage still gives a solid hop; the gain scales it up with rage. */
    private static final double RAGE_LOW = 0.6;
    /**
     * The launch power factor is 0.6 + 0.7 × rage, so it is 0.6 at rage 0 and 1.3 at rage 1,
     * before mastery scaling.
     */
    private static final double RAGE_GAIN = 0.7;
    /** Mid-air steering: each airborne tick the horizontal velocity bends this fraction toward the look
     *  direction (keeping the speed). */
    private static final double STEER_RATE = 0.10;

    /** Airtime ticks before the ground can count as a landing (lets the hop clear the takeoff cell). */
    private static final int MIN_AIRBORNE_TICKS = 2;
    /** Flight cap — a leap is closed after this many ticks even without a landing. */
    private static final int MAX_FLIGHT_TICKS = 120;

    /** Impact: area damage + scaling radius + knockback/knockup, all scaled by rage and fall distance. */
    private static final float LAND_DAMAGE = 5f;
    private static final double LAND_RADIUS = 2.2;       // base; (LAND_RADIUS + LAND_RADIUS_PER_RAGE * rage) * fall scale
    private static final double LAND_RADIUS_PER_RAGE = 2.2;
    private static final double LAND_KNOCKBACK = 0.9;
    private static final double LAND_KNOCKUP = 0.5;
    /** Fall distance reference for the fall scale; harder falls land harder (scale clamped). */
    private static final double LAND_FALL_REF = 6.0;

    /** Player → their live charge, while held. */
    private final Map<UUID, Charge> charging = activeState();
    /** Player → the flight after a launch, until the landing. */
    private final Map<UUID, Flight> flying = playerState();

    public SmashLeapAbility() {
        super("gamma_leap", COST, 5);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(LAND_DAMAGE).boostsRange().build();
    }

    /** The leap launches off the ground, so it needs footing in realistic mode. */
    @Override
    public boolean requiresFootingWhenRealistic() {
        return true;
    }

    /** Begin charging (the crouch). The launch fires on release, in {@link #onRelease}. */
    @Override
    public boolean activate(ServerPlayer player) {
        // Only one Charge per player may exist, so pressing again while holding is refused instead
        // of restarting the charge.
        if (charging.containsKey(player.getUUID())) return fail(player, "ability.awakened.gamma_leap.busy");
        charging.put(player.getUUID(), new Charge());
        // gamma's own charge crouch, played directly
        PowerService.playAnimation(player, "gamma_leap_charge");
        return true;
    }

    /** While charging: build the charge. Also drives a launched flight until it lands. */
    @Override
    public void serverTick(ServerPlayer player) {
        tickCharge(player);
        tickFlight(player);
    }

    // ---- Charge (hold) ----------------------------------------------------

    private void tickCharge(ServerPlayer player) {
        Charge charge = charging.get(player.getUUID());
        if (charge == null) return;
        // Holding past MAX_CHARGE_TICKS adds nothing. The charge never fires by itself and waits
        // for onRelease.
        charge.ticks = Math.min(MAX_CHARGE_TICKS, charge.ticks + 1);
        GammaFx.leapChargeTick(player.serverLevel(), player, charge.ticks / (float) MAX_CHARGE_TICKS);
    }

    /** Let go: the leap launches off the accumulated charge. */
    @Override
    public void onRelease(ServerPlayer player) {
        // Removing before launching makes a repeated release a no-op, so one charge can launch
        // only once.
        Charge charge = charging.remove(player.getUUID());
        if (charge == null) return; // never charged (or already cancelled) — nothing to launch
        launch(player, charge);
    }

    // ---- Launch -----------------------------------------------------------

    private void launch(ServerPlayer player, Charge charge) {
        float rage = Rage.rage(PowerService.data(player));
        float chargeFrac = Mth.clamp(charge.ticks / (float) MAX_CHARGE_TICKS, 0f, 1f);
        float charged = MIN_CHARGE_FRAC + (1f - MIN_CHARGE_FRAC) * chargeFrac;
        double power = (RAGE_LOW + RAGE_GAIN * rage) * MasteryScaling.scaled(charged, player);

        Vec3 look = player.getLookAngle();
        Vec3 horiz = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves almost no horizontal look, so the body yaw supplies
        // the heading instead.
        Vec3 dir = horiz.lengthSqr() < 1.0e-4 ? forward(player.getYRot()) : horiz.normalize();
        double pitch = look.y; // +up / -down

        // The outer max(0) only matters if PITCH_H_TRADE goes above 1. With 0.35, full upward
        // pitch still leaves 65% of H_SPEED.
        double hSpeed = Math.max(0, H_SPEED - Math.max(0, pitch) * H_SPEED * PITCH_H_TRADE) * power;
        // A floor on the vertical so even a down-angled shot still leaves the ground; up-look adds more.
        double vSpeed = Math.max(0.25, V_SPEED + pitch * PITCH_GAIN) * power;

        // Impulse, not add: override whatever he was carrying so the launch is consistent, then sync so the
        // client sees the arc.
        player.setDeltaMovement(dir.scale(hSpeed).add(0, vSpeed, 0));
        player.hurtMarked = true;
        // This clears any fall distance gathered before takeoff, so the hop starts from zero.
        player.resetFallDistance();
        // put replaces any flight already running, so a relaunch restarts the apex from the
        // current height and snapshots the current rage.
        flying.put(player.getUUID(), new Flight(rage, player.getY()));

        // stop the charge crouch before playing the launch.
        PowerService.stopAnimation(player);
        PowerService.playAnimation(player, "gamma_leap");
        GammaFx.leapLaunch(player.serverLevel(), player, rage);
    }

    /** The horizontal forward vector for a yaw (Minecraft's flat forward: (-sin, cos)). */
    private static Vec3 forward(float yaw) {
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (−1, 0, 0), matching the player's facing.
        double rad = Math.toRadians(yaw);
        return new Vec3(-Math.sin(rad), 0, Math.cos(rad));
    }

    // ---- Flight + landing -------------------------------------------------

    private void tickFlight(ServerPlayer player) {
        Flight flight = flying.get(player.getUUID());
        if (flight == null) return;

        player.resetFallDistance(); // a smash leap must never turn the hop into self-fall damage
        // apexY includes the current Y, so at landing apexY − Y is never negative.
        flight.apexY = Math.max(flight.apexY, player.getY());

        if (!player.onGround()) steer(player);

        // The gate stops the takeoff tick, when he may still read as on the ground, from counting
        // as a landing. A launch that never leaves the ground runs to MAX_FLIGHT_TICKS and ends
        // with no hit. Water counts as a landing so a splashdown still strikes.
        boolean landed = flight.airborneTicks >= MIN_AIRBORNE_TICKS && (player.onGround() || player.isInWater());
        // Short-circuit evaluation means flight.ticks only advances on ticks that did not land.
        if (landed || ++flight.ticks >= MAX_FLIGHT_TICKS) {
            // Ended — a real landing hits; a timed-out flight ends with no impact.
            flying.remove(player.getUUID());
            if (landed) impact(player, flight.rage, flight.apexY - player.getY());
            return;
        }
        if (!player.onGround()) flight.airborneTicks++;
    }

    private void impact(ServerPlayer player, float rage, double fell) {
        ServerLevel level = player.serverLevel();
        Vec3 impactPos = player.position();
        // A harder fall lands harder: scale the area, damage and knockback by how far he dropped (clamped so it
        // can't run away).
        double fallFactor = Mth.clamp(fell / LAND_FALL_REF + 0.7, 0.7, 2.2);
        PowerService.playAnimation(player, "gamma_leap_land"); // recovery crouch as he hits
        GammaFx.leapLand(level, impactPos, rage, fallFactor);
        double radius = (LAND_RADIUS + LAND_RADIUS_PER_RAGE * rage) * fallFactor;
        // factor = (0.5 + rage) × fallFactor. Rage 0.5 with fallFactor 1.0 gives 1.0, which is no
        // damage bonus, while rage 0 with fallFactor 0.7 gives 0.35, which is −0.65.
        float factor = (0.5f + rage) * (float) fallFactor; // rage + fall distance
        float damage = MasteryScaling.scaledDamage(LAND_DAMAGE, player, balanceKey(), factor - 1f);
        int hit = 0;
        for (LivingEntity target : AimUtil.livingAround(player, impactPos, radius)) {
            Dmg.hurt(target, level, Dmg.by(player, DamageTypes.PLAYER_ATTACK), damage);
            Vec3 away = target.position().subtract(impactPos);
            // A target standing on the impact point gets a fixed +Z push. Otherwise the vertical
            // offset is dropped, so the lift comes only from LAND_KNOCKUP.
            away = away.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : new Vec3(away.x, 0, away.z).normalize();
            // Knockback scales with factor, but the knockup is the same on every landing.
            target.push(away.x * LAND_KNOCKBACK * factor, LAND_KNOCKUP, away.z * LAND_KNOCKBACK * factor);
            target.hurtMarked = true;
            hit++;
        }
        // A single target never earns mastery; at least two must be hit.
        if (hit >= 2) MasterySystem.award(player, MasteryReason.HIT); // a real AoE hit (not an empty-air slam)
    }

    // ---- Steering (mid-air look-based control) ---------------------------

    /** Bend the airborne horizontal velocity toward where he looks (keeping the speed). */
    private static void steer(ServerPlayer player) {
        Vec3 vel = player.getDeltaMovement();
        Vec3 horiz = new Vec3(vel.x, 0, vel.z);
        double speed = horiz.length();
        // The threshold is 0.2 blocks per tick. It also keeps the division by speed below away
        // from zero.
        if (speed < 0.2) return; // barely moving horizontally — nothing to bend
        Vec3 look = player.getLookAngle();
        Vec3 lookH = new Vec3(look.x, 0, look.z);
        if (lookH.lengthSqr() < 1.0e-4) return;
        Vec3 cur = horiz.scale(1.0 / speed); // the current HORIZONTAL travel direction (pitch stripped)
        Vec3 want = lookH.normalize();
        // Rotate the heading only a STEER_RATE of the way toward the look direction, then renormalise so the
        // horizontal speed is unchanged — a smooth bend toward where you look, never a fling.
        Vec3 nd = cur.add(want.subtract(cur).scale(STEER_RATE)).normalize();
        player.setDeltaMovement(nd.x * speed, vel.y, nd.z * speed); // vertical untouched (no free altitude)
        player.hurtMarked = true;
    }

    // ---- Lifecycle --------------------------------------------------------

    /** The charge, launch and land animations are played directly by this ability, so there is no
     *  activation animation. */
    @Override
    public String activationAnimation(ServerPlayer player) {
        return null;
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Only an interrupted charge still has the crouch playing, so a player in flight is not
        // sent a stop.
        boolean wasCharging = charging.remove(player.getUUID()) != null;
        flying.remove(player.getUUID());
        if (wasCharging) PowerService.stopAnimation(player); // release the charge crouch
        super.clearPlayer(player);
    }

    // ---- State ------------------------------------------------------------

    private static final class Charge {
        private int ticks;
    }

    private static final class Flight {
        private final float rage;          // snapshot at launch — decoupled from a mid-flight rage change
        private double apexY;              // highest Y so far — the landing's fall distance is apexY - landY
        private int ticks;
        private int airborneTicks;         // ticks spent off the ground (gates the landing detection)

        private Flight(float rage, double launchY) {
            this.rage = rage;
            this.apexY = launchY;
        }
    }
}
