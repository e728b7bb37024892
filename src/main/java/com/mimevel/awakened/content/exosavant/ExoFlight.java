package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.TempFlight;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.ExoFlightPrefSyncPayload;
import com.mimevel.awakened.core.power.AbilityFeedback;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Exosavant suit's flight, with two postures the player switches between.
 *
 * <p><b>Hover</b> — the built-in jetpack: vanilla flight at a reduced flying speed
 * ({@link #HOVER_FLY_SPEED}) granted through {@link com.mimevel.awakened.core.TempFlight}, at a
 * low, constant fuel burn.</p>
 *
 * <p><b>Jet</b> — a cruise model: forward input raises a commanded speed up to {@link #CRUISE_MAX},
 * back input bleeds it, and the heading eases toward the camera look. Jump climbs at a steady
 * rate, {@code Shift} descends. The afterburner is a fixed-length burst toward
 * {@link #AFTERBURN_SPEED}, followed by a recharge; reaching boom speed during a burn sets off a
 * {@link ExoFx#sonicBoom sonic boom}.</p>
 *
 * <p>Running out of stamina mid-air starts a short managed descent (the sputter) before the flight
 * ends. {@link #unlocked} gates flight by mastery level.</p>
 */
public final class ExoFlight {

    // ---- data-store keys ----
    private static final String K_FLYING   = "exo_flying";
    private static final String K_JET      = "exo_jet";
    private static final String K_SPUTTER  = "exo_sputter";
    private static final String K_GRACE    = "exo_fly_grace";
    private static final String K_CMD      = "exo_cmd_speed";
    private static final String K_SPEED    = "exo_jet_speed";   // the eased, actual flown speed
    // The smoothed heading of the jet body (normalised, as three floats) — direction-only.
    private static final String K_HEAD_X   = "exo_head_x";
    private static final String K_HEAD_Y   = "exo_head_y";
    private static final String K_HEAD_Z   = "exo_head_z";
    private static final String K_BOOST    = "exo_boost";       // afterburn remaining, ticks
    private static final String K_BOOST_CD = "exo_boost_cd";    // afterburn ignition lockout
    private static final String K_BOOM_ARMED = "exo_boom_armed";
    private static final String K_BRAKE    = "exo_brake";       // 0..1 current automatic brake level
    // The player's steering input, mirrored from the client so the server flight tick can read
    // forward/back/jump. See {@link #setSyncedInput}.
    private static final String K_IN_FWD   = "exo_in_fwd";
    private static final String K_IN_BACK  = "exo_in_back";
    private static final String K_IN_JUMP  = "exo_in_jump";
    private static final String K_PREF_JET = "exo_pref_jet";   // default mode: 1 = Jet, 0 = Hover

    /** Mastery level that unlocks flight. */
    public static final int FLIGHT_UNLOCK = 8;

    // ---- hover: the built-in jetpack ----
    private static final float HOVER_FLY_SPEED = 0.04f;
    // Flying speed restored on landing.
    private static final float DEFAULT_FLY_SPEED = 0.05f;
    // Idle bob in jet mode: period, vertical amplitude, and the speed below which it applies.
    private static final int BOB_PERIOD_TICKS = 50;
    private static final double BOB_MAX_VY = 0.012;
    private static final double BOB_IDLE_SPEED = 0.05;
    // Takeoff kick and the ground-check grace after it.
    private static final double LAUNCH_IMPULSE = 0.90;
    private static final float LAUNCH_GRACE_TICKS = 6f;

    // ---- jet: the cruise model ----
    /** Top commanded cruise speed. */
    public static final double CRUISE_MAX = 1.7;
    /** Afterburn target speed. */
    public static final double AFTERBURN_SPEED = 2.6;
    private static final double THRUST_ACCEL = 0.050;
    private static final double COAST_DRAG   = 0.030;
    private static final double BRAKE_DECEL  = 0.08;
    private static final double HARD_BRAKE   = 0.16;
    private static final double BRAKE_MIN_SPEED = 0.40;
    private static final float SOFT_BRAKE_LEVEL = 0.55f;

    // Smoothing + feel. Speed and heading are eased TOWARD their targets every tick.
    private static final double ACCEL_STEP = 0.050;  // max per-tick speed toward target
    private static final double BOOST_ACCEL_STEP = 0.12;
    private static final double DECEL_STEP = 0.10;
    private static final double BRAKE_STEP = 0.16;
    private static final double TURN_RATE  = 0.28;   // per-tick fraction heading turns toward aim
    private static final double JUMP_ASCEND = 0.35;  // steady climb rate while jump is held (about 7 blocks a second)

    // ---- Sonic Boom thresholds (horizontal speed) ----
    private static final double BOOM_ON  = 2.00;
    private static final double BOOM_OFF = 1.60;

    // ---- timings ----
    // Afterburner burst length, ticks.
    private static final float BOOST_DURATION_TICKS = 60f;
    // 5 seconds between boosts.
    public static final float BOOST_RECHARGE_TICKS = 100f;
    // Hover stays cheap and sustainable.
    public static final float HOVER_FUEL_PER_TICK = 0.12f;
    // Top-cruise burn; the floor is the slow-cruise burn.
    public static final float JET_FUEL_PER_TICK = 0.50f;
    private static final float CRUISE_FUEL_FLOOR = 0.12f;
    // Afterburner burn per tick.
    private static final float AFTERBURN_FUEL_PER_TICK = 1.00f;
    // Out of stamina mid-air: length and sink rate of the descent before disengaging.
    private static final float SPUTTER_TICKS = 25f;
    private static final double SPUTTER_DESCENT = 0.18;

    // Resync interval for the client readout, ticks.
    private static final int SYNC_INTERVAL = 5;

    private ExoFlight() {}

    // ===== read-side =====

    /* True while the suit is flying (hover or jet) — authoritative server-side flag. */
    public static boolean isFlying(PowerData data) {
        // Flags are stored as floats, and any nonzero value counts as set.
        return data.var(K_FLYING, 0f) != 0f;
    }

    public static boolean isFlying(ServerPlayer player) {
        return isFlying(PowerService.data(player));
    }

    /* True in Jet mode vs. hover. */
    public static boolean isJet(PowerData data) {
        return data.var(K_JET, 0f) != 0f;
    }
    public static boolean isJet(ServerPlayer player) {
        return isJet(PowerService.data(player));
    }

    /* True while the afterburner burst is running. */
    public static boolean isAfterburner(PowerData data) {
        return data.var(K_BOOST, 0f) > 0f;
    }

    /* True while an out-of-stamina descent is ticking down before the flight ends. */
    public static boolean isSputtering(PowerData data) {
        return data.var(K_SPUTTER, 0f) > 0f;
    }

    /* The actual flown speed (blocks/tick, eased) — client HUD readout. */
    public static float flownSpeed(PowerData data) {
        return data.var(K_SPEED, 0f);
    }

    /* Automatic jet brake level — 0 cruise, SOFT_BRAKE_LEVEL gentle S, 1 hard brake. */
    public static float brakeLevel(PowerData data) {
        return data.var(K_BRAKE, 0f);
    }

    /* Fraction of afterburner cooldown still remaining (1 -> just spent, 0 -> ready). */
    public static float boostRechargeRemaining(PowerData data) {
        // For example, 50 ticks left out of 100 reads as 0.5.
        return Mth.clamp(data.var(K_BOOST_CD, 0f) / BOOST_RECHARGE_TICKS, 0f, 1f);
    }

    /* Whether the mastery level for flight is met. */
    public static boolean unlocked(PowerData data) {
        return data.masteryLevel() >= FLIGHT_UNLOCK;
    }

    /* True when the player's DEFAULT flight mode is Jet; false → Hover. Stored in K_PREF_JET. */
    public static boolean defaultJet(PowerData data) {
        return data.var(K_PREF_JET, 0f) != 0f;
    }
    public static boolean defaultJet(ServerPlayer player) {
        return defaultJet(PowerService.data(player));
    }

    // ===== flight lifecycle =====

    /** The menu's Flight action. Engages when not flying, lands when flying. */
    public static void toggleFlight(ServerPlayer player) {
        // The power-id check lives here, not in engage. Other callers of engage are not gated by
        // it.
        if (player == null || !"exosavant".equals(PowerService.data(player).powerId())) return;
        if (isFlying(player)) disengage(player);
        else engage(player);
    }

    /* Lift off. Requires the assembled suit, the flight level, boots+leggings and enough stamina
     * for a tick of hover — {@link #tick} keeps draining it for hang time. */
    public static void engage(ServerPlayer player) {
        if (player == null || !player.isAlive()) return;
        PowerData data = PowerService.data(player);
        if (isFlying(data)) return;
        if (!ExoSuit.isSuited(player)) return;
        if (ExoSuit.isAssembling(player)) return;   // wait until the build-up finishes
        if (!unlocked(data)) {
            AbilityFeedback.fail(player, "awakened.exosavant.flight_locked", FLIGHT_UNLOCK);
            return;
        }
        if (!(ExoLoadout.hasPiece(player, ExoPiece.BOOTS)
                && ExoLoadout.hasPiece(player, ExoPiece.LEGGINGS))) {
            AbilityFeedback.fail(player, "awakened.exosavant.flight_no_legs");
            return;
        }
        // Only one tick of hover fuel is checked before launch. Running short after that is
        // handled by the sputter in tick.
        if (!StaminaSystem.canAfford(data, HOVER_FUEL_PER_TICK)) {
            player.displayClientMessage(Component.translatable("awakened.exosavant.power_low"), true);
            return;
        }

        TempFlight.grant(player);
        player.getAbilities().setFlyingSpeed(HOVER_FLY_SPEED);
        player.getAbilities().flying = true;
        player.onUpdateAbilities();

        data.setVar(K_FLYING, 1f);
        // Every flight starts in Hover. A Jet preference is applied afterward through setJet.
        data.setVar(K_JET, 0f);
        data.setVar(K_SPUTTER, 0f);
        data.setVar(K_GRACE, LAUNCH_GRACE_TICKS);
        // One consistent takeoff kick — mode-independent so Hover and Jet lift the same way.
        var dm = player.getDeltaMovement();
        // Only the vertical velocity is replaced, so existing horizontal momentum carries into the
        // flight.
        player.setDeltaMovement(dm.x, LAUNCH_IMPULSE, dm.z);
        player.hurtMarked = true;   // push the new velocity out this same tick
        player.resetFallDistance();

        ServerLevel level = player.serverLevel();
        Vec3 feet = player.position();
        Vfx.dustDome(level, feet, 1.6, 8);
        Vfx.ring(level, feet.add(0, 0.1, 0), 1.8, ExoFx.STEEL, 10);
        Fx.burst(level, ExoFx.dust(), feet, 14, 0.4, 0.05);
        Fx.burst(level, ParticleTypes.LARGE_SMOKE, feet, 10, 0.3, 0.03);
        Fx.sound(level, feet, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 0.6f);
        Fx.sound(level, feet, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.4f, 1.4f);

        // This must come after K_FLYING is set, because setJet returns early when not flying. The
        // heading is seeded from the velocity just given the launch impulse, so it starts tilted
        // upward. The seeded speed counts only the horizontal part.
        if (defaultJet(data)) setJet(player, true);   // open in the player's preferred mode
        PowerService.sync(player);
    }

    /* Land — cut the flying ability, restore the flying speed, stop the pose. */
    public static void disengage(ServerPlayer player) {
        if (player == null) return;
        PowerData data = PowerService.data(player);
        if (!isFlying(data)) return;

        teardown(player, data);

        ServerLevel level = player.serverLevel();
        Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5f, 1.2f);
        Fx.burst(level, ParticleTypes.SMOKE, player.position().add(0, 0.4, 0), 6, 0.3, 0.02);
        PowerService.sync(player);
    }

    /** While airborne, switch between Jet and Hover. */
    public static void toggleJet(ServerPlayer player) {
        if (!isFlying(player)) return;
        setJet(player, !isJet(player));
    }

    /* Enter/exit Jet mode. Entering seeds the eased speed and heading from current momentum;
     * leaving clears the afterburner and returns to hover. */
    public static void setJet(ServerPlayer player, boolean on) {
        PowerData data = PowerService.data(player);
        if (!isFlying(data)) return;
        data.setVar(K_JET, on ? 1f : 0f);
        if (on) {
            double spd = horizontalSpeed(player);
            data.setVar(K_SPEED, (float) spd);
            // Seed the automatic driver from inherited momentum so takeoff is smooth.
            data.setVar(K_CMD, (float) Mth.clamp(spd, 0, CRUISE_MAX));
            seedHeading(player, data);
            data.setVar(K_BOOST, 0f);
            data.setVar(K_BOOM_ARMED, 1f);
            PowerService.playAnimation(player, "jet_fly");
        } else {
            // Leaving mid-burn still spends the charge.
            if (data.var(K_BOOST, 0f) > 0f) data.setVar(K_BOOST_CD, BOOST_RECHARGE_TICKS);
            data.setVar(K_BOOST, 0f);
            data.setVar(K_SPEED, 0f);
            data.setVar(K_BOOM_ARMED, 0f);
            stopJetPose(player);
        }
        ServerLevel level = player.serverLevel();
        Vec3 at = player.position().add(0, 0.9, 0);
        if (on) {
            Fx.sound(level, at, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 0.8f);
            Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.3f, 1.7f);
            Vfx.sphere(level, at, 0.6, ExoFx.STEEL, 5);
        } else {
            Fx.sound(level, at, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5f, 1.3f);
        }
        PowerService.sync(player);
    }

    /** "Def. Flight" toggle: flips the player's default flight mode (Hover ↔ Jet). Does NOT fly the player — applies the next time a flight opens. */
    public static void toggleDefaultFlight(ServerPlayer player) {
        if (player == null || !"exosavant".equals(PowerService.data(player).powerId())) return;
        PowerData data = PowerService.data(player);
        // Only the stored preference changes here. Any flight already running keeps its current
        // mode.
        boolean nowJet = !defaultJet(data);
        data.setVar(K_PREF_JET, nowJet ? 1f : 0f);
        pushPref(player);
        player.displayClientMessage(Component.translatable(
                nowJet ? "awakened.exosavant.flight_default_jet" : "awakened.exosavant.flight_default_hover"), true);
    }

    /* Send this player's default flight mode to their own client. */
    public static void pushPref(ServerPlayer player) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player,
                new ExoFlightPrefSyncPayload(defaultJet(player)));
    }

    /* Ignite the afterburner while cruising in Jet mode: one press starts a fixed-length burst. */
    public static void igniteAfterburner(ServerPlayer player) {
        if (player == null) return;
        PowerData data = PowerService.data(player);
        if (!isFlying(data) || !isJet(data)) return;
        // A second press during a burn does nothing. Only braking or reverse input can end a burn
        // early.
        if (data.var(K_BOOST, 0f) > 0f) return;   // already burning — fixed-length burst, no cancel
        if (data.var(K_BOOST_CD, 0f) > 0f) return; // cooling down
        data.setVar(K_BOOST, BOOST_DURATION_TICKS);
        ServerLevel level = player.serverLevel();
        Vec3 at = player.position().add(0, 0.9, 0);
        Fx.sound(level, at, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 1.3f);
        Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.35f, 1.8f);
        PowerService.sync(player);
    }

    // ===== the per-tick heartbeat =====

    public static void tick(ServerPlayer player, PowerData data) {
        if (!isFlying(data) || !player.isAlive()) return;

        // Losing the suit mid-air lands the player through the full teardown.
        if (!ExoSuit.isSuited(player)) { disengage(player); return; }
        // The flight ability is gone without this system landing: drop the stale flying latch.
        if (!player.getAbilities().mayfly) {
            stopJetPose(player);
            player.getAbilities().setFlyingSpeed(DEFAULT_FLY_SPEED);
            player.onUpdateAbilities();
            resetVars(data);
            return;
        }
        long now = player.serverLevel().getGameTime();
        float grace = data.var(K_GRACE, 0f);
        // The local keeps the value read before this decrement, so the ground checks below see it.
        // With a grace of 6, the first six ticks after takeoff cannot land, and the seventh tick
        // is the first that can.
        if (grace > 0f) data.setVar(K_GRACE, grace - 1f);

        // Out of stamina mid-flight: ride the descent down, then land gently.
        if (data.var(K_SPUTTER, 0f) > 0f) {
            float left = data.var(K_SPUTTER, 0f) - 1f;
            data.setVar(K_SPUTTER, left);
            Vec3 dm = player.getDeltaMovement();
            // Sink speeds up by 0.06 per tick and is capped at SPUTTER_DESCENT, going 0 → -0.06 →
            // -0.12 → -0.18 and then holding. Horizontal drift is multiplied by 0.6 each tick, so
            // 1.0 becomes 0.6 and then 0.36.
            double sinkY = Math.max(-SPUTTER_DESCENT, dm.y - 0.06);
            player.setDeltaMovement(dm.x * 0.6, sinkY, dm.z * 0.6);
            player.hurtMarked = true;
            sputterFx(player);
            // The descent ends when its ticks run out or when the player touches ground after the
            // launch grace, whichever comes first.
            if (left <= 0f || (grace <= 0f && player.onGround())) {
                disengage(player);
            }
            return;
        }

        // Jet flies toward a commanded speed along an eased heading.
        boolean jet = isJet(data);
        boolean brakeKey = false;
        boolean afterburn = false;
        double target = 0.0;

        // The fuel burn, decided up front so the drain below is exact this tick.
        float burn;
        if (jet) {
            float forwardAxis = forwardAxis(player);
            double cmd = updateCommandedSpeed(data, forwardAxis, brakeKey);
            // The burst is counted down before the cancel check. On its last tick it still reports
            // burning and has already started the recharge. cancelAfterburner then sees K_BOOST at
            // 0 and leaves that recharge alone.
            afterburn = updateBoost(data);   // a TIMED boost that counts down on its own
            // Braking or reversing cancels the burst.
            if (afterburn && (brakeKey || forwardAxis < 0f)) {
                cancelAfterburner(data);
                afterburn = false;
            }
            if (afterburn) { target = AFTERBURN_SPEED; burn = AFTERBURN_FUEL_PER_TICK; }
            else { target = cmd; burn = cruiseBurn(cmd); }
            updateBrakeLevel(data, brakeKey, forwardAxis, afterburn);
        } else {
            burn = HOVER_FUEL_PER_TICK;                     // Hover always at its cheap sustain
            data.setVar(K_BRAKE, 0f);
        }

        // The return value is the stamina left after this tick's burn. Players with infinite
        // stamina never start the sputter, however low it reads.
        float left = StaminaSystem.drainSustained(data, now, burn);
        if (left <= 0f && !data.infiniteStamina()) {
            beginSputter(player, data);   // out of stamina → descend + land, never hard-drop
            return;
        }

        ServerLevel level = player.serverLevel();
        if (jet) {
            double spd = easeSpeed(data, target, brakeKey, afterburn);
            Vec3 dir = easeDirection(player, data);   // aim-driven, eased heading
            Vec3 vel = dir.scale(spd);
            // Jump = steady controlled climb; Shift = steady descent.
            if (jumpHeld(player)) {
                // The climb is added on top of the heading velocity. Looking upward while holding
                // jump climbs faster than JUMP_ASCEND alone.
                vel = vel.add(0, JUMP_ASCEND, 0);   // solid, consistent ascent regardless of direction
            } else if (player.isShiftKeyDown()) {
                vel = vel.add(0, -JUMP_ASCEND, 0);  // controlled descent regardless of orientation
            } else if (spd < BOB_IDLE_SPEED) {
                // One tiny low-amplitude bob keeps idle flight alive.
                double phase = (player.tickCount % BOB_PERIOD_TICKS) * (2 * Math.PI / BOB_PERIOD_TICKS)
                        + (player.getId() & 0xFF);
                vel = vel.add(0, BOB_MAX_VY * Math.cos(phase), 0);
            }
            // This replaces the whole velocity every tick, so vanilla gravity and drag have no
            // effect on jet flight. Climbing and diving come only from the heading and the jump or
            // shift terms.
            player.setDeltaMovement(vel);
            player.hurtMarked = true;
            player.resetFallDistance();
            maybeSonicBoom(level, player, data);
            // The shake runs only on every third tick while burning.
            if (afterburn && player.tickCount % 3 == 0) {
                Fx.shake(level, player.position(), 8.0, 0.05f, 2, 2);
            }
        } else {
            player.resetFallDistance();   // hover is a managed glide
        }

        // This applies in both modes. Once the grace has run out, touching ground ends the flight.
        if (grace <= 0f && player.onGround()) { disengage(player); return; }
        // The client readout is refreshed every 5 ticks, not every tick.
        if (player.tickCount % SYNC_INTERVAL == 0) PowerService.sync(player);
    }

    // ===== internals =====

    /** Jet steering from the synced keys: {@code +1} W/forward, {@code -1} S/back, 0 coast. */
    private static float forwardAxis(ServerPlayer player) {
        PowerData d = PowerService.data(player);
        // Holding both forward and back gives 0, which is treated as coasting.
        return (d.var(K_IN_FWD, 0f) - d.var(K_IN_BACK, 0f));
    }

    /** Ascent input: 0/1 synced. */
    private static boolean jumpHeld(ServerPlayer player) {
        // Inputs are stored as 0 or 1 floats, and 0.5 separates the two.
        return PowerService.data(player).var(K_IN_JUMP, 0f) > 0.5f;
    }

    /**
     * Server half of the client input mirror; the server flight tick reads it.
     */
    public static void setSyncedInput(ServerPlayer player, boolean forward, boolean backward, boolean jump) {
        if (player == null) return;
        PowerData data = PowerService.data(player);
        data.setVar(K_IN_FWD, forward ? 1f : 0f);
        data.setVar(K_IN_BACK, backward ? 1f : 0f);
        data.setVar(K_IN_JUMP, jump ? 1f : 0f);
    }

    /**
     * The automatic jet's speed brain: a stored commanded speed, driven by input.
     * W accelerates to cruise max, S brakes toward zero, neither coasts down. Afterburn
     * temporarily overrides this commanded speed — see {@link #updateBoost}.
     */
    private static double updateCommandedSpeed(PowerData data, float forwardAxis, boolean brakeInput) {
        double cmd = data.var(K_CMD, 0f);
        // Every branch clamps, so the commanded speed always stays within 0 to CRUISE_MAX.
        if (brakeInput) cmd = Math.max(0, cmd - HARD_BRAKE);
        else if (forwardAxis > 0f) cmd = Math.min(CRUISE_MAX, cmd + THRUST_ACCEL);
        else if (forwardAxis < 0f) cmd = Math.max(0, cmd - BRAKE_DECEL);
        else cmd = Math.max(0, cmd - COAST_DRAG);
        data.setVar(K_CMD, (float) cmd);
        return cmd;
    }

    /**
     * Tick the ignited boost down and return whether it's live. The recharge counts down only
     * while not burning.
     */
    private static boolean updateBoost(PowerData data) {
        // A burst of 60 gives exactly 60 burning ticks, with readings 60 down to 1. The recharge
        // drops only on jet ticks that are not burning. Hover ticks never reach this method, so
        // time spent in hover does not recharge the boost.
        float boost = data.var(K_BOOST, 0f);
        if (boost > 0f) {
            boost -= 1f;
            data.setVar(K_BOOST, boost);
            // Fixed-length burst ends and starts its recharge in the same tick.
            if (boost <= 0f) data.setVar(K_BOOST_CD, BOOST_RECHARGE_TICKS);
            return true; // burning counts down regardless of input
        }
        float cd = data.var(K_BOOST_CD, 0f);
        if (cd > 0f) data.setVar(K_BOOST_CD, cd - 1f);
        return false;
    }

    /** End the afterburner now (braking or reversing) and put it on the recharge clock. */
    private static void cancelAfterburner(PowerData data) {
        if (data.var(K_BOOST, 0f) > 0f) {
            data.setVar(K_BOOST, 0f);
            data.setVar(K_BOOST_CD, BOOST_RECHARGE_TICKS);
        }
    }

    /* Brake flare level from the brake and back input. Boost and near-stop suppress it. */
    private static void updateBrakeLevel(PowerData data, boolean brakeKey, float forwardAxis, boolean afterburn) {
        float level;
        // K_SPEED has not been eased yet this tick, so this reflects last tick's flown speed.
        if (afterburn || data.var(K_SPEED, 0f) <= BRAKE_MIN_SPEED) level = 0f;
        else if (brakeKey) level = 1f;
        else if (forwardAxis < 0f) level = SOFT_BRAKE_LEVEL;
        else level = 0f;
        data.setVar(K_BRAKE, level);
    }

    /** Continuous cruise fuel curve: slow cruise is cheap, top cruise is {@link #JET_FUEL_PER_TICK}. */
    private static float cruiseBurn(double speed) {
        float frac = (float) Mth.clamp(speed / CRUISE_MAX, 0.0, 1.0);
        // The burn rises linearly from the floor to the top rate. For example, a commanded speed
        // of 0.85 gives frac 0.5 and a burn of 0.12 + 0.5 × 0.38 = 0.31 per tick. The fuel is
        // based on commanded speed, not flown speed.
        return Mth.lerp(frac, CRUISE_FUEL_FLOOR, JET_FUEL_PER_TICK);
    }

    /** Slew the flown speed toward its target — the smooth power ramp. Returns the eased speed. */
    private static double easeSpeed(PowerData data, double target, boolean brakeKey, boolean afterburn) {
        double cur = data.var(K_SPEED, 0f);
        // Afterburn ramps up faster than normal acceleration; braking slows faster than coasting.
        double accel = afterburn ? BOOST_ACCEL_STEP : ACCEL_STEP;
        // The clamp stops the speed from overshooting its target. From 0, cruise takes 34 ticks to
        // reach 1.7 at 0.05 per tick. An afterburn from 1.7 reaches 2.6 in about 8 ticks. After
        // the burn, speed falls back from 2.6 to 1.7 in 9 ticks at DECEL_STEP.
        double step = target >= cur ? accel : (brakeKey ? BRAKE_STEP : DECEL_STEP);
        cur += Mth.clamp(target - cur, -step, step);
        data.setVar(K_SPEED, (float) cur);
        return cur;
    }

    /**
     * Ease the stored heading toward the camera look by {@link #TURN_RATE} per tick and return the
     * normalised result.
     */
    private static Vec3 easeDirection(ServerPlayer player, PowerData data) {
        Vec3 look = player.getLookAngle();
        Vec3 dir = storedHeading(data);
        // A zeroed heading, as left by resetVars, falls back to the look direction.
        if (dir.lengthSqr() < 1e-4) dir = look;
        // Each tick closes 28% of the gap between the heading and the look vector. After 10 ticks
        // roughly 4% of a small gap remains.
        Vec3 nd = dir.add(look.subtract(dir).scale(TURN_RATE));
        // This guards against a near-zero blend before normalizing.
        if (nd.lengthSqr() < 1e-6) nd = look;
        nd = nd.normalize();
        storeHeading(data, nd);
        return nd;
    }

    /** Seed the smoothed heading from the player's current momentum (else the look). */
    private static void seedHeading(ServerPlayer player, PowerData data) {
        Vec3 v = player.getDeltaMovement();
        storeHeading(data, v.lengthSqr() > 1e-4 ? v.normalize() : player.getLookAngle());
    }

    private static Vec3 storedHeading(PowerData data) {
        return new Vec3(data.var(K_HEAD_X, 0f), data.var(K_HEAD_Y, 0f), data.var(K_HEAD_Z, 0f));
    }

    private static void storeHeading(PowerData data, Vec3 dir) {
        data.setVar(K_HEAD_X, (float) dir.x);
        data.setVar(K_HEAD_Y, (float) dir.y);
        data.setVar(K_HEAD_Z, (float) dir.z);
    }

    private static double horizontalSpeed(ServerPlayer player) {
        Vec3 v = player.getDeltaMovement();
        // This ignores vertical speed, so climbing and diving do not count toward the seeded speed
        // or the boom thresholds.
        return Math.sqrt(v.x * v.x + v.z * v.z);
    }

    private static void maybeSonicBoom(ServerLevel level, ServerPlayer player, PowerData data) {
        // Fires only in afterburner, once per arming; rearms once the burn ends or speed drops below BOOM_OFF.
        boolean afterburn = isAfterburner(data);
        double horiz = horizontalSpeed(player);
        boolean armed = data.var(K_BOOM_ARMED, 0f) != 0f;
        // Horizontal speed can only reach BOOM_ON during a burn, because cruise tops out at 1.7. A
        // pitched heading lowers horizontal speed: at 2.6 flown, the boom needs a pitch of about
        // 40° or flatter.
        if (afterburn && armed && horiz >= BOOM_ON) {
            data.setVar(K_BOOM_ARMED, 0f);
            ExoFx.sonicBoom(level, player.position().add(0, 0.9, 0), player.getYRot());
        } else if (!armed && (!afterburn || horiz < BOOM_OFF)) {
            data.setVar(K_BOOM_ARMED, 1f);
        }
    }

    /** Stop the animation stack — the suit's flying pose goes with the flag. */
    private static void stopJetPose(ServerPlayer player) {
        PowerService.stopAnimation(player);
    }

    /** Out of stamina mid-flight: kill the engines and start the managed descent. */
    private static void beginSputter(ServerPlayer player, PowerData data) {
        stopJetPose(player);
        data.setVar(K_JET, 0f);
        data.setVar(K_SPEED, 0f);
        data.setVar(K_BRAKE, 0f);
        data.setVar(K_BOOM_ARMED, 0f);
        // K_FLYING is left set on purpose, so the following ticks take the sputter branch instead
        // of ending the flight at once.
        data.setVar(K_SPUTTER, SPUTTER_TICKS);
        player.displayClientMessage(Component.translatable("awakened.exosavant.power_low"), true);
        ServerLevel level = player.serverLevel();
        Fx.sound(level, player.position(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.8f, 0.7f);
        PowerService.sync(player);
    }

    /** Dying smoke at the thrusters for the descent. */
    private static void sputterFx(ServerPlayer player) {
        // The smoke likewise runs only on every third tick of the descent.
        if (player.tickCount % 3 != 0) return;
        ServerLevel level = player.serverLevel();
        Vec3 at = player.position().add(0, 0.4, 0);
        Fx.burst(level, ParticleTypes.LARGE_SMOKE, at, 4, 0.25, 0.01);
        Fx.burst(level, ParticleTypes.SMOKE, at, 2, 0.2, 0.0);
    }

    /* Full state reset — stop the pose, restore the flying speed, revoke flight, clear vars. */
    private static void teardown(ServerPlayer player, PowerData data) {
        stopJetPose(player);
        // The speed is restored before revoke and onUpdateAbilities, so the ability update sends
        // both changes together.
        player.getAbilities().setFlyingSpeed(DEFAULT_FLY_SPEED);
        TempFlight.revoke(player, false);
        player.onUpdateAbilities();
        resetVars(data);
    }

    private static void resetVars(PowerData data) {
        // This also clears the boost recharge, so landing and relaunching starts with the
        // afterburner ready. K_PREF_JET is not cleared, so the default mode survives landing.
        data.setVar(K_FLYING, 0f);
        data.setVar(K_JET, 0f);
        data.setVar(K_SPUTTER, 0f);
        data.setVar(K_GRACE, 0f);
        data.setVar(K_CMD, 0f);
        data.setVar(K_SPEED, 0f);
        data.setVar(K_HEAD_X, 0f);
        data.setVar(K_HEAD_Y, 0f);
        data.setVar(K_HEAD_Z, 0f);
        data.setVar(K_BOOST, 0f);
        data.setVar(K_BOOST_CD, 0f);
        data.setVar(K_BOOM_ARMED, 0f);
        data.setVar(K_BRAKE, 0f);
        // Clear stale input so re-entry cannot inherit held steering.
        data.setVar(K_IN_FWD, 0f);
        data.setVar(K_IN_BACK, 0f);
        data.setVar(K_IN_JUMP, 0f);
    }

    /** Power teardown: ends flight state unconditionally. */
    public static void clear(ServerPlayer player) {
        // This does not check isFlying, so flight is revoked and the vars are cleared even when no
        // flight is running.
        teardown(player, PowerService.data(player));
    }
}
