/*
 * Renders the stone mech as an ordinary mob. The constructor bakes the model's registered layer
 * into a StoneMechModel, and every instance uses the same fixed texture.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.earth.StoneMechEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class StoneMechRenderer extends MobRenderer<StoneMechEntity, StoneMechModel> {

    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("awakened", "textures/entity/stone_mech.png");

    public StoneMechRenderer(EntityRendererProvider.Context ctx) {
        // The 0.9 is the shadow radius in blocks.
        super(ctx, new StoneMechModel(ctx.bakeLayer(StoneMechModel.LAYER)), 0.9f);
    }

    @Override
    public ResourceLocation getTextureLocation(StoneMechEntity entity) {
        return TEXTURE;
    }
}
