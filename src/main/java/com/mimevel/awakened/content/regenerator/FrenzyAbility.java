/*
 * Grants the user four timed buffs at once, plays particles, a roar, a swing and an animation,
 * shows an actionbar line and awards survival mastery; activate always returns true, so nothing in
 * it can fail the activation.
 */
package com.mimevel.awakened.content.regenerator;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Frenzy: an 8-second burst of Regeneration II, Strength, Resistance and Speed.
 */
public final class FrenzyAbility extends Ability {

    private static final float COST = 32f;
    private static final int UNLOCK = 9;
    /**
     * 160 ticks is 8 seconds at 20 ticks per second, shared by all four effects.
     */
    private static final int DURATION = 160;

    public FrenzyAbility() { super("frenzy", COST, UNLOCK); }

    @Override
    public boolean activate(ServerPlayer player) {
        // Amplifier 1 is Regeneration II; the other three use amplifier 0, level I. The flags make
        // each effect non-ambient with visible particles.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, DURATION, 1, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, DURATION, 0, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, DURATION, 0, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, DURATION, 0, false, true));

        ServerLevel level = player.serverLevel();
        Fx.burst(level, ParticleTypes.CRIT, player.position().add(0, 1, 0), 50, 0.7, 0.3);
        Fx.burst(level, ParticleTypes.ANGRY_VILLAGER, player.getEyePosition(), 8, 0.5, 0.1);
        Fx.sound(level, player.position(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1f, 0.8f);
        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "frenzy");
        player.displayClientMessage(Component.translatable("awakened.regenerator.frenzy"), true);
        // Mastery is granted on every activation, with no condition on combat or health.
        MasterySystem.award(player, MasteryReason.SURVIVAL);
        return true;
    }
}
