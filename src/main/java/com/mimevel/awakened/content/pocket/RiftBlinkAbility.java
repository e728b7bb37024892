package com.mimevel.awakened.content.pocket;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.TeleportGuard;
import com.mimevel.awakened.core.TeleportUtil;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Rift Blink: a short-range teleport toward the crosshair. Lands next to the aimed block face if
 * the player fits there, otherwise at the farthest fitting point along the look ray. Awards
 * Survival mastery when cast at low health.
 */
public final class RiftBlinkAbility extends Ability {

    private static final float COST = 11f;
    private static final int UNLOCK = 4;
    private static final double MAX_RANGE = 14;
    private static final double STEP = 0.5;
    private static final double MIN_DISTANCE = 0.5;
    // The fallback walk starts this far short of the crosshair hit, so it never lands in the aimed block.
    private static final double SURFACE_GAP = 0.55;
    private static final int IFRAME_TICKS = 10;
    private static final float LOW_HEALTH = 6f;

    public RiftBlinkAbility() {
        super("pocket_blink", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().range(MAX_RANGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The mastery-scaled range limits both the pick and the fallback walk on a miss.
        double range = MasteryScaling.scaled(MAX_RANGE, player);
        Vec3 feet = player.position();
        Vec3 look = player.getLookAngle();

        // The false argument excludes fluids, so water and lava surfaces are not hit.
        HitResult hit = player.pick(range, 1.0f, false);
        Vec3 destination = null;

        // Aim cast: land in the block next to the hit face, at its bottom centre.
        if (hit instanceof BlockHitResult blk && hit.getType() == HitResult.Type.BLOCK) {
            // The block adjacent to the hit face, at its bottom centre, so the feet rest on that
            // block's floor.
            Vec3 cand = Vec3.atBottomCenterOf(blk.getBlockPos().relative(blk.getDirection()));
            if (TeleportUtil.fits(player, cand) && !TeleportGuard.crosses(player, feet, cand)) {
                destination = cand;
            }
        }

        // Fallback: walk back along the look ray, starting one surface gap short of the
        // crosshair hit (or at full range on a miss).
        if (destination == null) {
            // Measured from the eye, but the walk below steps from the feet along a parallel ray.
            double aimDist = hit.getType() == HitResult.Type.MISS
                    ? range
                    : Math.max(0, player.getEyePosition().distanceTo(hit.getLocation()) - SURFACE_GAP);
            // Farthest first: from 14 this tries 14, 13.5 and so on down to 0.5, taking the first
            // spot that fits and does not cross.
            for (double d = aimDist; d >= MIN_DISTANCE; d -= STEP) {
                Vec3 candidate = feet.add(look.scale(d));
                if (TeleportUtil.fits(player, candidate) && !TeleportGuard.crosses(player, feet, candidate)) {
                    destination = candidate;
                    break;
                }
            }
        }

        if (destination == null) {
            return fail(player, "awakened.pocket.blink_blocked");
        }

        Vec3 originFeet = player.position();
        Vec3 dir = originToDir(originFeet, destination);

        // Departure: a maw at the feet, facing the travel direction.
        RiftFx.blinkMaw(level, originFeet, dir);
        Fx.sound(level, originFeet, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.9f, 1.1f);

        player.teleportTo(destination.x, destination.y, destination.z);
        // Stops leftover momentum and fall distance, so no fall damage carries over the blink.
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.resetFallDistance();
        // Max keeps any longer invulnerability already running.
        player.invulnerableTime = Math.max(player.invulnerableTime, 10 + IFRAME_TICKS); // hits are only blocked above 10

        streak(level, originFeet.add(0, 1, 0), destination.add(0, 1, 0));

        // Arrival: the same maw again at the destination.
        RiftFx.blinkMaw(level, destination, dir);
        Fx.sound(level, destination, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.9f, 1.3f);

        // Health is read after the teleport.
        if (player.getHealth() <= LOW_HEALTH) {
            MasterySystem.award(player, MasteryReason.SURVIVAL);
        }
        return true;
    }

    /** Horizontal travel direction for the maws' orientation; +Z for a purely vertical blink. */
    private static Vec3 originToDir(Vec3 from, Vec3 to) {
        Vec3 d = new Vec3(to.x - from.x, 0, to.z - from.z);
        // Below 0.01 blocks of horizontal travel, the direction defaults to +Z.
        return d.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : d.normalize();
    }

    private static void streak(ServerLevel level, Vec3 from, Vec3 to) {
        // About 3 points per block, minimum 6. A 10-block blink gives 30 steps and 31 points,
        // since both ends are included.
        int steps = (int) Math.max(6, from.distanceTo(to) * 3);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.lerp(to, i / (double) steps);
            Fx.burst(level, ParticleTypes.PORTAL, p, 2, 0.05, 0);
        }
    }
}
