package com.mimevel.awakened.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a setter for {@code LivingEntity#lastHurt}, the last damage amount that incoming damage is
 * compared against during invulnerability frames.
 */
@Mixin(LivingEntity.class)
public interface LivingHurtCooldownAccessor {

    /**
     * Only a setter is generated; the field cannot be read through this interface.
     */
    @Accessor("lastHurt")
    void awakened$setLastHurt(float lastHurt);
}
