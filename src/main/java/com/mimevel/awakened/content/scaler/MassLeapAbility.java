package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.RealisticMovement;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Scaler — Mass Leap.
 *
 * <p>Hold to charge, release to leap along the look direction. The charge fraction scales the
 * launch speed, and smaller bodies spring farther (an inverse-square-root factor clamped to
 * {@link #SPRING_MIN}..{@link #SPRING_MAX}). A near-level look gets extra lift.
 *
 * <p>A sneak activation pays stamina up front and starts a compressed charge: compression grows
 * with the charge, adds launch speed, and ends mid-flight once the full-size body fits again.
 * While airborne, the horizontal motion slowly bends toward the look direction.
 */
public final class MassLeapAbility extends Ability {

    private static final int UNLOCK = 3;
    private static final float COST = 10f;

    /** Ticks to reach a full charge. */
    private static final int MAX_CHARGE_TICKS = 16;
    /** A brief tap still commits to a usable fraction of the launch — the leap is never a dud. */
    private static final float MIN_CHARGE_FRAC = 0.4f;

    /** Per-tick blend of the airborne horizontal direction toward the look direction. */
    private static final double STEER_RATE = 0.1;
    /** Launch speed at full charge. */
    private static final float FULL_SPEED = 1.84f;

    private static final float SPRING_MIN = 0.6f;
    private static final float SPRING_MAX = 1.8f;

    /** Look pitch (sin) below which the leap is treated as a flat line and given a lift. */
    private static final double LOOK_FLAT = 0.3;
    private static final double FLAT_LIFT = 0.45;

    /** Movement slow applied while bracing a charge. */
    private static final double BRACE_SLOW = -0.85;
    public static final ResourceLocation BRACE_SLOW_ID = AwId.of("scaler_leap_brace");

    /** Compression fraction at the start of a sneak charge. */
    private static final float COMPRESS_START = 0.3f;

    /** Extra compression gained over a full charge. */
    private static final float COMPRESS_PER_CHARGE = 0.7f;

    /** Launch speed bonus at full compression. */
    private static final float COMPRESS_LAUNCH_BONUS = 0.35f;

    /** Flight ticks before compression may regrow. */
    private static final int REGROW_DELAY_TICKS = 6;

    /** Ticks the player must be off the ground before a landing check counts — skips the launch frame. */
    private static final int MIN_AIRBORNE_TICKS = 2;
    /** Hard flight ceiling (6s): flight bookkeeping ends regardless. */
    private static final int MAX_FLIGHT_TICKS = 120;

    private final Map<UUID, Charge> charging = activeState();
    private final Map<UUID, Flight> flying = playerState();

    public MassLeapAbility() { super("mass_leap", COST, UNLOCK); }

    @Override public AbilityScaling scalingInfo() { return AbilityScaling.of().boostsRange().build(); }

    @Override public boolean requiresFootingWhenRealistic() { return true; }

    @Override public boolean usesSneakActivate() { return true; }

    /** Sneak activate: pays the cost up front and starts a compressed charge. */
    @Override public void onSecondaryAction(ServerPlayer player, int slot) {
        if (slot != 3) return;
        if (RealisticMovement.blocksAirLaunch(player)) {
            fail(player, "awakened.feedback.no_footing");
            return;
        }
        // The busy check runs before stamina is paid, so a second sneak activate during a charge
        // costs nothing.
        if (charging.containsKey(player.getUUID()))
            fail(player, "awakened.scaler.leap_busy");
        else {
            PowerData data = PowerService.data(player);
            if (!StaminaSystem.canAfford(data, COST)) {
                fail(player, "awakened.scaler.tired");
                return;
            }
            // With infinite stamina nothing is deducted and the spend time is left as it was.
            if (!data.infiniteStamina()) {
                data.setStamina(data.stamina() - COST);
                data.setLastSpendTime(player.serverLevel().getGameTime());
            }
            // Busy was ruled out above, so this start is not refused as busy and the stamina just
            // paid is not lost to that refusal.
            startCharge(player, true);
        }
    }

    @Override public boolean activate(ServerPlayer player) { return startCharge(player, false); }
    /** Player scale clamped for sizing effects. */
    private static float fxScale(ServerPlayer player) { return Mth.clamp(player.getScale(), 0.12F, 2.5F); }

    /**
     * One charge per player; a second start while charging is refused and leaves the running
     * charge untouched.
     */
    private boolean startCharge(ServerPlayer player, boolean compressed) {
        if (charging.containsKey(player.getUUID()))
            return fail(player, "awakened.scaler.leap_busy");
        charging.put(player.getUUID(), new Charge(compressed));
        // ADD_MULTIPLIED_TOTAL with -0.85 leaves 15% of movement speed while bracing; release,
        // abort and clearPlayer all remove it.
        Scaling.setModifier(player, Attributes.MOVEMENT_SPEED, BRACE_SLOW_ID, BRACE_SLOW, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        PowerService.playAnimation(player, "scaler_leap_charge");

        ServerLevel level = player.serverLevel();
        float scale = fxScale(player);
        // Particle count follows body scale with a floor of 2: scale 0.12 gives 2, scale 2.5 gives
        // 20.
        Fx.burst(level, ParticleTypes.CLOUD, player.position().add(0, 0.15 * scale, 0), Math.max(2, Math.round(8 * scale)), 0.35 * scale, 0.03);
        Fx.sound(level, player.position(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.8f, 0.6f);
        return true;
    }

    @Override public void serverTick(ServerPlayer player) {
        tickCharge(player);
        tickFlight(player);
    }

    private void tickCharge(ServerPlayer player) {
        Charge c = charging.get(player.getUUID());
        if (c == null) return;
        // A compressed charge needs sneak held; letting go cancels it without a launch.
        if (c.compressed && !player.isShiftKeyDown()) {
            abortCharge(player);
            return;
        }
        // Ticks stop at MAX_CHARGE_TICKS, so holding past 16 ticks adds no power.
        boolean grew = c.ticks < MAX_CHARGE_TICKS;
        c.ticks = Math.min(MAX_CHARGE_TICKS, c.ticks + 1);
        float frac = c.ticks / (float) MAX_CHARGE_TICKS;
        // Compression runs from 0.34375 on the first tick (0.3 + 0.7 × 1/16) to 1.0 at full
        // charge.
        if (c.compressed)
            PowerService.data(player).setVar(Scaling.K_COMPRESS, COMPRESS_START + COMPRESS_PER_CHARGE * frac);

        ServerLevel level = player.serverLevel();
        float scale = fxScale(player);
        // Small bodies emit the charge swirl only every other tick.
        if (scale >= 0.5f || c.ticks % 2 == 0)
            Fx.burst(level, ParticleTypes.CLOUD, player.position().add(0, 0.1 * scale, 0), Math.max(1, Math.round((1 + 2 * frac) * scale)), (0.3 + 0.2 * frac) * scale, 0.02);
        if (grew && c.ticks % 8 == 0)
            Fx.sound(level, player.position(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.5f, 0.6f + frac * 0.8f);
    }

    /** Cancels a charge cleanly: no launch, modifiers off, animation released. */
    private void abortCharge(ServerPlayer player) {
        // Returns early without a charge, so a second call or a call with no charge does nothing.
        if (charging.remove(player.getUUID()) == null) return;
        PowerService.stopAnimation(player);
        Scaling.removeModifier(player, Attributes.MOVEMENT_SPEED, BRACE_SLOW_ID);
        PowerData data = PowerService.data(player);
        data.setVar(Scaling.K_COMPRESS, 0f);
    }

    @Override public void onRelease(ServerPlayer player) {
        // Removing first makes a release without a running charge do nothing.
        Charge c = charging.remove(player.getUUID());
        if (c == null) return;
        Scaling.removeModifier(player, Attributes.MOVEMENT_SPEED, BRACE_SLOW_ID);
        launch(player, c);
    }

    private void launch(ServerPlayer player, Charge c) {
        HitchControl.detach(player, false); // leaping detaches from any hitch
        float frac = Mth.clamp(c.ticks / (float) MAX_CHARGE_TICKS, 0f, 1f);
        // Power runs from 0.4 for a release before any tick, through 0.7 at 8 ticks, to 1.0 at 16.
        float power = MIN_CHARGE_FRAC + (1 - MIN_CHARGE_FRAC) * frac;
        // Spring example: stage scale 1 gives 1, scale 0.25 gives 2 clamped to 1.8, scale 4 gives
        // 0.5 clamped to 0.6.
        PowerData data = PowerService.data(player);
        // Lighter body, farther throw, clamped to the spring bounds.
        float spring = Mth.clamp((float) (1 / Math.sqrt(Scaling.stage(data).scale())), SPRING_MIN, SPRING_MAX);
        // Compressed charges get a launch speed bonus.
        float comp = c.compressed ? COMPRESS_START + COMPRESS_PER_CHARGE * frac : 0f;
        // A full compressed charge has comp 1.0 and multiplies the speed by 1.35; a compressed tap
        // has comp 0.3 and gives 1.105.
        double speed = MasteryScaling.scaled(FULL_SPEED * power, player) * (1 + COMPRESS_LAUNCH_BONUS * comp);

        // Horizontal speed takes the full spring but vertical only its square root, so at spring
        // 1.8 the reach grows 1.8x and the height about 1.34x.
        Vec3 look = player.getLookAngle();
        // A flat-to-ground line gets a lift (else the leap drags along the ground).
        Vec3 v = new Vec3(look.x * speed * spring, look.y * speed * Math.sqrt(spring), look.z * speed * spring);
        // The lift applies when the look is within LOOK_FLAT of level, up or down; it is added
        // after scaling, so it follows power (0.18 to 0.45) but not spring or mastery.
        if (Math.abs(look.y) < LOOK_FLAT) v = v.add(0, FLAT_LIFT * power, 0);

        player.setDeltaMovement(v);
        player.hurtMarked = true; // server-authored leap: push it to the client
        player.resetFallDistance();

        // Replaces any earlier flight and restarts its counters, keeping its compression; the
        // compression value set while charging stays until regrow or landing.
        Flight prior = flying.get(player.getUUID());
        flying.put(player.getUUID(), new Flight(c.compressed || (prior != null && prior.compressed)));

        ServerLevel level = player.serverLevel();
        float scale = fxScale(player);
        Vec3 foot = player.position().add(0, 0.1 * scale, 0);
        Vfx.ring(level, foot, (0.8 + power * 0.6) * scale, ScalerFx.MINT, 10);
        // Launch burst scales with the throw, with the body scale capped at 2x.
        Fx.burst(level, ParticleTypes.CLOUD, foot, Math.max(3, Math.round((14 + 16 * power) * Math.min(scale, 2f))), 0.5 * scale, 0.12);
        Fx.sound(level, player.position(), SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 1.1f, 0.7f);
        Fx.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.5f);
        PowerService.playAnimation(player, "scaler_leap_launch");
    }

    /** No activation animation; the charge plays its own. */
    @Override public String activationAnimation(ServerPlayer player) { return null; }

    /**
     * Runs once per tick until landing or the ceiling. A compressed flight regrows after
     * REGROW_DELAY_TICKS once the full-size body fits; a landing before that clears compression
     * directly.
     */
    private void tickFlight(ServerPlayer player) {
        Flight f = flying.get(player.getUUID());
        if (f == null) return;
        player.resetFallDistance(); // no fall damage during the leap

        PowerData data = PowerService.data(player);
        // Airborne: bend the horizontal motion toward the look direction.
        if (!player.onGround()) tickSteer(player);

        // Regrow once the delay has passed and the full-size body fits.
        if (f.compressed && f.ticks >= REGROW_DELAY_TICKS && Scaling.fits(player, Scaling.stage(data).scale()))
            regrow(player, data, f);

        // Dust trail behind the leap.
        ServerLevel level = player.serverLevel();
        float scale = fxScale(player);
        Fx.burst(level, Fx.dust(ScalerFx.MINT, 1.1F * scale), player.position().add(0, player.getBbHeight() * 0.4, 0), scale < 0.5f ? 1 : 2, 0.15 * scale, 0);

        // Landing check: the leap resolves on real geometry, with a hard ceiling as a safe edge.
        boolean landed = f.airborneTicks >= MIN_AIRBORNE_TICKS && (player.onGround() || player.isInWater());
        // A landing needs MIN_AIRBORNE_TICKS ticks off the ground, so a leap that never leaves the
        // ground ends only at the 120-tick ceiling. f.ticks counts every flight tick, grounded or
        // not.
        if (landed || ++f.ticks >= MAX_FLIGHT_TICKS) {
            flying.remove(player.getUUID());
            // A regrown flight is no longer compressed, and regrow has already reset its value.
            if (f.compressed) data.setVar(Scaling.K_COMPRESS, 0f);
            return;
        }
        // Counted after the landing check, so a landing needs two earlier airborne ticks.
        if (!player.onGround()) f.airborneTicks++;
    }

    /**
     * Turns the horizontal velocity toward the look's horizontal bearing by {@link #STEER_RATE}
     * per tick; the horizontal speed and the vertical velocity are kept.
     */
    private static void tickSteer(ServerPlayer player) {
        Vec3 d = player.getDeltaMovement();
        Vec3 horiz = new Vec3(d.x, 0, d.z);
        double hSpeed = horiz.length();
        // Below 0.2 nothing changes, and the division by hSpeed below never meets zero.
        if (hSpeed < 0.2) return; // too slow to steer
        Vec3 look = player.getLookAngle();
        Vec3 lookH = new Vec3(look.x, 0, look.z);
        if (lookH.lengthSqr() < 1.0E-4) return; // looking straight up or down: no bearing
        Vec3 dir = horiz.scale(1 / hSpeed);
        // Moving east while looking north blends to (0.9, 0, -0.1), about 6.3 degrees of turn per
        // tick. Looking straight back blends to 0.8 of the current direction, which normalizes to
        // no turn, so steering never reverses a flight.
        Vec3 steered = dir.add(lookH.normalize().subtract(dir).scale(STEER_RATE)).normalize();
        player.setDeltaMovement(steered.x * hSpeed, d.y, steered.z * hSpeed);
        player.hurtMarked = true; // server-authored: the client must render the steered flight
    }

    /** Ends in-flight compression once the body fits at full size. */
    private static void regrow(ServerPlayer player, PowerData data, Flight f) {
        // Clearing the flag makes regrow run at most once per flight.
        f.compressed = false;
        data.setVar(Scaling.K_COMPRESS, 0f);
        ServerLevel level = player.serverLevel();
        Fx.sound(level, player.position(), SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 0.7f, 1.1f);
        Fx.burst(level, ParticleTypes.CLOUD, player.position().add(0, player.getBbHeight() * 0.5, 0), 4, 0.25, 0.04);
    }

    /**
     * abortCharge does nothing without a charge, so the brace modifier and the compression value
     * are cleared again here either way. A flight is dropped without landing effects.
     */
    @Override public void clearPlayer(ServerPlayer player) {
        abortCharge(player);
        Scaling.removeModifier(player, Attributes.MOVEMENT_SPEED, BRACE_SLOW_ID);
        flying.remove(player.getUUID());
        PowerService.data(player).setVar(Scaling.K_COMPRESS, 0f);
        super.clearPlayer(player);
    }

    /**
     * Ticks start at 0 and tickCharge caps them at MAX_CHARGE_TICKS.
     */
    private static final class Charge { private final boolean compressed; private int ticks; private Charge(boolean compressed) { this.compressed = compressed; } }

    /** Airborne leap bookkeeping: compression state, flight ticks and airborne ticks. */
    private static final class Flight { private boolean compressed; private int ticks; private int airborneTicks; private Flight(boolean compressed) { this.compressed = compressed; } }
}
