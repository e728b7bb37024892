package com.mimevel.awakened.content.pyrokinetic;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Hold to charge a big fireball in your palm; release (or max out) to hurl it. A Kinetic
 * Charge with baked-in stats, set on a fresh entity, and a custom flame detonation.
 *
 * <p>Power scales with charge: a bigger burst, wider blast, faster shot, a bigger orb,
 * and a longer ignite. At <b>50%</b> charge or more the blast also leaves a short-lived
 * fire zone.
 */
public final class ChargedFireballAbility extends Ability {

    private static final float COST = 18.0f;
    public static final int MAX_CHARGE_TICKS = 50; // ~2.5 s for a full charge

    // Swept from a "light" throw to a full charge.
    private static final float MIN_IMPACT = 5.0f, MAX_IMPACT = 18.0f;
    private static final float MIN_AOE = 2.0f, MAX_AOE = 9.0f;
    private static final double MIN_RADIUS = 1.8, MAX_RADIUS = 4.5;
    private static final double MIN_KNOCKBACK = 0.2, MAX_KNOCKBACK = 0.8;
    private static final double MIN_VELOCITY = 1.5, MAX_VELOCITY = 2.6;

    private static final double ZONE_THRESHOLD = 0.5;     // 50% charge: blast leaves a scorch zone

    private static final double ORB_FORWARD = 0.5, ORB_DOWN = 0.5;
    private static final double ORB_MIN_R = 0.04, ORB_MAX_R = 0.55; // small spark -> big ball

    private final Map<UUID, Charge> charges = activeState();

    public ChargedFireballAbility() {
        super("fireball", COST, 3);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // Only one charge per player at a time; pressing again while charging fails instead of
        // restarting the charge.
        if (charges.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        charges.put(player.getUUID(), new Charge());
        ServerLevel level = player.serverLevel();
        Fx.burst(level, ParticleTypes.FLAME, orbCenter(player), 6, 0.12, 0.0);
        Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.6f, 0.7f);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Charge charge = charges.get(player.getUUID());
        if (charge == null) return;

        // Ticks clamp at MAX_CHARGE_TICKS, so progress stays within 0..1. For example, tick 25
        // gives 0.5.
        charge.ticks = Math.min(MAX_CHARGE_TICKS, charge.ticks + 1);
        float progress = charge.ticks / (float) MAX_CHARGE_TICKS;
        ServerLevel level = player.serverLevel();
        Vec3 center = orbCenter(player);
        double radius = lerp(ORB_MIN_R, ORB_MAX_R, progress);

        // The shell grows denser with charge: 4 flame particles on the first tick, 44 at full
        // charge.
        Fx.sphereShell(level, ParticleTypes.FLAME, center, radius, 4 + (int) (progress * 40));
        Fx.sphereShell(level, ParticleTypes.SMALL_FLAME, center, radius * 0.7, 2 + (int) (progress * 20));
        if (progress > 0.15f) {
            Fx.burst(level, ParticleTypes.END_ROD, center, (int) (progress * 3), radius * 0.25, 0.0);
        }
        if (progress > 0.3f && charge.ticks % 4 == 0) {
            Fx.burst(level, ParticleTypes.LAVA, center, 1, radius * 0.5, 0.0);
        }
        if (charge.ticks % 8 == 0) {
            Fx.sound(level, player.position(), SoundEvents.BLAZE_AMBIENT, SoundSource.PLAYERS, 0.4f, 0.6f + progress * 1.2f);
        }

        if (charge.ticks >= MAX_CHARGE_TICKS) {
            // Removing the charge before firing means a later onRelease finds nothing and cannot
            // throw a second ball.
            charges.remove(player.getUUID()); // fully charged: auto-fires
            fire(player, MAX_CHARGE_TICKS);
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        // This is null when the ball already auto-fired or no charge was started, so such a
        // release does nothing.
        Charge charge = charges.remove(player.getUUID());
        if (charge != null) fire(player, charge.ticks);
    }

    private void fire(ServerPlayer player, int ticks) {
        ServerLevel level = player.serverLevel();
        // At 25 ticks, progress 0.5 gives impact 11.5 and AoE 5.5 before mastery, blast radius
        // 3.15 and speed 2.05.
        float progress = Math.min(1f, ticks / (float) MAX_CHARGE_TICKS);
        Vec3 origin = orbCenter(player);

        // A fresh entity per cast, configured with this cast's stats.
        KineticProjectile ball = new KineticProjectile(AwakenedEntities.KINETIC_CHARGE.get(), player, level,
                new ItemStack(Items.FIRE_CHARGE));
        ball.setPos(origin.x, origin.y, origin.z);
        // More charge = a deadlier shot AND a wider detonation with a heavier push.
        // Damage is scaled by the caster's mastery.
        double blastRadius = lerp(MIN_RADIUS, MAX_RADIUS, progress);
        ball.configure(MasteryScaling.scaledDamage(lerp(MIN_IMPACT, MAX_IMPACT, progress), player, balanceKey()),
                MasteryScaling.scaledDamage(lerp(MIN_AOE, MAX_AOE, progress), player, balanceKey()),
                (float) blastRadius, (float) lerp(MIN_KNOCKBACK, MAX_KNOCKBACK, progress));
        // The burn rounds from 2 up to 6; half charge gives 4.
        ball.setIgnite(Math.round(lerp(2f, 6f, progress))); // bigger charge, longer burn
        double orbRadius = lerp(ORB_MIN_R, ORB_MAX_R, progress);
        ball.setFlameAura(orbRadius);
        // Aura and contact share one radius, so the ball hits at the size it is drawn.
        ball.setContactRadius(orbRadius);
        ball.setCustomDetonation(true);

        // These are computed now and captured by the lambda, so the detonation uses this cast's
        // charge. A zone needs at least 25 ticks.
        boolean leavesZone = progress >= ZONE_THRESHOLD;
        // A bigger charge hangs a proportionally bigger, longer-lived zone.
        double zoneRadius = lerp(2.0, 3.5, progress);
        // At half charge the zone has radius 2.75 and lasts 75 ticks.
        int zoneTicks = (int) lerp(50f, 100f, progress);
        ball.setOnDetonate(pos -> {
            // The bigger the charge, the wider the blast - and past the threshold it leaves a scorch zone.
            PyroFx.fireBurst(level, pos, blastRadius);
            if (leavesZone) {
                PyroHeat.addZone(player, level, pos, zoneRadius, zoneTicks,
                        MasteryScaling.scaledDamage(2.5f, player, balanceKey()), 1);
            }
        });

        // Aims at whatever the crosshair meets within 64 blocks, or the ray's end on a miss. The
        // direction is taken from the orb, not the eye, so the shot converges on the crosshair.
        Vec3 target = player.pick(64.0, 1f, false).getLocation();
        Vec3 dir = target.subtract(origin);
        ball.shoot(dir.x, dir.y, dir.z, (float) lerp(MIN_VELOCITY, MAX_VELOCITY, progress), 1.0f);
        level.addFreshEntity(ball);

        Fx.burst(level, ParticleTypes.FLAME, origin, 24 + (int) (progress * 36), 0.3, 0.14);
        Fx.burst(level, ParticleTypes.LAVA, origin, 4 + (int) (progress * 6), 0.25, 0.1);
        Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f + progress * 0.3f, 1.3f - progress * 0.5f);
        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "fireball_throw");
        PyroHeat.backfire(player);
    }

    private static Vec3 orbCenter(ServerPlayer player) {
        // The orb sits half a block ahead of and below the eye along the view and up vectors, so
        // it follows pitch.
        return player.getEyePosition()
                .add(player.getViewVector(1.0f).scale(ORB_FORWARD))
                .subtract(player.getUpVector(1.0f).scale(ORB_DOWN));
    }

    /**
     * No clamping here; callers must keep t within 0..1.
     */
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    private static double lerp(double a, double b, float t) { return a + (b - a) * t; }

    private static final class Charge { private int ticks; }
}
