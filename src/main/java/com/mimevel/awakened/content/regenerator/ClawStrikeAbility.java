/*
 * Swings at everything alive within a box around the player whose mid-body lies inside a wide cone
 * along the look direction, dealing mastery-scaled damage through clawHit and pushing each target
 * away. Particles, sound, swing and animation play before any target is checked. A single heal and
 * mastery award follow only if at least one target was struck.
 */
package com.mimevel.awakened.content.regenerator;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Claw Strike — rakes every living entity in a forward cone and knocks them
 * back. If anything was hit, the user heals and earns mastery.
 */
public final class ClawStrikeAbility extends RegenAbility {

    private static final double RANGE = 3.2;
    /**
     * Minimum cosine between the look vector and the direction to a target; 0.3 admits anything
     * within about 72.5 degrees of the look, a cone roughly 145 degrees wide.
     */
    private static final double FRONT_DOT = 0.3;
    private static final float DAMAGE = 7f;
    private static final float HEAL_PER_HIT = 2f;
    private static final double KNOCKBACK = 0.3;

    public ClawStrikeAbility() { super("claw_strike", 10f, 0); }

    @Override
    public AbilityScaling scalingInfo() {
        // Per-hit damage.
        return AbilityScaling.of().damage(DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 front = eye.add(look.scale(1.4));
        Fx.burst(level, ParticleTypes.SWEEP_ATTACK, front, 2, 0.3, 0);
        Fx.burst(level, ParticleTypes.CRIT, front, 10, 0.4, 0.1);
        Fx.sound(level, player.position(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1f, 0.9f);
        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "claw_strike");

        // Scaled once, so every target in this swing takes the same amount.
        float damage = MasteryScaling.scaledDamage(DAMAGE, player, balanceKey());

        int hits = 0;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(RANGE), e -> e != player && e.isAlive()
                        && inFrontCone(eye, look, e))) {
            clawHit(player, target, damage);
            // With the direction given as player minus target, the push goes away from the player.
            target.knockback(KNOCKBACK, player.getX() - target.getX(), player.getZ() - target.getZ());
            hits++;
        }
        // The heal is flat: hitting three targets still restores 2 health.
        if (hits > 0) {
            player.heal(HEAL_PER_HIT);
            MasterySystem.award(player, MasteryReason.HIT);
        }
        return true;
    }

    private static boolean inFrontCone(Vec3 eye, Vec3 look, LivingEntity target) {
        Vec3 toTarget = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(eye);
        // A target whose centre sits on the eye would normalize to a zero vector, so it counts as
        // in front.
        if (toTarget.lengthSqr() < 1.0E-4) return true;
        return toTarget.normalize().dot(look) >= FRONT_DOT;
    }
}
