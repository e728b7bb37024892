package com.mimevel.awakened.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@code GameRenderer#getFov} so callers can read the player's computed FOV.
 */
@Mixin(GameRenderer.class)
public interface GameRendererFovAccessor {

    /**
     * The invoker calls vanilla's own method, so the FOV matches what rendering computes.
     */
    @Invoker("getFov")
    double awakened$getFov(Camera camera, float partialTick, boolean useFovSetting);
}
