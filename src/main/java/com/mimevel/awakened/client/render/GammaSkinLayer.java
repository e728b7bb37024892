package com.mimevel.awakened.client.render;

import com.mimevel.awakened.client.GammaRageState;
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

/**
 * Renders a translucent green overlay of a player's model ramping with Gamma
 * rage. Re-emitting the player model with an alpha tint tracks body shape.
 */
public final class GammaSkinLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** No visible change until rage is meaningfully above baseline. */
    private static final float MIN_VISIBLE = 0.08f;
    /** Peak skin alpha at full rage. */
    private static final float MAX_ALPHA = 0.86f;
    /** Tint from pale green (low rage) to saturated green (full). */
    private static final int TINT_LOW = 0xA6DE74;
    private static final int TINT_FULL = 0x54B824;

    public GammaSkinLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Other players read the tracked rage keyed by entity id; the local
        // player uses the live value.
        float rage = player == Minecraft.getInstance().player
                ? GammaRageState.localRage()
                : GammaRageState.trackedRage(player.getId());
        // Rage at or below MIN_VISIBLE draws nothing. Just above it skinColor yields alpha near
        // zero, so the overlay fades in without a jump.
        if (rage <= MIN_VISIBLE) {
            return;
        }

        ResourceLocation texture = player.getSkin().texture();
        // Translucent type so the alpha in the tint blends this second pass over the skin already
        // drawn by the base model.
        RenderType renderType = RenderType.entityTranslucent(texture);
        VertexConsumer vc = buffers.getBuffer(renderType);

        this.getParentModel().renderToBuffer(
                poseStack, vc, packedLight, OverlayTexture.NO_OVERLAY, skinColor(rage));
    }

    /**
     * Returns packed ARGB. Each channel is 0..255 because eased stays in 0..1, so the shifts never
     * overlap.
     */
    private static int skinColor(float rage) {
        // Maps rage from MIN_VISIBLE..1 onto 0..1. Rage 0.54 gives t = 0.46 / 0.92 = 0.5, eased =
        // 0.75, alpha = (int)(0.75 * 0.86 * 255) = 164.
        float t = Mth.clamp((rage - MIN_VISIBLE) / (1f - MIN_VISIBLE), 0f, 1f);
        // Ease-out ramp; alpha ramps in lockstep so there's no hard pop once
        // MIN_VISIBLE is crossed.
        float eased = t * (2f - t);
        int a = (int) (eased * MAX_ALPHA * 255f);
        int r = (int) Mth.lerp(eased, (TINT_LOW >> 16) & 0xFF, (TINT_FULL >> 16) & 0xFF);
        int g = (int) Mth.lerp(eased, (TINT_LOW >> 8) & 0xFF, (TINT_FULL >> 8) & 0xFF);
        int b = (int) Mth.lerp(eased, TINT_LOW & 0xFF, TINT_FULL & 0xFF);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
