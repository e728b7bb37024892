/*
 * Builds damage sources credited to a player and applies hurts. The rapid variant first zeroes a
 * living target's stored last-hurt amount through a mixin accessor.
 */
package com.mimevel.awakened.core;

import com.mimevel.awakened.mixin.LivingHurtCooldownAccessor;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Damage-source and hurt helpers. */
public final class Dmg {

    private Dmg() {}

    /**
     * getOrThrow throws if the key is not in the level's damage-type registry. The built source
     * has no direct entity and names the player as its causing entity.
     */
    public static DamageSource by(ServerPlayer source, ResourceKey<DamageType> type) {
        Holder<DamageType> holder = source.level().registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(type);
        return new DamageSource(holder, null, source);
    }

    public static boolean hurt(Entity target, ServerLevel level, DamageSource src, float amount) {
        return target.hurt(src, amount);
    }

    /** Hurt after resetting the target's last-hurt amount so the hit is not reduced by the hurt cooldown. */
    public static boolean hurtRapid(Entity target, ServerLevel level, DamageSource src, float amount) {
        // Only living entities carry the last-hurt amount, so other targets are hurt directly.
        if (target instanceof LivingEntity living) {
            ((LivingHurtCooldownAccessor) living).awakened$setLastHurt(0f);
        }
        return hurt(target, level, src, amount);
    }

    public static ServerLevel serverLevel(ServerPlayer player) {
        return player.serverLevel();
    }
}
