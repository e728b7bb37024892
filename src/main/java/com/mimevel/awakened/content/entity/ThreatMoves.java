package com.mimevel.awakened.content.entity;

import com.mimevel.awakened.content.entity.boss.BossDefenses;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Reusable boss-move toolkit: a leap, a forward lunge, a leap to an exact point with target
 * prediction, a circle around a target, a ground erupt, a shockwave and a short-range blink.
 *
 * <p>The kinematic moves set the mob's velocity and mark it {@code hurtMarked} so the motion is
 * synced. {@link #leapTo} returns the flight time so the caller can time its phase to it;
 * {@link #predictPos} lets a caller lead a moving target. Every FX routes through {@link Fx}.
 */
public final class ThreatMoves {

    private ThreatMoves() {}

    /** Leap toward the target: an explicit horizontal speed and vertical pop. */
    public static boolean leapToward(Mob mob, LivingEntity target, double horiz, double up) {
        Vec3 toTarget = new Vec3(target.getX() - mob.getX(), 0, target.getZ() - mob.getZ());
        // A target straight above or below leaves no horizontal direction, so there is no leap, no
        // FX, and the method returns false.
        if (toTarget.lengthSqr() < 1.0E-4) return false;
        Vec3 dir = toTarget.normalize();
        mob.setDeltaMovement(dir.x * horiz, up, dir.z * horiz);
        mob.hurtMarked = true;
        if (mob.level() instanceof ServerLevel server) {
            Fx.burst(server, ParticleTypes.EXPLOSION, mob.position().add(0, 0.2, 0), 6, 0.4, 0.05);
            Fx.sound(server, mob.position(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.0F, 0.8F);
        }
        return true;
    }

    /** Lunge forward along the boss's facing, by a fraction of the gap to {@code rangeRef}, capped at {@code maxBlocks}. */
    public static void lungeForward(Mob mob, LivingEntity rangeRef, double factor, double maxBlocks) {
        double gap = Math.min(maxBlocks, mob.distanceTo(rangeRef));
        // The +90° maps Minecraft yaw onto cos/sin. Yaw 0 gives (cos 90°, sin 90°) = (0, 1), which
        // faces +Z.
        float yaw = (float) Math.toRadians(mob.getYRot() + 90.0F);
        Vec3 forward = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        Vec3 v = mob.getDeltaMovement();
        // Horizontal speed is factor × gap, for example 0.2 × 8 = 1.6 blocks per tick. Vertical
        // velocity is kept.
        mob.setDeltaMovement(forward.x * factor * gap, v.y, forward.z * factor * gap);
        mob.hurtMarked = true;
    }

    /**
     * Where to lead a moving target: extrapolate its horizontal motion over {@code leadTicks}
     * ticks, given where it was {@code elapsedTicks} ago.
     */
    public static Vec3 predictPos(LivingEntity target, Vec3 posEarlier, int elapsedTicks, float leadTicks) {
        // Zero or negative elapsed ticks would divide by zero, so the current position is returned
        // with no lead.
        if (elapsedTicks <= 0) return target.position();
        // Average blocks per tick over the window. For example, 3 blocks in 10 ticks with a lead
        // of 5 ticks puts the aim 1.5 blocks ahead. Y is never extrapolated.
        double vx = (target.getX() - posEarlier.x) / elapsedTicks;
        double vz = (target.getZ() - posEarlier.z) / elapsedTicks;
        return new Vec3(target.getX() + vx * leadTicks, target.getY(), target.getZ() + vz * leadTicks);
    }

    /**
     * Arcing leap toward a destination with a fixed vertical pop. Sets the boss's velocity toward
     * {@code dest} (horizontal speed derived from the distance, capped) and returns the flight time
     * in ticks. Gravity ≈ 0.045/tick.
     */
    public static int leapTo(Mob mob, Vec3 dest, double up, double maxHorizSpeed) {
        final double gravity = 0.045;
        // This is the ticks for gravity to cancel up. For example, 0.9 / 0.045 = 20.
        int flight = (int) Math.round(up / gravity);
        Vec3 toDest = new Vec3(dest.x - mob.getX(), 0, dest.z - mob.getZ());
        double dist = toDest.length();
        // max(1, …) avoids dividing by a zero flight when up is tiny. The ×1.1 asks 10% more than
        // dist / flight, so 10 blocks over 20 ticks gives 0.55 before the cap.
        double speed = Math.min(maxHorizSpeed, dist / Math.max(1, flight) * 1.1);
        // With dest right under the mob, this becomes a straight vertical hop.
        Vec3 dir = dist < 1.0E-4 ? Vec3.ZERO : toDest.normalize();
        mob.setDeltaMovement(dir.x * speed, up, dir.z * speed);
        mob.hurtMarked = true;
        if (mob.level() instanceof ServerLevel server) {
            Fx.burst(server, ParticleTypes.EXPLOSION, mob.position().add(0, 0.2, 0), 8, 0.6, 0.05);
            Fx.sound(server, mob.position(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.2F, 0.7F);
        }
        return flight;
    }

    /**
     * Strafe in a circle around a target: set a path to the next point on a ring of {@code radius},
     * advancing with {@code tick}. {@code speedMult} scales the move speed.
     */
    public static void circleAround(Mob mob, LivingEntity target, double radius, double speed,
                                    boolean clockwise, int tick, double offset, double speedMult) {
        int dir = clockwise ? 1 : -1;
        // The ring advances 0.5·speed/radius radians per tick, about 0.5·speed blocks of arc
        // whatever the radius. Speed 1 at radius 5 gives 0.1 rad per tick. Radius must be
        // non-zero.
        double angle = dir * tick * 0.5 * speed / radius + offset;
        Vec3 point = target.position().add(radius * Math.cos(angle), 0, radius * Math.sin(angle));
        mob.getNavigation().moveTo(point.x, point.y, point.z, speed * speedMult);
    }

    /**
     * Ground erupt burst: a {@link Fx#groundImpact} at the patch, then damage + up-launch to
     * players in range.
     */
    public static void groundErupt(ServerLevel level, Mob source, Vec3 center, double radius,
                                   float damage, double up) {
        Fx.burst(level, ParticleTypes.EXPLOSION, center.add(0, 0.5, 0), 14, radius * 0.6, 0.10);
        Fx.burst(level, ParticleTypes.SONIC_BOOM, center.add(0, 0.5, 0), 1, 0, 0);

        Fx.sound(level, center, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.1F, 0.7F);
        Fx.shake(level, center, 16, 0.20F, 0, 10);
        Fx.groundImpact(level, center, radius, false);


        // The cube only pre-filters. The predicate below trims it to a sphere of radius around
        // center.
        AABB box = new AABB(center, center).inflate(radius);
        List<Player> victims = level.getEntitiesOfClass(Player.class, box,
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator() && p.position().distanceToSqr(center) <= radius * radius);
        for (Player v : victims) {
            Dmg.hurt(v, level, source.damageSources().mobAttack(source), damage);
            // push adds to the current velocity. hurtMarked makes the server send the new velocity
            // to the player's client.
            v.push(0, up, 0);
            v.hurtMarked = true;
        }
    }

    /** Circular shockwave that damages + knocks back players near the boss (convenience overload — no %-HP). */
    public static void shockwave(ServerLevel level, Mob source,
                                 double radius, float damage, double horiz, double vert) {
        // Zero %-HP and zero shield ticks, so only flat damage and knockback apply.
        shockwave(level, source, radius, damage, 0F, 0, horiz, vert);
    }

    /**
     * Circular shockwave. Damages {@code damage + %-maxHP} and, if {@code shieldDisableTicks > 0},
     * disables the player's shield. Pushes players away from the boss.
     */
    public static void shockwave(ServerLevel level, Mob source,
                                 double radius, float damage, float pctMaxHp, int shieldDisableTicks,
                                 double horiz, double vert) {
        Vec3 center = source.position();
        Fx.burst(level, ParticleTypes.EXPLOSION, center.add(0, 1.0, 0), 12, radius * 0.3, 0.10);
        Fx.burst(level, ParticleTypes.SONIC_BOOM, center.add(0, 1.2, 0), 1, 0, 0);

        Fx.sound(level, center, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.4F, 0.8F);
        Fx.shake(level, center, 20, 0.25F, 0, 12);
        // The ground visual is capped at 5 blocks even when the hit radius is larger.
        Fx.groundImpact(level, center, Math.min(radius, 5.0), false);

        // The hit area is the boss's bounding box grown by radius, with no distance check. Corners
        // reach farther than radius.
        List<Player> victims = level.getEntitiesOfClass(Player.class, source.getBoundingBox().inflate(radius),
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator());
        for (Player v : victims) {
            // With damage 0 the %-HP part and the shield disable are skipped too, leaving
            // knockback only.
            if (damage > 0F) {
                // For example, 6 + 20 max HP × 0.25 = 11.
                float hit = damage + v.getMaxHealth() * pctMaxHp;
                Dmg.hurt(v, level, source.damageSources().mobAttack(source), hit);
                if (shieldDisableTicks > 0) BossDefenses.disableShield(level, v, shieldDisableTicks);
            }
            Vec3 away = v.position().subtract(center);
            // A player at the exact center gets pushed toward +Z.
            if (away.lengthSqr() < 1.0E-4) away = new Vec3(0, 0, 1);
            away = away.normalize();
            v.push(away.x * horiz, vert, away.z * horiz);
            v.hurtMarked = true;
        }
    }

    /**
     * Short-range blink: tries 8 points in a ring at {@code radius} around {@code target}
     * and teleports to the first with clear space, facing the target, with a {@code trail} burst
     * at both ends. Returns true if it moved.
     */
    public static boolean blinkNear(Mob mob, LivingEntity target, double radius, ParticleOptions trail) {
        // Off the server this never moves the mob and returns false.
        if (!(mob.level() instanceof ServerLevel server)) return false;
        Vec3 origin = mob.position();
        // Candidates are spaced 45° apart, starting at +X. The first clear one wins.
        for (int i = 0; i < 8; i++) {
            double a = Math.PI / 4 * i;
            double x = target.getX() + radius * Math.cos(a);
            double z = target.getZ() + radius * Math.sin(a);
            double y = target.getY();
            AABB box = mob.getBoundingBox().move(x - mob.getX(), y - mob.getY(), z - mob.getZ());
            if (!server.noCollision(mob, box)) continue;
            // origin was captured before the teleport, so this burst marks the departure point.
            Fx.burst(server, trail, origin.add(0, mob.getBbHeight() * 0.5, 0), 30, 0.5, 0.15);
            Fx.sound(server, origin, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.3F, 0.6F);
            mob.teleportTo(x, y, z);
            mob.getLookControl().setLookAt(target);
            Fx.burst(server, trail, mob.position().add(0, mob.getBbHeight() * 0.5, 0), 30, 0.5, 0.15);
            Fx.sound(server, mob.position(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.3F, 0.7F);
            return true;
        }
        return false;
    }
}
