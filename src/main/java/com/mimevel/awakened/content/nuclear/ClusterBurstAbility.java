/*
 * Fires a short, fixed spray for the activating player. activate stores the remaining ticks and
 * the start tick. Each serverTick then places two blasts inside a cone ahead of the eyes, hurts
 * and knocks back living entities near each one, and counts down until the entry is removed. Blast
 * offsets come from rand, hashed on start tick, frame and index, and mastery is awarded at most
 * once per tick.
 */
package com.mimevel.awakened.content.nuclear;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Cluster Burst — a short spray down the crosshair in a wide, scattered cone:
 * each tick drops a couple of concussive blasts at pseudo-random places inside
 * that cone, so it only punishes what it connects with. Hits count toward
 * mastery.
 */
public final class ClusterBurstAbility extends Ability {
    private static final float COST = 14.0F;
    private static final int SPRAY_TICKS = 5;
    private static final int BLASTS_PER_TICK = 2;
    private static final double CONE_LENGTH = 9.0;
    private static final double CONE_HALF_ANGLE =
            Math.toRadians(34.0);
    private static final double BLAST_RADIUS = 2.2;
    private static final float BLAST_DAMAGE = 5.0F;
    private static final double KNOCKBACK = 0.55;

    /**
     * serverTick changes these arrays in place, and while an entry exists, activate refuses with
     * the busy message.
     */
    private final Map<UUID, int[]> spraying = activeState(); // { remaining, startTick }

    public ClusterBurstAbility() {
        super("cluster_burst", COST, 0);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(BLAST_DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (spraying.containsKey(player.getUUID())) {
            return fail(player, "awakened.fail.busy");
        }
        spraying.put(player.getUUID(), new int[]{SPRAY_TICKS, player.tickCount});
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.8f, 0.8f);
        PowerService.playAnimation(player, "cluster_burst");
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        int[] state = spraying.get(player.getUUID());
        if (state == null) return;
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Cone basis: right/up perpendicular to the gaze.
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        // Looking straight up or down leaves the cross product with world-up near zero, so a fixed
        // x axis keeps the basis defined.
        if (right.lengthSqr() < 1.0e-4) right = new Vec3(1, 0, 0);
        right = right.normalize();
        Vec3 up = right.cross(look).normalize();
        // Frame runs from 0 to 4 as remaining falls from 5 to 1, so each tick of a spray gets its
        // own seeds.
        int frame = SPRAY_TICKS - state[0];
        DamageSource src = Dmg.by(player, DamageTypes.MAGIC);
        boolean hit = false;

        for (int i = 0; i < BLASTS_PER_TICK; i++) {
            // Deterministic per-blast scatter from (start tick, frame, index).
            int seed = state[1] * 131 + frame * 17 + i * 7;
            double yaw = rand(seed) * CONE_HALF_ANGLE;
            double pitch = rand(seed + 3) * CONE_HALF_ANGLE * 0.7;
            // rand × 0.5 + 0.5 maps [-1, 1) onto [0, 1), so distance spans 3 to just under 9
            // blocks; for example, rand = 0 gives 3 + 0.5 × 6 = 6.0.
            double dist = 3.0 + ((rand(seed + 5) * 0.5) + 0.5) * (CONE_LENGTH - 3.0);
            // Because right and up are perpendicular to the gaze, adding their tangents tilts the
            // direction by yaw sideways and by pitch vertically; pitch reaches at most 0.7 × 34 ≈
            // 23.8 degrees.
            Vec3 dir = look.add(right.scale(Math.tan(yaw))).add(up.scale(Math.tan(pitch))).normalize();
            Vec3 point = eye.add(dir.scale(dist));

            NuclearFx.boom(level, point, BLAST_RADIUS, NuclearFx.Kind.CLUSTER);
            for (LivingEntity victim : AimUtil.livingAround(player, point, BLAST_RADIUS)) {
                Dmg.hurt(victim, level, src, MasteryScaling.scaledDamage(BLAST_DAMAGE, player, balanceKey()));
                Vec3 push = victim.position().subtract(player.position());
                // A victim standing at the caster's own position has no outward direction, so the
                // look vector is used instead.
                if (push.lengthSqr() < 1.0e-4) push = look;
                push = push.normalize();
                // The push is normalised in 3D before y is dropped, so a victim far above or below
                // gets less sideways shove, while the 0.30 lift stays fixed.
                victim.push(push.x * KNOCKBACK, 0.30, push.z * KNOCKBACK);
                victim.hurtMarked = true;
                hit = true;
            }
        }
        if (hit) MasterySystem.award(player, MasteryReason.HIT);

        // Decrementing first gives five ticks of blasts: the fifth brings remaining to 0 and frees
        // the player to activate again.
        if (--state[0] <= 0) spraying.remove(player.getUUID());
    }

    /** Stable hash → roughly uniform value in [-1, 1). */
    private static double rand(int seed) {
        int h = seed * 0x9E3779B1;
        h ^= h >>> 15;
        h *= 0x85EBCA77;
        h ^= h >>> 13;
        // Bits 8 to 23 give 0 to 65535, and dividing by 32768 then subtracting 1 maps that to the
        // range -1.0 to just under 1.0; for example, 32768 becomes 0.0.
        return ((h >>> 8) & 0xFFFF) / 32768.0 - 1.0;
    }
}
