package com.mimevel.awakened.client.render.archevoker;

import com.mimevel.awakened.content.entity.archevoker.ArchEvokerCloneEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders an Arch-Evoker clone with the boss's own model layer and texture, so it passes for the
 * real one; it is posed by its own synced cast action.
 */
public class ArchEvokerCloneRenderer extends MobRenderer<ArchEvokerCloneEntity, ArchEvokerModel<ArchEvokerCloneEntity>> {

    public ArchEvokerCloneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ArchEvokerModel<>(ctx.bakeLayer(ArchEvokerModel.LAYER)), 0.6F);
    }

    @Override
    public ResourceLocation getTextureLocation(ArchEvokerCloneEntity entity) {
        return ArchEvokerRenderer.TEXTURE;
    }
}
