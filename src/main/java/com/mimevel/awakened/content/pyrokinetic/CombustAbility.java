/*
 * Sets off every living entity within reach that carries heat stacks, turning each one's stack
 * count into a direct hit plus a fire splash on those around it. perform gathers the candidates
 * once and walks them, asking PyroHeat.consume how many stacks each holds and skipping any with
 * none. Direct damage, burn time, knockback, splash radius and splash damage all grow with that
 * count. If no candidate held stacks the cast fails; otherwise sound, swing, animation and a
 * single mastery award follow, however many targets burst.
 */
package com.mimevel.awakened.content.pyrokinetic;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Combust: ignite every heat-stacked target nearby. Each consumed stack adds to the burst.
 */
public final class CombustAbility extends PyroAbility {

    /**
     * Applied through inflate on the player's bounding box, so the search area is a box reaching
     * 16 blocks past each face, not a sphere.
     */
    private static final double SEEK_RADIUS = 16.0;

    /**
     * Before mastery scaling, 3 stacks give 4 + 4 * 3 = 16 direct damage.
     */
    private static final float BASE_DAMAGE = 4.0f, DAMAGE_PER_STACK = 4.0f;

    /**
     * Splash reach is measured from the target's mid-height: 3 stacks give 2.5 + 0.4 * 3 = 3.7
     * blocks.
     */
    private static final double SPLASH_BASE_RADIUS = 2.5, SPLASH_RADIUS_PER_STACK = 0.4;

    /**
     * Taken from the mastery-scaled direct damage, so 16 direct becomes 9.6 splash.
     */
    private static final float SPLASH_FRACTION = 0.6f;

    private static final double KNOCKBACK_PER_STACK = 0.12;

    public CombustAbility() {
        super("combust", 22.0f, 5);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    protected boolean perform(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(SEEK_RADIUS), e -> e != player && e.isAlive());
        int detonated = 0;
        for (LivingEntity target : nearby) {
            int stacks = PyroHeat.consume(target);
            if (stacks <= 0) continue;

            // Mastery-scaled direct damage; the splash below is a fraction of it.
            float direct = MasteryScaling.scaledDamage(BASE_DAMAGE + DAMAGE_PER_STACK * stacks, player, balanceKey());
            Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);

            Dmg.hurt(target, level, Dmg.by(player, DamageTypes.ON_FIRE), direct);
            target.igniteForSeconds(2 + stacks);
            knockFrom(target, player.position(), KNOCKBACK_PER_STACK * stacks); // heavier fuses shove harder

            double splashRadius = SPLASH_BASE_RADIUS + SPLASH_RADIUS_PER_STACK * stacks;
            float splash = direct * SPLASH_FRACTION;
            // Bystanders come from the same list as the targets, so the splash reaches only
            // entities inside the search box, never the caster, and an entity may be splashed by
            // an earlier burst and then burst itself later in the loop.
            for (LivingEntity bystander : nearby) {
                // Checked again because an earlier burst in this same cast may already have killed
                // it.
                if (bystander == target || !bystander.isAlive()) continue;
                if (bystander.distanceToSqr(center) > splashRadius * splashRadius) continue;
                Dmg.hurt(bystander, level, Dmg.by(player, DamageTypes.ON_FIRE), splash);
                bystander.igniteForSeconds(3);
                knockFrom(bystander, center, KNOCKBACK_PER_STACK * stacks); // splash blows scale with the fuse too
            }
            PyroFx.fireBurst(level, center, splashRadius);
            detonated++;
        }

        if (detonated == 0) return fail(player, "awakened.pyrokinetic.no_fuel");

        Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 1.6f);
        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "combust");
        MasterySystem.award(player, MasteryReason.HIT); // bursting a heat-stacked target is a real hit
        return true;
    }

    private static void knockFrom(LivingEntity victim, Vec3 from, double strength) {
        // The vector runs from the victim toward the source, which vanilla knockback turns into a
        // push away from it; marking hurtMarked sends the new velocity to clients.
        victim.knockback(strength, from.x - victim.getX(), from.z - victim.getZ());
        victim.hurtMarked = true;
    }
}
