package com.mimevel.awakened.mixin;

import com.mimevel.awakened.client.PossessCamera;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While {@link PossessCamera#isActive possessing}, look input that would turn the LOCAL player via
 * {@link Entity#turn} is handed to {@link PossessCamera#applyLook} instead, and the player's own
 * rotation is left unchanged. Other entities are untouched.
 */
@Mixin(Entity.class)
public abstract class PossessLookMixin {

    @Inject(method = "turn", at = @At("HEAD"), cancellable = true)
    private void awakened$possessAimInsteadOfBody(double yRot, double xRot, CallbackInfo ci) {
        // The identity check leaves every other entity, remote players included, turning normally.
        if (PossessCamera.isActive() && this == (Object) Minecraft.getInstance().player) {
            PossessCamera.applyLook(yRot, xRot);
            // Cancelling keeps the local player's own yaw and pitch frozen while possessing.
            ci.cancel();
        }
    }
}
