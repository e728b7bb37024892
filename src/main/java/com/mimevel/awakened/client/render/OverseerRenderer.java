/*
 * Draws the Overseer by baking OverseerModel's layer into a model and binding the same overseer
 * texture for every entity, whatever its phase.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.OverseerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the Overseer with its colossus model and a 0.9 shadow radius.
 */
public class OverseerRenderer extends MobRenderer<OverseerEntity, OverseerModel<OverseerEntity>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("awakened", "textures/entity/overseer.png");

    public OverseerRenderer(EntityRendererProvider.Context ctx) {
        // 0.9f is the shadow radius, and bakeLayer needs OverseerModel.LAYER to be registered with
        // its layer definition before this constructor runs.
        super(ctx, new OverseerModel<>(ctx.bakeLayer(OverseerModel.LAYER)), 0.9f);
    }


    @Override
    public ResourceLocation getTextureLocation(OverseerEntity entity) {
        return TEXTURE;
    }
}
