/*
 * Draws arbiters with ArbiterModel baked from its layer, one fixed texture and a shadow radius of
 * 1.0, and enlarges every instance uniformly.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.ArbiterEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class ArbiterRenderer extends MobRenderer<ArbiterEntity, ArbiterModel> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "awakened", "textures/entity/arbiter.png");

    /**
     * Applied equally on all three axes in scale, so the model grows by 15% without distortion.
     */
    private static final float SCALE = 1.15F;

    public ArbiterRenderer(final EntityRendererProvider.Context ctx) {
        super(ctx, new ArbiterModel(ctx.bakeLayer(ArbiterModel.LAYER)), 1.0F);
    }

    @Override
    protected void scale(final ArbiterEntity entity, final PoseStack poseStack, final float partialTick) {
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public ResourceLocation getTextureLocation(final ArbiterEntity entity) {
        return TEXTURE;
    }
}
