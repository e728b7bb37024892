package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.sentinel.AbsorbedPower;
import com.mimevel.awakened.content.entity.sentinel.SentinelEntity;
import com.mimevel.awakened.core.AwId;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Emissive overlay showing the Sentinel's absorbed powers: the {@link SentinelModel} re-rendered
 * with {@code sentinel_glow.png}, lit in the BLENDED colour of the absorbed powers (each
 * {@link AbsorbedPower#glowColor} averaged), with an alpha that grows with the number of powers
 * and the escalation, pulses slowly, and rises while an action is active.
 */
public final class SentinelGlowLayer extends RenderLayer<SentinelEntity, SentinelModel> {

    private static final ResourceLocation GLOW =
            AwId.of("textures/entity/sentinel_glow.png");

    public SentinelGlowLayer(RenderLayerParent<SentinelEntity, SentinelModel> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                       SentinelEntity entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        int mask = entity.getAbsorbedMask();
        // A mask of 0 skips all work, including the per-power loop.
        if (mask == 0) return;   // nothing absorbed yet — no glow

        int color = blendedGlow(mask, ageInTicks, entity.getEscalation(), entity.getAction());
        RenderType renderType = RenderType.entityTranslucentEmissive(GLOW);
        VertexConsumer vc = buffers.getBuffer(renderType);
        this.getParentModel().renderToBuffer(poseStack, vc,
                packedLight, OverlayTexture.NO_OVERLAY, color);
    }

    /**
     * Averages the glow colours of every absorbed power and derives the pulse alpha: the glow
     * gently throbs, brightens with the number of powers and the escalation, and gets a boost
     * while an action other than 0 or 14 is running.
     */
    private static int blendedGlow(int mask, float ageInTicks, byte escalation, byte action) {
        // Channels are summed in longs and then integer-averaged. For example, full red plus zero
        // red averages to 127.
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (AbsorbedPower power : AbsorbedPower.values()) {
            if ((mask & power.bit()) != 0) {
                int c = power.glowColor();
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
                n++;
            }
        }
        // A mask whose bits match no power would give a zero colour with alpha 0, i.e. nothing
        // visible.
        if (n == 0) return 0;
        r /= n;
        g /= n;
        b /= n;
        // Slow breathing pulse between ~0.6 and 1.0.
        float pulse = 0.8f + 0.2f * Mth.sin(ageInTicks * 0.18f);
        // More powers and higher escalation brighten the glow.
        float load = Mth.clamp(0.4f + n * 0.04f + (escalation - 1) * 0.08f, 0f, 0.75f);
        boolean firing = action != 0 && action != 14;
        // The 0.8 cap keeps the alpha byte at 204 or below.
        float alpha = Mth.clamp(load * pulse + (firing ? 0.15f : 0f), 0f, 0.8f);
        int a = (int) (alpha * 255);
        // Packed as ARGB for renderToBuffer's colour argument.
        return (a << 24) | ((int) r << 16) | ((int) g << 8) | (int) b;
    }
}
