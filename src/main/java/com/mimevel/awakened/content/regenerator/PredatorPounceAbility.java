package com.mimevel.awakened.content.regenerator;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Predator Pounce (Lv 3) — the animal hunt.
 *
 * <p>The Regenerator leaps in the direction it looks. Once {@link #MIN_AIR_TICKS} have elapsed, the
 * pounce auto-slams the instant the player reaches the ground (or after {@link #MAX_AIR_TICKS} ticks).
 * The slam deals heavy damage to everything in {@link #SLAM_RADIUS} and heals the Regenerator for
 * each hit. Weakness is applied on hit to the cornered prey.
 */
public final class PredatorPounceAbility extends RegenAbility {
    private static final int UNLOCK = 3;
    /** Launch speed along the look direction. */
    private static final double SPEED = 1.425;
    /** Minimum upward launch speed. */
    private static final double LIFT = 0.62;
    /** Ticks to stay airborne before a landing is considered. 3 ticks = 0.15 second. */
    private static final int MIN_AIR_TICKS = 3;
    /** Safety ceiling; slams at this time regardless of floor. 30 ticks = 1.5 seconds. */
    private static final int MAX_AIR_TICKS = 30;
    /** Slam area around landing spot. 3.60 blocks */
    private static final double SLAM_RADIUS = 3.6;
    /** Damage per struck target. */
    private static final float DAMAGE = 10f;
    /** Healing per struck target on landing. */
    private static final float HEAL_PER_FOE = 3f;
    /** Knockback applied by the slam. */
    private static final double KNOCKBACK = 0.7;
    /** Weakness I duration on struck targets. 100 ticks = 5 seconds. */
    private static final int WEAKNESS_TICKS = 100;

    /** Tracked player and airtime. */
    private final Map<UUID, Integer> airborne = activeState();

    public PredatorPounceAbility() {
        super("predator_pounce", 16f, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(DAMAGE).build();
    }

    /** Pouncing needs footing when the realistic rule applies. */
    @Override
    public boolean requiresFootingWhenRealistic() {
        return true;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        // Always launch at least LIFT upward.
        double vy = Math.max(LIFT, look.y * SPEED);
        player.setDeltaMovement(look.x * SPEED, vy, look.z * SPEED);
        player.hurtMarked = true;
        player.resetFallDistance(); // Prevent fall damage on the landing.
        // Activating again mid-air overwrites the entry and restarts the airtime count at 0.
        airborne.put(player.getUUID(), 0);

        PowerService.playAnimation(player, "predator_pounce");
        Fx.burst(player.serverLevel(), ParticleTypes.CRIT,
                player.position().add(0, 0.2, 0), 12, 0.4, 0.05);
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.RAVAGER_ATTACK,
                SoundSource.PLAYERS, 0.9f, 1.4f);
        player.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Integer ticks = airborne.get(player.getUUID());
        if (ticks == null) return;

        ServerLevel level = player.serverLevel();
        // Fall distance is reset every airborne tick, so the landing never causes fall damage,
        // whatever the height.
        player.resetFallDistance();
        Fx.burst(level, ParticleTypes.CRIT, player.position().add(0, 0.5, 0), 2, 0.2, 0.01);

        final int next = ticks + 1;
        // next counts this tick too. The minimum stops an instant slam while the player is still
        // on the launch ground. At next = 30 it slams even in mid-air.
        final boolean land = (next >= MIN_AIR_TICKS && player.onGround())
                || next >= MAX_AIR_TICKS;
        if (!land) {
            airborne.put(player.getUUID(), next);
            return;
        }

        // The entry is removed before the slam, so each pounce slams exactly once.
        airborne.remove(player.getUUID());
        PowerService.playAnimation(player, "predator_pounce_land");
        slam(player, level);
    }

    private void slam(ServerPlayer player, ServerLevel level) {
        Vec3 center = player.position();
        float damage = MasteryScaling.scaledDamage(DAMAGE, player, balanceKey());
        int hits = 0;

        // The inflated box is a cube. The distance filter trims it to a 3.6-block sphere around
        // the landing feet, and the player is excluded.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(SLAM_RADIUS),
                e -> e != player && e.isAlive() && e.distanceToSqr(center) <= SLAM_RADIUS * SLAM_RADIUS)) {
            clawHit(player, target, damage);
            // The vector points from the target toward the center, so the knockback pushes struck
            // targets away from the landing spot.
            target.knockback(KNOCKBACK, center.x - target.getX(), center.z - target.getZ());
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, WEAKNESS_TICKS, 0, false, true));
            hits++;
        }

        // Heal for every hit.
        if (hits > 0) {
            // Example: 4 targets hit heals 12 health. Mastery is awarded once per slam, whatever
            // the count.
            player.heal(HEAL_PER_FOE * hits);
            MasterySystem.award(player, MasteryReason.HIT);
        }

        Fx.burst(level, ParticleTypes.EXPLOSION, center.add(0, 0.2, 0), 1, 0, 0);
        Fx.burst(level, ParticleTypes.CRIT, center.add(0, 0.2, 0), 30, 1.8, 0.2);
        Fx.burst(level, ParticleTypes.SWEEP_ATTACK, center.add(0, 0.4, 0), 2, 0.5, 0);
        Fx.sound(level, center, SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1f, 1.2f);
        Fx.sound(level, center, SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1f, 0.7f);
    }
}
