package com.mimevel.awakened.client.render.archevoker;

import com.mimevel.awakened.content.entity.archevoker.EvogatorEntity;
import com.mimevel.awakened.core.AwId;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders the Evogator with its baked model and a fixed texture. */
public class EvogatorRenderer extends MobRenderer<EvogatorEntity, EvogatorModel> {

    private static final ResourceLocation TEXTURE = AwId.of("textures/entity/evogator.png");

    public EvogatorRenderer(EntityRendererProvider.Context ctx) {
        // 0.6 is the shadow radius, half the 1.2-block width.
        super(ctx, new EvogatorModel(ctx.bakeLayer(EvogatorModel.LAYER)), 0.6F);
    }

    @Override
    public ResourceLocation getTextureLocation(EvogatorEntity entity) {
        return TEXTURE;
    }
}
