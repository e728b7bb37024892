/*
 * Runs a held lightning beam. Activation takes a fixed stamina charge and stores a per-player
 * Beam. Each server tick then drains stamina, ray-casts from the eye, redraws arcs from both
 * hands, plays channel sounds and pulses damage to entities near the eye-to-impact segment.
 * Release, exhaustion or a player reset removes the Beam. The Beam map is the only state shared by
 * activate, serverTick, onRelease and clearPlayer, and serverTick does nothing for a player
 * without an entry.
 */
package com.mimevel.awakened.content.stormcaller;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Tesla Beam — hold to channel a lightning beam. While held it draws arcs from both
 * hands to the aim point every few ticks and pulses damage to everything along the
 * line. Releasing the key or running out of stamina ends it. Stamina drains per tick
 * through the {@link StaminaSystem} sustained-drain API.
 */
public final class TeslaBeamAbility extends Ability {

    private static final float UPFRONT_COST = 6f;
    private static final int UNLOCK = 3;
    private static final float DRAIN_PER_TICK = 0.5f; // ~10/sec.
    private static final double RANGE = 18;
    private static final double BEAM_RADIUS = 1.1;
    private static final int DAMAGE_INTERVAL = 4;
    private static final int VISUAL_INTERVAL = 3; // re-stamp cadence — below the arc lifetime.
    private static final float DAMAGE_PER_PULSE = 4f;
    private static final int SYNC_INTERVAL = 5;

    private final Map<UUID, Beam> beams = playerState();

    public TeslaBeamAbility() {
        super("tesla_beam", UPFRONT_COST, UNLOCK);
    }

    @Override
    public float staminaCost(ServerPlayer player) {
        return 0; // stamina is taken in activate() and by the per-tick drain.
    }

    @Override
    public com.mimevel.awakened.core.progression.AbilityScaling scalingInfo() {
        return com.mimevel.awakened.core.progression.AbilityScaling.of().damage(DAMAGE_PER_PULSE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (beams.containsKey(player.getUUID())) {
            // A repeat activation while the beam exists neither charges stamina again nor resets
            // the beam's tick counter.
            return true; // already channelling.
        }
        PowerData data = PowerService.data(player);
        // Infinite-stamina players skip both this check and the deduction below. Exactly 6 stamina
        // is enough and leaves 0.
        if (!data.infiniteStamina() && data.stamina() < UPFRONT_COST) {
            return fail(player, "awakened.feedback.no_stamina");
        }
        if (!data.infiniteStamina()) {
            data.setStamina(data.stamina() - UPFRONT_COST); // upfront cost; the sustained drain does the rest.
        }
        beams.put(player.getUUID(), new Beam());
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 0.6f, 1.8f);
        PowerService.playAnimation(player, "tesla_channel");
        PowerService.sync(player);
        return true;
    }

    @Override
    public void onRelease(ServerPlayer player) {
        endBeam(player);
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Beam beam = beams.get(player.getUUID());
        if (beam == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        PowerData data = PowerService.data(player);
        if (!data.infiniteStamina()) {
            float remaining = StaminaSystem.drainSustained(data, level.getGameTime(), DRAIN_PER_TICK);
            // The beam ends as soon as drainSustained reports nothing left. The return skips the
            // ray-cast and damage for that tick.
            if (remaining <= 0) {
                endBeam(player);
                return;
            }
            // A stamina sync goes out every 5 ticks, and only while stamina is actually being
            // drained.
            if (player.tickCount % SYNC_INTERVAL == 0) {
                PowerService.sync(player);
            }
        }

        Vec3 eye = player.getEyePosition();
        Vec3 dir = player.getViewVector(1).normalize();
        Vec3 far = eye.add(dir.scale(RANGE));
        // The ray-cast stops at block colliders and passes through fluids. With no block hit, the
        // beam ends at the full 18-block reach.
        BlockHitResult hit = level.clip(new ClipContext(eye, far, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        Vec3 end = hit.getType() != HitResult.Type.MISS ? hit.getLocation() : far;

        // Beams from both hands to the impact point, re-drawn every few ticks.
        int t = beam.tick++;
        // The counter starts at 0, so arcs appear on the first tick. Redrawing every 3 ticks
        // against the 4-tick arc lifetime in StormFx.beam keeps consecutive arcs overlapping.
        if (t % VISUAL_INTERVAL == 0) {
            drawBeam(level, AimUtil.handPosition(player, false), end);
            drawBeam(level, AimUtil.handPosition(player, true), end);
        }
        channelSound(level, eye, t);

        // Pulses fall on t = 0, 4, 8 and so on: 5 per second, or 20 base damage per second before
        // mastery scaling.
        if (t % DAMAGE_INTERVAL == 0) {
            float damage = MasteryScaling.scaledDamage(DAMAGE_PER_PULSE, player, balanceKey());
            boolean hitAny = false;
            // The box spanning eye to end, padded by 1.6, is only a coarse pre-filter; the segment
            // distance below decides each hit.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(eye, end).inflate(BEAM_RADIUS + 0.5), e -> e != player && e.isAlive())) {
                // Distance from the target to the beam's SEGMENT — endpoint math would
                // miss foes standing mid-line.
                double d = distToSegment(target.getBoundingBox().getCenter(), eye, end);
                // Reach grows with the target's size. A 0.6-wide mob is hit when its box centre
                // lies within 1.1 + 0.3 = 1.4 blocks of the segment.
                if (d <= BEAM_RADIUS + target.getBbWidth() * 0.5) {
                    // Every target within reach sets hitAny, whatever Dmg.hurt returns.
                    Dmg.hurt(target, level, Dmg.by(player, DamageTypes.LIGHTNING_BOLT), damage);
                    target.hurtMarked = true;
                    hitAny = true;
                }
            }
            if (hitAny) {
                // Mastery is awarded once per pulse, not once per target.
                MasterySystem.award(player, MasteryReason.HIT);
                Fx.sound(level, end, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.4f, 2f);
            }
        }
    }

    /** Short crackling zaps at the eye plus a periodic beacon hum. */
    private static void channelSound(ServerLevel level, Vec3 at, int t) {
        // A zap plays every 4 ticks with a random pitch between 1.5 and 2.0, and a beacon hum
        // plays every 30 ticks.
        if (t % 4 == 0) {
            float pitch = 1.5f + level.getRandom().nextFloat() * 0.5f;
            Fx.sound(level, at, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.16f, pitch);
        }
        if (t % 30 == 0) {
            Fx.sound(level, at, SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.22f, 1.7f);
        }
    }

    private void endBeam(ServerPlayer player) {
        // Removal doubles as the guard, so a release after the beam already ended through
        // exhaustion plays no second sound and sends no second sync.
        if (beams.remove(player.getUUID()) == null) {
            return;
        }
        PowerService.stopAnimation(player);
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.4f, 1.6f);
        PowerService.sync(player);
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // A reset removes the beam and stops the animation but plays no deactivate sound and sends
        // no sync, unlike endBeam.
        if (beams.remove(player.getUUID()) != null) {
            PowerService.stopAnimation(player); // a reset mid-channel stands the cast down too.
        }
        super.clearPlayer(player);
    }

    private static void drawBeam(ServerLevel level, Vec3 a, Vec3 b) {
        StormFx.beam(level, a, b);
    }

    /** Shortest distance from {@code p} to the segment {@code a}-{@code b}. */
    private static double distToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double len2 = ab.lengthSqr();
        // When the impact point sits on the eye, the segment collapses to a point, and this check
        // avoids dividing by a near-zero length.
        if (len2 < 1e-6) {
            return p.distanceTo(a);
        }
        // The projection is clamped to [0, 1]. With a=(0,0,0), b=(10,0,0) and p=(4,2,0), t=0.4 and
        // the distance is 2. With p=(-3,1,0), t clamps to 0 and the distance to a is about 3.16.
        double t = Math.max(0, Math.min(1, p.subtract(a).dot(ab) / len2));
        return p.distanceTo(a.add(ab.scale(t)));
    }

    /**
     * Holds the channel's own tick counter, separate from player.tickCount, so visual, damage and
     * sound cadences all count from the moment of activation.
     */
    private static final class Beam {
        private int tick;
    }
}
