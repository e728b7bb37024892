package com.mimevel.awakened.mixin;

import com.mimevel.awakened.client.SpiderSwingController;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a web move is live (swing, zip, strike or glide), the LOCAL player's vanilla travel is
 * replaced by {@link SpiderSwingController#tickMovement}, which moves the player itself. Other
 * players travel normally.
 */
@Mixin(Player.class)
public abstract class SpiderTravelMixin {

    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void awakened$webMovement(Vec3 input, CallbackInfo ci) {
        if (SpiderSwingController.active() && this == (Object) Minecraft.getInstance().player) {
            SpiderSwingController.tickMovement((Player) (Object) this);
            ci.cancel();
        }
    }
}
