/*
 * Charges a shot while the key is held and fires it once. activate creates a zero counter, and
 * each serverTick adds one up to 32, shows energy gathering at the muzzle and fires at full
 * charge. onRelease fires with whatever charge has built up. Both firing paths remove the counter
 * before calling fire, so a later release or tick finds nothing and a charge cannot fire twice.
 * fire turns the 0 to 1 charge into range, blast radius, damage and shake by linear interpolation,
 * finds the first thing the ray meets, and hurts and pushes living entities around that point.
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
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Howitzer — hold the key to charge; the longer you hold, the farther the
 * round reaches and the bigger and harder the blast — all peak at 32 ticks,
 * where it fires on its own. Release fires early. The round stops at the first
 * block or living entity along the line of sight. Hits count toward mastery.
 */
public final class HowitzerAbility extends Ability {
    private static final int UNLOCK = 6;
    private static final float COST = 20.0F;

    private static final int MAX_CHARGE_TICKS = 32;
    private static final double MIN_RANGE = 30.0;
    private static final double MAX_RANGE = 64.0;
    private static final double MIN_RADIUS = 3.0;
    private static final double MAX_RADIUS = 6.0;
    private static final float MIN_DAMAGE = 8.0F;
    private static final float MAX_DAMAGE = 22.0F;
    private static final double KNOCKBACK = 0.9;
    private static final double ORB_FORWARD = 0.6;
    private static final double ORB_DOWN = 0.55;

    /** Charge state per player: { ticks charged }. */
    private final Map<UUID, int[]> charging = activeState();

    public HowitzerAbility() {
        super("howitzer", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (charging.containsKey(player.getUUID())) {
            return fail(player, "awakened.fail.busy");
        }
        charging.put(player.getUUID(), new int[]{0});
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.6f, 0.5f);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        int[] state = charging.get(player.getUUID());
        if (state == null) return;
        // Clamping at 32 keeps charge within 0 to 1; for example, 16 ticks gives 0.5.
        state[0] = Math.min(MAX_CHARGE_TICKS, state[0] + 1);
        float charge = state[0] / (float) MAX_CHARGE_TICKS;

        // Energy gathers at the muzzle while charging.
        ServerLevel level = player.serverLevel();
        Vec3 muzzle = muzzle(player);
        NuclearFx.gather(level, muzzle, charge, 1.45);
        // Every sixth tick the hum replays, with its pitch climbing from 0.5 toward 1.5 as charge
        // grows.
        if (state[0] % 6 == 0) {
            Fx.sound(level, player.position(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.5f, 0.5f + charge);
        }

        if (state[0] >= MAX_CHARGE_TICKS) { // fully charged: fires on its own
            charging.remove(player.getUUID());
            fire(player, 1f);
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        int[] state = charging.remove(player.getUUID());
        if (state == null) return;
        // Releasing before any tick has run fires at charge 0, giving range 30, radius 3 and base
        // damage 8.
        fire(player, state[0] / (float) MAX_CHARGE_TICKS);
    }

    private void fire(ServerPlayer player, float charge) {
        ServerLevel level = player.serverLevel();

        PowerService.playAnimation(player, "howitzer_fire");

        // The round: a straight shot, stopped by the first block or mob within range.
        double range = lerp(MIN_RANGE, MAX_RANGE, charge);
        Vec3 muzzle = muzzle(player);
        Vec3 impact = firstImpact(player, range);
        // The beam is drawn from the muzzle, but the impact is found along a ray from the eye.
        NuclearFx.beam(level, muzzle, impact);
        // Half charge gives range 47, radius 4.5, base damage 15 and a second shake argument of 8
        // + 3 = 11; full charge gives 64, 6, 22 and 14.
        double radius = lerp(MIN_RADIUS, MAX_RADIUS, charge);
        NuclearFx.boom(level, impact, radius, NuclearFx.Kind.COMBAT);
        NuclearFx.screenShake(level, impact, 18, 8 + (int) (charge * 6));
        Fx.sound(level, muzzle, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1f, 0.6f);

        DamageSource src = Dmg.by(player, DamageTypes.MAGIC);
        boolean hit = false;
        for (LivingEntity victim : AimUtil.livingAround(player, impact, radius)) {
            // Damage is interpolated as a float between 8 and 22, and MasteryScaling then adjusts
            // it for the player and this ability's balance key.
            Dmg.hurt(victim, level, src, MasteryScaling.scaledDamage(lerp(MIN_DAMAGE, MAX_DAMAGE, charge), player, balanceKey()));
            Vec3 push = victim.position().subtract(impact);
            // A victim exactly at the impact point has no outward direction, so it is pushed
            // straight up instead.
            if (push.lengthSqr() < 1.0e-4) push = new Vec3(0, 1, 0);
            push = push.normalize();
            // Only x and z of the normalised push are used, so victims above or below the impact
            // move less sideways, while the 0.45 lift stays fixed.
            victim.push(push.x * KNOCKBACK, 0.45, push.z * KNOCKBACK);
            victim.hurtMarked = true;
            hit = true;
        }
        // Mastery is awarded once per shot, however many entities were hit.
        if (hit) MasterySystem.award(player, MasteryReason.HIT);
    }

    /** What the round strikes first: the nearer of the aimed block or a hitbox the ray crosses. */
    private static Vec3 firstImpact(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 blockHit = AimUtil.aimedPosition(player, range);
        Vec3 impact = blockHit;
        double bestSqr = eye.distanceToSqr(blockHit);
        // The search box spans the eye-to-hit segment plus one block, which narrows the candidates
        // before the exact hitbox test.
        AABB box = new AABB(eye, blockHit).inflate(1.0);
        for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class, box,
                x -> x != player && x.isAlive())) {
            // Each hitbox is widened by 0.3 before clipping against the segment, so near misses
            // still stop the round, and the nearest clip closer than the aimed point wins.
            Optional<Vec3> clip = e.getBoundingBox().inflate(0.3).clip(eye, blockHit);
            if (clip.isPresent()) {
                double d = eye.distanceToSqr(clip.get());
                if (d < bestSqr) {
                    bestSqr = d;
                    impact = clip.get();
                }
            }
        }
        // With no entity in the way, this is the aimed point itself.
        return impact;
    }

    /** The muzzle: a little in front of and below the eye. */
    private static Vec3 muzzle(ServerPlayer player) {
        return player.getEyePosition()
                .add(player.getViewVector(1f).scale(ORB_FORWARD))
                .subtract(player.getUpVector(1f).scale(ORB_DOWN));
    }

    private static double lerp(double a, double b, float f) {
        return a + (b - a) * f;
    }

    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }
}
