package com.mimevel.awakened.content.regenerator;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The Bleed status effect. It only marks and shows the wound: {@link Bleed} deals the damage and
 * manages the stacks (the amplifier).
 */
public final class BleedEffect extends MobEffect {

    public BleedEffect() {
        super(MobEffectCategory.HARMFUL, 0x8A0303);
    }
}
