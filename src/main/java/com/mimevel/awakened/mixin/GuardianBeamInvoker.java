package com.mimevel.awakened.mixin;

import net.minecraft.world.entity.monster.Guardian;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link net.minecraft.world.entity.monster.Guardian#setActiveAttackTarget(int)} so the
 * Guardian's vanilla laser can be pointed at a target by entity id.
 */
@Mixin(Guardian.class)
public interface GuardianBeamInvoker {

    /**
     * Targets by numeric entity id, not by an entity reference.
     */
    @Invoker("setActiveAttackTarget")
    void awakened$setActiveAttackTarget(int entityId);
}
