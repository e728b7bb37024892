/*
 * Draws a second, translucent emissive pass of the player model with the player's own skin, tinted
 * by heat. Heat is read only for the local player whose client power id is "nuclear", as that
 * power's resource fraction. Every other player keeps heat 0 and gets nothing from this layer.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.client.ClientPowerState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class OverheatRenderLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final float MIN_VISIBLE = 0.05f;

    public OverheatRenderLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                       AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        float heat = 0f;

        if (player == Minecraft.getInstance().player) {
            ClientPowerState ps = ClientPowerState.get();
            if ("nuclear".equals(ps.powerId())) {
                heat = ps.resourceFraction();
            }
        }

        // At or below 0.05 the layer returns before touching any buffer.
        if (heat <= MIN_VISIBLE) return;

        ResourceLocation texture = player.getSkin().texture();
        RenderType renderType = RenderType.entityTranslucentEmissive(texture);
        VertexConsumer vc = buffers.getBuffer(renderType);

        getParentModel().renderToBuffer(poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY,
                heatColor(heat));
    }

    /**
     * Red stays at 255, green rises linearly and blue rises quadratically, and alpha caps at 0.9 *
     * 255. For example, heat 0.5 gives alpha 114, green 140 and blue 68, while heat 1 gives alpha
     * 229, green 240 and blue 226, close to white.
     */
    private static int heatColor(float heat) {
        float t = Mth.clamp(heat, 0f, 1f);
        int a = (int) (Mth.clamp(t * 0.9f, 0f, 0.90f) * 255);
        int r = 0xFF;
        int g = (int) (0x28 + t * 0xC8);
        int b = (int) (0x10 + t * t * 0xD2);
        return (a << 24) | (r << 16) | (g << 8) | Mth.clamp(b, 0, 255);
    }
}
