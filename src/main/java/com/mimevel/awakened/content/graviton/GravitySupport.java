package com.mimevel.awakened.content.graviton;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Shared gravity helpers for the graviton abilities. */
public final class GravitySupport {

    private GravitySupport() {}

    /** Pull a living entity toward a point with strength/lift. */
    public static void pull(LivingEntity target, Vec3 point, double strength, double lift) {
        pullEntity(target, point, strength, lift);
    }

    /** Entity-agnostic pull, keeping a fifth of the current motion. */
    public static void pullEntity(Entity target, Vec3 point, double strength, double lift) {
        Vec3 dir = point.subtract(target.position());
        // Below 1.0E-4 squared (0.01 blocks) the direction is too short to normalize, so an entity
        // already at the point keeps its motion unchanged.
        if (dir.lengthSqr() < 1.0E-4) return;
        dir = dir.normalize();
        // Keeping only 20% of the old velocity stops repeated per-tick pulls from stacking into
        // runaway speed. Lift is added to the vertical part alone.
        Vec3 v = target.getDeltaMovement().scale(0.2)
                .add(dir.x * strength, dir.y * strength + lift, dir.z * strength);
        target.setDeltaMovement(v);
        // Flags the entity so the new velocity is sent to its client.
        target.hurtMarked = true;
    }

    /** Push a living entity radially outward from a center with horizontal shove strength. */
    public static void shove(LivingEntity target, Vec3 center, double strength, double lift) {
        // Y is zeroed so the push is purely horizontal; vertical motion is replaced outright by
        // lift.
        Vec3 away = new Vec3(target.getX() - center.x, 0.0, target.getZ() - center.z);
        // An entity standing exactly on the center has no outward direction, so it falls back to
        // +Z.
        if (away.lengthSqr() < 1.0E-4) away = new Vec3(0.0, 0.0, 1.0);
        away = away.normalize();
        target.setDeltaMovement(away.x * strength, lift, away.z * strength);
        target.hurtMarked = true;
    }

    /** Deals player-attack damage to the target; returns whether it landed. */
    public static boolean crush(ServerLevel level, ServerPlayer player, LivingEntity target, float damage) {
        boolean hit = Dmg.hurt(target, level, player.damageSources().playerAttack(player), damage);
        if (hit) target.hurtMarked = true;
        return hit;
    }

    /** Living entities inside a sphere around a center. */
    public static List<LivingEntity> enemiesAround(ServerLevel level, ServerPlayer player, Vec3 center, double radius) {
        return AimUtil.livingAround(player, center, radius);
    }

    /** Loose entities worth flinging: anything non-living within the sphere. */
    public static List<Entity> looseAround(ServerLevel level, Vec3 center, double radius) {
        // The inflated AABB is a cube; the distance check trims it to the sphere. Living entities
        // are excluded here.
        return level.getEntitiesOfClass(Entity.class, new AABB(center, center).inflate(radius),
                e -> !(e instanceof LivingEntity) && e.isAlive() && e.distanceToSqr(center) <= radius * radius);
    }

    /** A warping burst — portal/reverse-portal cloud. */
    public static void warpBurst(ServerLevel level, Vec3 pos, int count, double spread) {
        Fx.burst(level, ParticleTypes.PORTAL, pos, count, spread, 0.6);
        // Integer division: a count of 1 gives no reverse-portal particles.
        Fx.burst(level, ParticleTypes.REVERSE_PORTAL, pos, count / 2, spread * 0.6, 0.1);
    }
}
