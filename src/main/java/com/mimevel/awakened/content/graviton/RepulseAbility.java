/*
 * Shoves every living entity that enemiesAround finds within 5.5 blocks of the caster outward and
 * upward, and deals mastery-scaled damage to each. It also clears the caster's own fall distance
 * and plays the burst effects. Activation always returns true, even when nothing is in range; the
 * mastery award and the action-bar count happen only when at least one entity was found.
 */
package com.mimevel.awakened.content.graviton;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Gravity Repulse — a telekinetic shockwave. Every enemy in the radius is
 * blasted outward and upward and damaged, while the wielder's
 * own fall distance is erased (cushioned landing).
 */
public final class RepulseAbility extends Ability {

    private static final float COST = 22f;
    private static final int UNLOCK = 3;
    private static final double RADIUS = 5.5;
    private static final double STRENGTH = 1.9;
    private static final double LIFT = 0.6;
    private static final float DAMAGE = 4f;

    public RepulseAbility() { super("repulse", COST, UNLOCK); }

    @Override
    public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position();
        // Scaled once before the loop, so every target in the same blast takes the same damage.
        float damage = MasteryScaling.scaledDamage(DAMAGE, player, balanceKey());
        int hits = 0;
        for (LivingEntity e : GravitySupport.enemiesAround(level, player, center, RADIUS)) {
            // shove replaces the target's velocity outright: the flat direction away from the
            // caster times 1.9, plus 0.6 upward; a target standing exactly on the caster is sent
            // toward +Z.
            GravitySupport.shove(e, center, STRENGTH, LIFT);
            GravitySupport.crush(level, player, e, damage);
            // Counts every entity shoved, whether or not crush reported the damage landing.
            hits++;
        }

        // Erase our own fall — the shockwave cushions the landing.
        PowerService.playAnimation(player, "repulse");
        player.resetFallDistance();

        Fx.burst(level, ParticleTypes.SONIC_BOOM, center.add(0, 0.5, 0), 1, 0, 0);
        Fx.burst(level, ParticleTypes.EXPLOSION, center.add(0, 0.3, 0), 1, 0, 0);
        GravitySupport.warpBurst(level, center.add(0, 0.5, 0), 40, 2.75);
        Fx.sound(level, center, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.7f, 1.4f);
        Fx.sound(level, center, SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.6f, 0.6f);

        // One HIT award per cast, however many entities were struck.
        if (hits > 0) {
            MasterySystem.award(player, MasteryReason.HIT);
            player.displayClientMessage(Component.translatable("awakened.graviton.repulsed", hits)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        return true;
    }

    @Override
    public AbilityScaling scalingInfo() {
        // Reports the unscaled base damage of 4.
        return AbilityScaling.of().damage(DAMAGE).build();
    }
}
