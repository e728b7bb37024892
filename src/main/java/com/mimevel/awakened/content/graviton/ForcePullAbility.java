package com.mimevel.awakened.content.graviton;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Force Pull. Hold to build pressure; let go and gravity releases — reel in the thing you're looking at and
 * crush it. The longer you charge, the farther your sight reaches, the swifter the pull, the heavier the crush.
 * A full charge releases on its own.
 *
 * While charging, an orb of portal particles swells in front of the palm and a heartbeat sounds, rising in
 * pitch. On release a tether of particles runs from the target to the hand, a warp burst marks the target, and
 * the release sounds scale with the charge.
 */
public final class ForcePullAbility extends Ability {
    private static final float COST = 10f;

    /** Full charge takes 28 ticks; at full charge the pull fires by itself. */
    public static final int MAX_CHARGE_TICKS = 28;
    /** Pull range: from a tap to fully charged. */
    private static final double MIN_RANGE = 22.0, MAX_RANGE = 34.0;
    /** Pull strength: a slow drift to a fast yank. */
    private static final double MIN_STRENGTH = 2.0, MAX_STRENGTH = 4.2;
    /** Lift: the target floats up a touch before it's dragged. */
    private static final double MIN_LIFT = 0.30, MAX_LIFT = 0.85;
    /** Crush damage: a tap barely sears, the full press buries it. */
    private static final float MIN_DAMAGE = 4f, MAX_DAMAGE = 11f;

    /** The orb's position from the player's EYE: forward along their gaze (how far out it's raised),
     *  minus UP (how far it sits below the gaze — the palm, not the forehead). Shared by the charge effects
     *  and the release so everything gathers to the visible orb. */
    private static final double ORB_FORWARD = 0.55, ORB_DOWN = 0.45;
    /** The orb's radius: small at tap, swollen at full charge. */
    private static final double ORB_MIN_R = 0.05, ORB_MAX_R = 0.5;

    /** Per-player charge progress (0→{@value #MAX_CHARGE_TICKS}); only actively-charging players are tracked.
     *  The charge effects (particles, heartbeats) are driven off this in {@code serverTick}. */
    private final Map<UUID, Charge> charges = activeState();

    public ForcePullAbility() {
        super("force_pull", COST, 0);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // Only one charge per player may exist, so a second press while holding is refused.
        if (charges.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        charges.put(player.getUUID(), new Charge());
        ServerLevel level = player.serverLevel();
        GravitySupport.warpBurst(level, orbCenter(player), 6, 0.15); // the spark igniting in the palm, on press
        Fx.sound(level, player.position(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.3f, 1.7f);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Charge charge = charges.get(player.getUUID());
        if (charge == null) return;
        // The charge counts up to MAX_CHARGE_TICKS, where the auto-release below fires.
        charge.ticks = Math.min(MAX_CHARGE_TICKS, charge.ticks + 1);
        float frac = charge.ticks / (float) MAX_CHARGE_TICKS;
        ServerLevel level = player.serverLevel();

        Vec3 orb = orbCenter(player);
        double radius = lerp(ORB_MIN_R, ORB_MAX_R, frac);
        // The orb in the palm: a particle shell + accretion motes, denser as it swells (bounded cost).
        Fx.sphereShell(level, ParticleTypes.PORTAL, orb, radius, 4 + (int) (frac * 24f));
        // The inner motes appear only past 20% charge, which is tick 6 or later.
        if (frac > 0.2f)
            Fx.burst(level, ParticleTypes.REVERSE_PORTAL, orb, 1 + (int) (frac * 3f), radius * 0.4, 0);

        // The heartbeat: every sixth tick, rising in pitch as the pressure builds.
        if (charge.ticks % 6 == 0)
            Fx.sound(level, player.position(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.5f, 0.6f + frac);

        // Topped out: the pull releases itself (auto-release at full charge).
        if (charge.ticks >= MAX_CHARGE_TICKS) {
            // Removing before firing makes a later onRelease find nothing, so an auto-released
            // pull never fires twice.
            charges.remove(player.getUUID());
            fire(player, MAX_CHARGE_TICKS);
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        Charge charge = charges.remove(player.getUUID());
        if (charge != null) fire(player, charge.ticks);
    }

    private void fire(ServerPlayer player, int chargeTicks) {
        // A release before any tick gives frac 0, so it uses all the MIN values.
        float frac = Math.min(1f, chargeTicks / (float) MAX_CHARGE_TICKS);
        ServerLevel level = player.serverLevel();
        PowerService.playAnimation(player, "force_pull_release");
        // One tick gives a range of 22 + 12/28 ≈ 22.4 blocks, and a full charge gives 34.
        double range = lerp(MIN_RANGE, MAX_RANGE, frac);
        LivingEntity target = AimUtil.aimedLivingEntity(player, range);
        // When no target is found, no pull, crush or mastery award happens.
        if (target == null) {
            // Nothing answered the call: the palm bursts empty in a puff of smoke.
            Fx.burst(level, ParticleTypes.SMOKE, orbCenter(player), 6, 0.15, 0);
            Fx.sound(level, player.position(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.5f, 1.5f);
            return;
        }
        // The pull destination is measured from the feet, 1.5 blocks along the look and 0.2 up.
        // The tether end below uses AimUtil.handPosition instead.
        Vec3 hand = player.position().add(player.getLookAngle().scale(1.5)).add(0, 0.2, 0);
        GravitySupport.pull(target, hand,
                MasteryScaling.scaled(lerp(MIN_STRENGTH, MAX_STRENGTH, frac), player),
                lerp(MIN_LIFT, MAX_LIFT, frac));
        // At half charge the crush is 7.5 damage before mastery scaling.
        GravitySupport.crush(level, player, target,
                MasteryScaling.scaledDamage(lerp(MIN_DAMAGE, MAX_DAMAGE, frac), player, balanceKey()));

        // The tether: a line of motes from the target all the way to the hand.
        Vec3 from = target.position().add(0, target.getBbHeight() * 0.5, 0);
        Vec3 toHand = AimUtil.handPosition(player);
        // There are 8 to 16 segments, which draw segments + 1 points, both ends included.
        int segments = 8 + (int) (frac * 8);
        for (int i = 0; i <= segments; i++) {
            Vec3 point = from.lerp(toHand, i / (double) segments);
            Fx.burst(level, ParticleTypes.PORTAL, point, 1, 0.02, 0);
        }
        GravitySupport.warpBurst(level, from, 12 + (int) (frac * 18f), 0.3 + frac * 0.4);

        // The release sound: louder and deeper with more charge.
        Fx.sound(level, player.position(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                0.4f + frac * 0.4f, 1.4f - frac * 0.6f);
        // Above 45% charge, (frac − 0.45) / 0.55 rescales to 0..1. Volume goes from 0.25 to 0.6
        // and pitch from 1.4 to 1.1.
        if (frac > 0.45f) // the stronger the pull, the louder the wake
            Fx.sound(level, player.position(), SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.25f + (frac - 0.45f) / 0.55f * 0.35f, 1.4f - (frac - 0.45f) / 0.55f * 0.3f);

        // Every pull that finds a target earns mastery, whatever the charge.
        MasterySystem.award(player, MasteryReason.HIT);
    }

    /** The orb's live position: forward along their gaze, down to the palm. */
    private static Vec3 orbCenter(ServerPlayer player) {
        // The up vector tilts with pitch, so the orb stays below the gaze whichever way they look.
        return player.getEyePosition()
                .add(player.getViewVector(1f).scale(ORB_FORWARD))
                .subtract(player.getUpVector(1f).scale(ORB_DOWN));
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    private static double lerp(double from, double to, float t) {
        return from + (to - from) * t;
    }

    /** Per-player charge state — just the hold progress. */
    private static final class Charge {
        private int ticks;
    }
}
