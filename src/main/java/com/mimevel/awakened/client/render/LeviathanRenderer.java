/*
 * Draws the leviathan mob with a LeviathanModel baked from its layer and one fixed texture, scaled
 * up uniformly, with a 2.1 shadow radius passed to the mob renderer.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.LeviathanEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class LeviathanRenderer extends MobRenderer<LeviathanEntity, LeviathanModel> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "awakened", "textures/entity/leviathan.png");

    private static final float SCALE = 1.5F;

    public LeviathanRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new LeviathanModel(ctx.bakeLayer(LeviathanModel.LAYER)), 2.1f);
    }

    @Override
    protected void scale(LeviathanEntity entity, PoseStack poseStack, float partialTick) {
        // Scales all three axes by the same 1.5 factor, so the model keeps its proportions; this
        // hook sees the entity and partial tick but the factor ignores both.
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    protected float getFlipDegrees(LeviathanEntity entity) {
        return 0; // no sideways death flip; the model animates its own death
    }

    @Override
    public ResourceLocation getTextureLocation(LeviathanEntity entity) {
        return TEXTURE;
    }
}
