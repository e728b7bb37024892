package com.mimevel.awakened.content.regenerator;

import com.mimevel.awakened.core.AimUtil;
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
 * Rend (Lv 6) — the ripping blow.
 *
 * <p>A heavy claw strike against the aimed target that deals more damage the less health the target
 * has (executes the wounded), knocks them back, and restores a chunk of the Regenerator's health.
 * Plays the {@code rend} animation. Visceral, self-sustaining, close-quarters.
 */
public final class RendAbility extends RegenAbility {
    private static final int UNLOCK = 6;
    /** Reach to the aimed target. */
    private static final double RANGE = 3.6;
    /** Base rip damage at full health. */
    private static final float BASE_DAMAGE = 8f;
    /** Extra damage on top, scaled by how wounded the mark is (0 → none, 1 → +160%). */
    private static final float EXECUTE_SCALE = 1.6f;
    /** Flesh torn out on a hit. */
    private static final float HEAL_ON_HIT = 3f;
    /** Flesh torn out on a kill — grim sustain. */
    private static final float HEAL_ON_KILL = 6f;
    private static final double KNOCKBACK = 0.3;

    public RendAbility() {
        super("rend", 12f, UNLOCK);
    }

    /** Rend's strength is its damage, so that's what scales. */
    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        LivingEntity target = AimUtil.aimedLivingEntity(player, RANGE);
        if (target == null) {
            return fail(player, "awakened.regenerator.rend_no_target");
        }
        ServerLevel level = player.serverLevel();

        // Rend hits harder the more wounded the target already is.
        float missing = 1f - (target.getHealth() / Math.max(1f, target.getMaxHealth())); // 0..1
        float damage = MasteryScaling.scaledDamage(BASE_DAMAGE * (1f + EXECUTE_SCALE * missing), player, balanceKey());
        clawHit(player, target, damage);
        // The knockback vector points toward the player, so the target is pushed away from it.
        target.knockback(KNOCKBACK, player.getX() - target.getX(), player.getZ() - target.getZ());

        // The kill is judged after the hit has resolved. It also covers a target left at zero
        // health that is still flagged alive.
        boolean killed = !target.isAlive() || target.getHealth() <= 0f;
        // Healing applies on every activation with a target: 6 on a kill, 3 otherwise.
        player.heal(killed ? HEAL_ON_KILL : HEAL_ON_HIT); // drains the kill, sips from a hit

        Vec3 c = target.position().add(0, target.getBbHeight() * 0.5, 0);
        Fx.burst(level, ParticleTypes.CRIT, c, 16, 0.4, 0.15);
        Fx.burst(level, ParticleTypes.SWEEP_ATTACK, c, 1, 0, 0);
        Fx.sound(level, player.position(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1f, 0.8f);
        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "rend");
        MasterySystem.award(player, killed ? MasteryReason.KILL : MasteryReason.HIT);
        return true;
    }
}
