/*
 * Skips vanilla's entire screen-effect overlay pass for a frame whenever the local player is
 * phasing. The injection hands its callback to a helper, which looks up the local player itself
 * and checks its entity id with PhaseState.
 */
package com.mimevel.awakened.mixin;

import com.mimevel.awakened.core.PhaseState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ScreenEffectRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the local player is {@linkplain PhaseState#clientPhasing phasing}, skip the screen effect
 * overlays.
 */
@Mixin(ScreenEffectRenderer.class)
public abstract class PhaseScreenMixin {

    @Inject(method = "renderScreenEffect", at = @At("HEAD"), cancellable = true)
    private static void awakened$phaseSight(Minecraft minecraft, PoseStack poseStack, CallbackInfo ci) {
        awakened$cancelIfPhasing(ci);
    }

    private static void awakened$cancelIfPhasing(CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // With no local player, nothing is cancelled and overlays render as usual.
        if (mc.player != null && PhaseState.clientPhasing(mc.player.getId())) {
            ci.cancel();
        }
    }
}
