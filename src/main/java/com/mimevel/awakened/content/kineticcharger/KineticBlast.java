package com.mimevel.awakened.content.kineticcharger;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared radial kinetic burst — e.g. the payload behind {@code conservation}'s release detonation.
 * Damages every living entity in a radius and throws them outward + up.
 */
public final class KineticBlast {

    /** Cap on the outward push speed, so a point-blank blast can't rocket anything off the map. */
    private static final double MAX_PUSH = 2.2;

    private KineticBlast() {}

    public static boolean shockwave(ServerPlayer player, ServerLevel level, Vec3 center, double radius,
            float damage, double knockOut, double knockUp) {
        // Single-center form. Return value and per-entity behaviour are the same as the list form.
        return shockwave(player, level, java.util.List.of(center), radius, damage, knockOut, knockUp);
    }

    /**
     * Burst around several centers at once, merging per entity so one that stands inside two bursts
     * takes a single combined hit and a single combined push. Closer to a center takes the stronger
     * throw. Each victim takes {@code damagePerCenter} per center that reaches them, so a denser set
     * of centers hits harder.
     */
    public static boolean shockwave(ServerPlayer player, ServerLevel level,
            java.util.List<Vec3> centers, double radius, float damagePerCenter,
            double knockOut, double knockUp) {
        Map<LivingEntity, Float> damage = new HashMap<>();
        Map<LivingEntity, Vec3> push = new HashMap<>();
        for (Vec3 center : centers) {
            for (LivingEntity e : AimUtil.livingAround(player, center, radius)) {
                Vec3 dir = e.position().subtract(center);
                Vec3 horizontal = new Vec3(dir.x, 0, dir.z);
                // An entity standing on the center has no horizontal direction, so it is pushed
                // toward +Z.
                dir = horizontal.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : horizontal.normalize();
                // Outward falloff 1.0 at the burst, 0.4 at the radius edge — closer targets are thrown
                // much harder, while the fringe of the field just gets shoved.
                double prox = 1.0 - Math.min(1.0, Math.sqrt(horizontal.lengthSqr()) / radius);
                double out = knockOut * (0.4 + 0.6 * prox);
                double up = knockUp * (0.5 + 0.5 * prox);
                // Keyed by entity, so each center that reaches a victim adds another
                // damagePerCenter and another push vector.
                damage.merge(e, damagePerCenter, Float::sum);
                push.merge(e, new Vec3(dir.x * out, up, dir.z * out), Vec3::add);
            }
        }
        for (var entry : damage.entrySet()) {
            LivingEntity e = entry.getKey();
            Dmg.hurt(e, level, player.damageSources().playerAttack(player), entry.getValue());
            // The cap applies to the merged push, so several overlapping centers still cannot
            // exceed 2.2 in total.
            Vec3 p = clamp(push.get(e));
            e.push(p.x, p.y, p.z);
            // Flags the velocity change so it is sent to clients.
            e.hurtMarked = true;
        }
        // True if anyone was in range, whether or not Dmg.hurt actually landed damage.
        return !damage.isEmpty();
    }

    private static Vec3 clamp(Vec3 v) {
        double m = v.length();
        return m > MAX_PUSH ? v.scale(MAX_PUSH / m) : v;
    }
}
