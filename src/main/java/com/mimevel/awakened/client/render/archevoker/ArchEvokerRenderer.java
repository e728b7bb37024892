package com.mimevel.awakened.client.render.archevoker;

import com.mimevel.awakened.content.entity.archevoker.ArchEvokerEntity;
import com.mimevel.awakened.core.AwId;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders the Arch-Evoker boss with its baked model and a fixed texture. */
public class ArchEvokerRenderer extends MobRenderer<ArchEvokerEntity, ArchEvokerModel<ArchEvokerEntity>> {

    /** Shared with the clone renderer, so clones look exactly like the boss. */
    static final ResourceLocation TEXTURE = AwId.of("textures/entity/archevoker.png");

    public ArchEvokerRenderer(EntityRendererProvider.Context ctx) {
        // 0.6 is the shadow radius.
        super(ctx, new ArchEvokerModel<>(ctx.bakeLayer(ArchEvokerModel.LAYER)), 0.6F);
    }

    @Override
    public ResourceLocation getTextureLocation(ArchEvokerEntity entity) {
        return TEXTURE;
    }
}
