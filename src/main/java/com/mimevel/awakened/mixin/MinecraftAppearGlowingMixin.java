/*
 * Makes any entity that RevealClient reports as revealed draw a glowing outline on this client,
 * whatever vanilla would decide; EntityTeamColorMixin then supplies that outline's red colour.
 */
package com.mimevel.awakened.mixin;

import com.mimevel.awakened.client.RevealClient;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces client-side outline rendering for {@linkplain RevealClient revealed} entities by
 * short-circuiting {@link Minecraft#shouldEntityAppearGlowing(net.minecraft.world.entity.Entity)}.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftAppearGlowingMixin {

    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
    private void awakened$revealForcesGlow(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Unrevealed entities fall through to vanilla's own answer.
        if (RevealClient.isRevealed(entity)) {
            // Setting a return value on a cancellable HEAD injection skips the vanilla body
            // entirely.
            cir.setReturnValue(true);
        }
    }
}
