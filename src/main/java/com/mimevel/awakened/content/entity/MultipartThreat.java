package com.mimevel.awakened.content.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;

/** Implemented by entities that take the damage dealt to their {@link BossPart}s. */
public interface MultipartThreat {
    /**
     * Called with the part that was struck; the implementing entity applies the damage itself.
     */
    boolean hurtPart(BossPart<?> part, ServerLevel level, DamageSource source, float amount);
}
