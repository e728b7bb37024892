package com.mimevel.awakened.content.graviton;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * Gravity Leap — Graviton's mobility ability. The player hurls themself forward-and-up, then drifts down on
 * slow falling, trailing portal particles for the first part of the flight. Casting it at low health counts
 * as a survival use for mastery.
 *
 * A CONTROLLED LAUNCH: a fixed forward speed (scaled by mastery) plus a fixed lift — the look direction only
 * picks the horizontal heading.
 */
public final class GravityLeapAbility extends Ability {
    private static final float COST = 16f;
    private static final int UNLOCK = 7;

    /** Launch: a fixed forward speed (blocks/tick; scaled by mastery) and a fixed lift. */
    private static final double FORWARD = 1.10, LIFT = 0.95;
    /** Slow-fall window: ~6s of controlled descent. */
    private static final int FLOAT_TICKS = 120;
    /** Particle trail for up to ~3s while airborne. */
    private static final int TRAIL_TICKS = 60;
    /** "Survival" threshold — casting at or below this health counts as a survival use. */
    private static final float LOW_HEALTH = 6f;

    /** UUID → trail ticks remaining (only present while trailing). */
    private final Map<UUID, Integer> floating = playerState();

    public GravityLeapAbility() {
        super("gravity_leap", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsRange().build(); // mastery scales the launch distance
    }

    @Override
    public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 horiz = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z);
        // Looking straight up or down sends the leap toward +Z, not along the body yaw.
        if (horiz.lengthSqr() < 1.0e-4) horiz = new Vec3(0, 0, 1);
        horiz = horiz.normalize();
        // Controlled, fixed launch (not aim-stacked). Write-once velocity.
        double forward = MasteryScaling.scaled(FORWARD, player);
        // Setting the velocity replaces any momentum, so repeated casts do not stack speed.
        player.setDeltaMovement(horiz.x * forward, LIFT, horiz.z * forward);
        player.hurtMarked = true;
        player.resetFallDistance();

        // Slow-fall the whole airtime, plus a particle trail for the first stretch of the flight.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, FLOAT_TICKS, 0, false, false));
        // A recast resets the trail to its full 60 ticks.
        floating.put(player.getUUID(), TRAIL_TICKS);

        GravitySupport.warpBurst(level, player.position(), 24, 0.4);
        PowerService.playAnimation(player, "gravity_leap");
        Fx.sound(level, player.position(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 0.5f);
        Fx.sound(level, player.position(), SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.4f, 1.2f);
        // This counts at 6 health or less, checked after the launch.
        if (player.getHealth() <= LOW_HEALTH) MasterySystem.award(player, MasteryReason.SURVIVAL);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Integer ticks = floating.get(player.getUUID());
        if (ticks == null) return;
        // The burst is emitted on the final tick too, so a full trail gives 60 bursts.
        Fx.burst(player.serverLevel(), ParticleTypes.PORTAL, player.position().add(0, 0.2, 0), 3, 0.2, 0.02);
        // After the launch tick, touching the ground ends the trail at once, whatever ticks remain.
        if (ticks > 1 && (ticks == TRAIL_TICKS || !player.onGround())) {
            floating.put(player.getUUID(), ticks - 1);
        } else {
            floating.remove(player.getUUID());
        }
    }
}
