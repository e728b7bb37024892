package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.sentinel.SentinelEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the Sentinel's static code-posed mech ({@link SentinelModel}) plus a
 * glow layer pass ({@link SentinelGlowLayer}).
 */
public class SentinelRenderer extends MobRenderer<SentinelEntity, SentinelModel> {

    /**
     * The UVs in SentinelModel.createBodyLayer are laid out for a 256x256 sheet.
     */
    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("awakened", "textures/entity/sentinel.png");

    /**
     * The model is baked from SentinelModel.LAYER, so a definition must already be registered
     * under that location when this constructor runs.
     */
    public SentinelRenderer(EntityRendererProvider.Context ctx) {
        // 1.4 is the shadow radius.
        super(ctx, new SentinelModel(ctx.bakeLayer(SentinelModel.LAYER)), 1.4f);
        addLayer(new SentinelGlowLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(SentinelEntity entity) {
        return TEXTURE;
    }
}
