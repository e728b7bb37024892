package com.mimevel.awakened.content.teleporter;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.TeleportUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared teleport + targeting helpers for the teleporter abilities: thin
 * delegates to {@link TeleportUtil} and {@link AimUtil} plus the cosmetic
 * arrival feedback.
 */
public final class TeleportSupport {

    private TeleportSupport() {
    }

    /** The standard arrival feedback: a rift at the position plus an
     *  Enderman teleport sound. */
    public static void puff(ServerLevel level, Vec3 pos) {
        // Used at both ends of each teleport.
        TeleFx.rift(level, pos);
        Fx.sound(level, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 1.3f);
    }

    /** @return true when the entity fits with its feet at {@code feet}. */
    public static boolean fits(Entity entity, Vec3 feet) {
        // Checks the position as feet, not the entity's centre.
        return TeleportUtil.fits(entity, feet);
    }

    /** Delegates to {@link TeleportUtil#findLanding}. */
    public static Vec3 findLanding(ServerPlayer player, Vec3 origin, Vec3 dir, double maxRange, double step, double minDist) {
        // Takes maxRange, step, then minDist. findLandingToward takes minDist before step, so the
        // arguments are easy to swap.
        return TeleportUtil.findLanding(player, origin, dir, maxRange, step, minDist);
    }

    /** Delegates to {@link TeleportUtil#findLandingToward}. */
    public static Vec3 findLandingToward(ServerPlayer player, Vec3 eye, Vec3 aimPoint, double minDist, double step, int maxDrop) {
        return TeleportUtil.findLandingToward(player, eye, aimPoint, minDist, step, maxDrop);
    }

    /** The living entity the player is aiming at within {@code range}, or null. */
    public static LivingEntity aimedEnemy(ServerPlayer player, double range) {
        // Returns null when nothing is aimed at. Callers must check before use.
        return AimUtil.aimedLivingEntity(player, range);
    }

    /**
     * Flat direction from one point to another. PhaseStrike and SmokeVeil build horizontal offsets
     * from it.
     */
    public static Vec3 horizontalDir(Vec3 from, Vec3 to) {
        return AimUtil.horizontalDir(from, to);
    }
}
