/*
 * Draws the Suppressor with the model baked from SuppressorModel's layer and a single fixed
 * texture, and overrides block lighting so it always appears at maximum block light.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.SuppressorEntity;
import com.mimevel.awakened.core.AwId;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** Renderer for the Suppressor: always rendered at full block light. */
public class SuppressorRenderer extends MobRenderer<SuppressorEntity, SuppressorModel> {

        private static final ResourceLocation TEXTURE = AwId.of("textures/entity/suppressor.png");

        public SuppressorRenderer(EntityRendererProvider.Context ctx) {
                // The third argument is the shadow radius passed to MobRenderer.
                super(ctx, new SuppressorModel(ctx.bakeLayer(SuppressorModel.LAYER)), 0.4f);
        }

        @Override
        protected int getBlockLightLevel(SuppressorEntity entity, BlockPos pos) {
                // 15 is the highest block light level; entity and position are ignored, so
                // darkness never dims it.
                return 15;
        }

        @Override
        public ResourceLocation getTextureLocation(SuppressorEntity entity) {
                return TEXTURE;
        }
}
