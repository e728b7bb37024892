package com.mimevel.awakened.mixin;

import com.mimevel.awakened.client.RevealClient;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Paints the outline of a {@linkplain RevealClient revealed} entity red by overriding its
 * scoreboard team color, which is the colour the glowing outline is drawn with.
 */
@Mixin(Entity.class)
public abstract class EntityTeamColorMixin {

    /**
     * Packed as 0xRRGGBB: full red, no green or blue.
     */
    private static final int AWAKENED_REVEAL_RED = 0xFF0000;

    /**
     * Only revealed entities get this colour. All others fall through to vanilla's team lookup.
     */
    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void awakened$revealColor(CallbackInfoReturnable<Integer> cir) {
        if (RevealClient.isRevealed((Entity) (Object) this)) {
            cir.setReturnValue(AWAKENED_REVEAL_RED);
        }
    }
}
