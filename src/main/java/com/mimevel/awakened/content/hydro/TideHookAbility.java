package com.mimevel.awakened.content.hydro;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * TIDE HOOK — a grappling line of water cast along the look direction. If the look ray finds a living
 * entity it is GRABBED and held out in front of the caster; otherwise, if it finds a BLOCK, the caster
 * is launched toward it.
 *
 * While a mob is held, secondary actions throw it (drown damage), let the line out, or reel it in.
 * Releasing drops the hold; the hold also ends on its own after a few seconds.
 */
public final class TideHookAbility extends Ability {

    private static final float COST = 12f;             // stamina cost
    private static final int UNLOCK = 7;               // unlock level
    private static final float WATER = 2f;             // water drawn per hook
    private static final double AIM_RANGE = 22.0;      // look-ray reach for grabbing
    private static final double MIN_HOLD = 2.0;
    private static final double MAX_HOLD = 16.0;       // per-use tether reach (before mastery)
    private static final double HOLD_STEP = 1.5;
    private static final int MAX_TICKS = 100;          // ~5s per grab
    private static final double FOLLOW_GAIN = 0.85;    // how hard it reels a mob to the hold point
    private static final double FOLLOW_MAX_SPEED = 2.0;
    private static final double PULL_SPEED = 2.1;      // block pull launch
    private static final double THROW_SPEED = 2.2;     // how hard a shackled mob is hurled
    private static final float THROW_DAMAGE = 5f;      // drown damage on the throw

    private final Map<UUID, Grab> grabs = activeState();

    /** One live grab — a shackled mob the water leash holds out in front of the player. */
    private static final class Grab {
        private final LivingEntity target;
        private double holdDist;
        private final double maxHold;
        private int ticksLeft;

        private Grab(LivingEntity target, double holdDist, double maxHold, int ticksLeft) {
            this.target = target; this.holdDist = holdDist; this.maxHold = maxHold; this.ticksLeft = ticksLeft;
        }
    }

    @Override protected boolean cancelsOnDimensionChange() { return true; }
    @Override public boolean usesGripControls() { return true; }
    @Override public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(THROW_DAMAGE).range(AIM_RANGE).build(); }

    public TideHookAbility() { super("tide_hook", COST, UNLOCK); }

    @Override
    public boolean activate(ServerPlayer player) {
        // Only one grab per player; a second activation while holding a mob fails as busy rather
        // than replacing the held target.
        if (grabs.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        ServerLevel level = player.serverLevel();
        Vec3 hand = AimUtil.handPosition(player);                     // anchored to his HAND, not his face
        double range = MasteryScaling.scaled((float) AIM_RANGE, player);
        double maxHold = MasteryScaling.scaled((float) MAX_HOLD, player);

        // ── AIM: what is actually being looked at? A mob/player → grab it; else a block → pull. ──
        LivingEntity target = AimUtil.aimedLivingEntity(player, range);
        if (target != null) {
            // Water is drawn only once a target is found, so a miss that finds neither a mob nor a
            // block costs no water.
            Hydro.Draw draw = Hydro.draw(player, WATER, hand);
            if (!draw.ok()) { failFeedback(player, draw); return false; }
            // Hold distance starts at the measured eye-to-feet distance, clamped to [MIN_HOLD,
            // maxHold]. With maxHold 16, a mob 25 away is held at 16 and one 1 away is held at 2.
            double holdDist = Math.max(MIN_HOLD, Math.min(maxHold, player.getEyePosition().distanceTo(target.position())));
            grabs.put(player.getUUID(), new Grab(target, holdDist, maxHold, MAX_TICKS));
            Fx.sound(level, player.position(), SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 1.0f, 0.8f);
            return true;
        }

        HitResult hit = player.pick(range, 1.0f, false);              // no block either → nothing to tether
        if (hit.getType() != HitResult.Type.BLOCK) return fail(player, "awakened.hydrokinetic.no_hook");

        Hydro.Draw draw = Hydro.draw(player, WATER, hand);
        if (!draw.ok()) { failFeedback(player, draw); return false; }
        Vec3 to = hit.getLocation();
        Vec3 dir = to.subtract(player.getEyePosition()).normalize();
        // The 0.35 lift is added after scaling. Aiming level therefore launches at (2.1, 0.35, 0)
        // for a look along +X, which clears small ledges.
        player.setDeltaMovement(dir.x * PULL_SPEED, dir.y * PULL_SPEED + 0.35, dir.z * PULL_SPEED);
        // Setting hurtMarked makes the server send the new velocity to the client; without it the
        // launch would not show on the player's side.
        player.hurtMarked = true;
        // Fall distance is cleared and 60 ticks of slow falling are given so the arc ends without
        // fall damage.
        player.resetFallDistance();
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, false));
        stream(level, hand, to);
        Fx.sound(level, player.position(), SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS, 1.0f, 1.2f);
        return true;
    }

    /** Hold: the shackled mob is pulled toward a point in front of the player and weakened while held. */
    @Override
    public void serverTick(ServerPlayer player) {
        Grab grab = grabs.get(player.getUUID());
        if (grab == null) return;
        LivingEntity target = grab.target;
        // A dead or removed target ends the grab silently, with no splash cue.
        if (!target.isAlive() || target.isRemoved()) { grabs.remove(player.getUUID()); return; }
        ServerLevel level = player.serverLevel();

        Vec3 hold = player.getEyePosition().add(player.getLookAngle().scale(grab.holdDist));
        // The hold point is compared with the body centre, not the feet, so the mob is centred on
        // the look line.
        Vec3 center = target.position().add(0, target.getBbHeight() * 0.5, 0);
        Vec3 toHold = hold.subtract(center);
        double dist = toHold.length();
        // Speed is distance × 0.85, capped at 2.0. A 1-block gap gives 0.85 per tick and a 4-block
        // gap gives 2.0. Under 0.05 it stops, to avoid normalising a near-zero vector.
        Vec3 desired = dist < 0.05 ? Vec3.ZERO : toHold.normalize().scale(Math.min(dist * FOLLOW_GAIN, FOLLOW_MAX_SPEED));
        target.setDeltaMovement(desired);
        target.hurtMarked = true;
        target.resetFallDistance();
        // the yoyo shackles them — slowed and weakened while held
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 2, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 8, 1, false, false));

        stream(level, AimUtil.handPosition(player), center);              // the leash, hand → body
        // Age runs from 0 to 99 over a full hold and drives the ring rotation.
        waterShackle(level, center, MAX_TICKS - grab.ticksLeft);            // the YOYO: water coiling around the mob

        // The decrement comes after the effects, so a grab lasts exactly MAX_TICKS ticks before
        // drop.
        grab.ticksLeft--;
        if (grab.ticksLeft <= 0) drop(player);
    }

    /** Rings of water locked around the mob — falling water, the shared Hydro dust, and a
     *  counter-rotating ring of bubbles, all orbiting on a horizontal plane. */
    private static void waterShackle(ServerLevel level, Vec3 center, int age) {
        // The rings turn 0.40 radians per tick.
        double phase = age * 0.40;                          // the rings turn as the hold goes on
        Vec3 u = new Vec3(1, 0, 0), v = new Vec3(0, 0, 1);  // horizontal orbit plane
        // outer coils — falling-water sparkle, then a steady ring of the shared Hydro dust
        Fx.ring(level, ParticleTypes.FALLING_WATER, center, u, v, 0.55, 9, phase);
        Fx.ring(level, Hydro.WATER_DUST, center, u, v, 0.50, 9, phase);
        // inner bubble ring (counter-rolling)
        Fx.ring(level, ParticleTypes.BUBBLE, center, u, v, 0.45, 6, -phase * 0.7);
    }

    @Override
    public void onRelease(ServerPlayer player) { drop(player); }

    @Override
    public void onSecondaryAction(ServerPlayer player, int action) {
        if (!grabs.containsKey(player.getUUID())) return;
        switch (action) {
            case 0 -> fling(player);                                   // throw it along the look direction
            case 1 -> adjustHold(player, HOLD_STEP);                   // let the line out
            case 2 -> adjustHold(player, -HOLD_STEP);                  // reel in
            default -> { }
        }
    }

    private void drop(ServerPlayer player) {
        // Removing first makes drop safe to call twice, from release and from timeout.
        Grab grab = grabs.remove(player.getUUID());
        if (grab == null) return;
        if (grab.target.isAlive()) {
            Fx.sound(player.serverLevel(), player.position(), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.5f, 0.8f);
        }
    }

    private void adjustHold(ServerPlayer player, double delta) {
        Grab g = grabs.get(player.getUUID());
        // The clamp uses the maxHold captured at grab time, so later mastery changes do not affect
        // a hold already in progress.
        if (g != null) g.holdDist = Math.max(MIN_HOLD, Math.min(g.maxHold, g.holdDist + delta));
    }

    /** Hurl the shackled mob along the look direction and deal drown damage. */
    private void fling(ServerPlayer player) {
        // The grab is removed before the alive check, so a throw always ends the hold, even on a
        // dead target.
        Grab grab = grabs.remove(player.getUUID());
        if (grab == null || !grab.target.isAlive()) return;
        LivingEntity target = grab.target;
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        target.setDeltaMovement(look.x * THROW_SPEED, look.y * THROW_SPEED + 0.20, look.z * THROW_SPEED);
        target.hurtMarked = true;
        Dmg.hurt(target, level, Dmg.by(player, DamageTypes.DROWN), MasteryScaling.scaledDamage(THROW_DAMAGE, player, balanceKey()));
        Fx.burst(level, ParticleTypes.SPLASH, target.position().add(0, target.getBbHeight() * 0.5, 0), 30, 0.5, 0.2);
        Fx.sound(level, player.position(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.8f, 0.7f);
        MasterySystem.award(player, MasteryReason.HIT);
    }


    private void failFeedback(ServerPlayer player, Hydro.Draw draw) {   // shared Hydrokinetic common-state cues
        if (draw.source() == Hydro.Source.NETHER) HydroFeedback.nether(player);
        else HydroFeedback.dry(player);
    }

    /** Render a taut stream of water particles from origin to target. */
    private static void stream(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        // About 3 particles per block, with at least 4 steps. A 10-block leash gives 30 steps and
        // 31 points, including both ends.
        int steps = Math.max(4, (int) (delta.length() * 3));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(delta.scale((double) i / steps));
            Hydro.water(level, p, 1, 0.03);              // the shared water swirl
        }
    }
}
