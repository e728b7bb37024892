package com.mimevel.awakened.content.teleporter;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Instant-cast short-range reposition toward the crosshair. Range scales with
 * mastery — AbilityScaling: blink range.
 *
 * <p>The player gets a few ticks of invulnerability on arrival, and a blink
 * made at low health counts as a survival moment for mastery.
 */
public final class BlinkAbility extends Ability {

    private static final float COST = 12f;
    /**
     * Base value reported by scalingInfo. activate applies MasteryScaling.scaled to it at cast
     * time.
     */
    private static final double MAX_RANGE = 12;       // unscaled
    private static final double STEP = 0.5;
    /** Minimum distance the landing must be from the start of the scan. */
    private static final double MIN_DISTANCE = 1.5;
    /**
     * Passed to findLandingToward as maxDrop. SmokeVeil allows only 4.
     */
    private static final int MAX_DROP = 6;
    /** Invulnerability granted on arrival. */
    private static final int IFRAME_TICKS = 10;
    /** A blink at or below this health counts as a survival moment. */
    private static final float LOW_HEALTH = 6f;

    public BlinkAbility() {
        // Passes 0 where the other teleporter abilities pass an UNLOCK constant.
        super("blink", COST, 0);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().range(MAX_RANGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        double range = MasteryScaling.scaled(MAX_RANGE, player);
        Vec3 eye = player.getEyePosition();
        // Aim point is the crosshair hit within the mastery-scaled range.
        Vec3 aimPoint = player.pick(range, 1.0f, false).getLocation();
        Vec3 to = TeleportSupport.findLandingToward(player, eye, aimPoint, MIN_DISTANCE, STEP, MAX_DROP);
        // No landing found: the cast fails before any ghost, effect or movement.
        if (to == null) {
            return fail(player, "awakened.teleporter.no_landing");
        }

        PowerService.playAnimation(player, "blink");
        Vec3 from = player.position().add(0, player.getBbHeight() * 0.5, 0);
        // Leave the afterimage at the starting spot before moving the caster.
        TeleFx.ghost(level, player);
        TeleportSupport.puff(level, from);
        player.teleportTo(to.x, to.y, to.z);
        Vec3 vel = player.getDeltaMovement();
        // Horizontal velocity is kept and downward speed is dropped. For example, vy -0.8 becomes
        // 0, so the arrival carries no fall.
        player.setDeltaMovement(vel.x, Math.max(0, vel.y), vel.z);
        player.resetFallDistance();
        // Makes the server send the changed velocity to the client.
        player.hurtMarked = true;
        player.invulnerableTime = Math.max(player.invulnerableTime, 10 + IFRAME_TICKS); // hits are only blocked above 10
        // Read back after the move, at mid-body height, instead of reusing the landing point.
        Vec3 arrival = player.position().add(0, player.getBbHeight() * 0.5, 0);
        TeleportSupport.puff(level, arrival);
        TeleFx.trail(level, from, arrival); // the phase-line between start and arrival

        // Health is checked after arrival. At or below 6 awards SURVIVAL.
        if (player.getHealth() <= LOW_HEALTH) {
            MasterySystem.award(player, MasteryReason.SURVIVAL);
        }
        return true;
    }
}
