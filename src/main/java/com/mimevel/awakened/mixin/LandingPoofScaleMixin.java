package com.mimevel.awakened.mixin;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Scales the landing poof with body size. The {@code 150} constant in
 * {@code LivingEntity#checkFallDamage} is multiplied by the entity's scale, clamped to 0.1..3.0, so
 * shrunk bodies land with a smaller burst and swollen bodies with a bigger one.
 */
@Mixin(LivingEntity.class)
public abstract class LandingPoofScaleMixin {

    @ModifyConstant(method = "checkFallDamage", constant = @Constant(doubleValue = 150.0))
    private double awakened$scaleLandingPoof(double original) {
        float scale = ((LivingEntity) (Object) this).getScale();
        // For example, scale 0.5 gives 75, and scale 5.0 is clamped to 3.0 for 450. The burst
        // never drops below 15.
        return original * Mth.clamp(scale, 0.1F, 3.0F);   // shrunk AND swollen both scale the burst
    }
}
