/*
 * Draws the enforcer mob through the vanilla mob renderer, reusing the Overseer's baked model
 * layer and texture and shrinking the whole model in the scale hook.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.EnforcerEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the enforcer with the Overseer model and texture at a reduced scale.
 */
public class EnforcerRenderer extends MobRenderer<EnforcerEntity, OverseerModel<EnforcerEntity>> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("awakened", "textures/entity/overseer.png");

    /** Uniform render scale relative to the Overseer model. */
    private static final float SCALE = 0.55f;

    public EnforcerRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the shadow radius in blocks; SCALE does not shrink it.
        super(ctx, new OverseerModel<>(ctx.bakeLayer(OverseerModel.LAYER)), 0.5f);
    }

    @Override
    protected void scale(EnforcerEntity entity, PoseStack poseStack, float partialTick) {
        // The mob renderer applies this to the pose before drawing the model, so every axis ends
        // at 55% of Overseer size.
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public ResourceLocation getTextureLocation(EnforcerEntity entity) {
        return TEXTURE;
    }
}
