package com.mimevel.awakened.client.render.duelist;

import com.mimevel.awakened.content.entity.duelist.VarkosEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders Varkos with {@link VarkosModel}, scaled up to fill his hitbox. */
public class VarkosRenderer extends MobRenderer<VarkosEntity, VarkosModel> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("awakened", "textures/entity/varkos.png");

    /**
     * The model stands 43 px (about 2.69 blocks) from the soles to the top of the head; 1.23 brings
     * that to the 3.31-block hitbox height.
     */
    private static final float SCALE = 1.23F;

    public VarkosRenderer(EntityRendererProvider.Context ctx) {
        // 0.7 is the shadow radius.
        super(ctx, new VarkosModel(ctx.bakeLayer(VarkosModel.LAYER)), 0.7F);
    }

    @Override
    protected void scale(VarkosEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public ResourceLocation getTextureLocation(VarkosEntity entity) {
        return TEXTURE;
    }
}
