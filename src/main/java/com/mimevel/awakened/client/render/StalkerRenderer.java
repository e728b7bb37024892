/*
 * Renders the stalker mob with a StalkerModel baked from its layer, a fixed texture under the
 * awakened namespace and a 0.4 shadow radius.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.StalkerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class StalkerRenderer extends MobRenderer<StalkerEntity, StalkerModel> {
	private static final ResourceLocation TEXTURE =
			ResourceLocation.fromNamespaceAndPath("awakened", "textures/entity/stalker.png");

	public StalkerRenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new StalkerModel(ctx.bakeLayer(StalkerModel.LAYER)), 0.4F);
	}

	@Override
	public ResourceLocation getTextureLocation(StalkerEntity entity) {
		// Every stalker uses the same texture.
		return TEXTURE;
	}
}
