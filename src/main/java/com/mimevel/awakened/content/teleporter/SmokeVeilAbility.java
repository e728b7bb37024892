package com.mimevel.awakened.content.teleporter;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.TeleportUtil;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Instant-cast escape tool: smoke bursts around the caster, every living
 * entity within {@link #EFFECT_RADIUS} of the caster is blinded and slowed, and
 * the caster blinks backwards, away from the look direction, when a safe
 * landing is found.
 */
public final class SmokeVeilAbility extends Ability {

    private static final float COST = 16f;
    private static final int UNLOCK = 5;
    /**
     * Used unscaled. Mastery does not extend the escape.
     */
    private static final double ESCAPE_RANGE = 9;       // unscaled
    /**
     * Tighter than Blink's 6, so the escape will not pick a deep drop.
     */
    private static final int MAX_DROP = 4;
    private static final double EFFECT_RADIUS = 4.0;
    private static final int EFFECT_TICKS = 80;
    private static final int IFRAME_TICKS = 10;

    public SmokeVeilAbility() {
        super("smoke_veil", COST, UNLOCK);
    }

    @Override
    public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 origin = player.position();
        Vec3 eye = player.getEyePosition();
        // Mid-body start point where the rift is drawn.
        Vec3 from = origin.add(0, player.getBbHeight() * 0.5, 0);

        PowerService.playAnimation(player, "smoke_veil");
        // Afterimage and smoke cloud at the starting spot.
        TeleFx.ghost(level, player);
        // Smoke centres on eye height, not feet.
        Fx.burst(level, ParticleTypes.LARGE_SMOKE, eye, 60, 0.8, 0.05);
        Fx.burst(level, ParticleTypes.SMOKE, eye, 40, 1.0, 0.02);
        TeleFx.rift(level, from); // tear where the caster stood

        // Blind and slow everything alive within the radius around the caster.
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(EFFECT_RADIUS), e -> e != player && e.isAlive())) {
            foe.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, EFFECT_TICKS, 0), player);
            // Amplifier 1 is Slowness II.
            foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EFFECT_TICKS, 1), player);
        }

        // Blink backwards (away from the look direction) to a safe landing.
        Vec3 back = TeleportSupport.horizontalDir(origin, origin.add(player.getLookAngle())).scale(-1);
        Vec3 dest = TeleportUtil.findSafeLanding(player, origin, back, ESCAPE_RANGE, 0.5, 2.0, MAX_DROP);
        // Without a landing the cast still succeeds. The smoke and debuffs stay and the caster
        // does not move.
        if (dest != null) {
            player.teleportTo(dest.x, dest.y, dest.z);
            player.resetFallDistance();
            player.invulnerableTime = Math.max(player.invulnerableTime, 10 + IFRAME_TICKS); // hits are only blocked above 10
            TeleportSupport.puff(level, player.position().add(0, player.getBbHeight() * 0.5, 0));
        }

        // Checked whether or not the blink happened.
        if (player.getHealth() <= ESCAPE_LOW_HEALTH) {
            MasterySystem.award(player, MasteryReason.SURVIVAL);
        }
        return true;
    }

    /**
     * Same threshold as Blink's LOW_HEALTH.
     */
    private static final float ESCAPE_LOW_HEALTH = 6f;
}
