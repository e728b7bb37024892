package com.mimevel.awakened.client.render.archevoker;

import com.mimevel.awakened.content.entity.archevoker.VexplodeEntity;
import com.mimevel.awakened.core.AwId;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** Renders the Vexplode at full block light, as a vex glows, so the charge reads in the dark. */
public class VexplodeRenderer extends MobRenderer<VexplodeEntity, VexplodeModel> {

    private static final ResourceLocation TEXTURE = AwId.of("textures/entity/vexplode.png");

    public VexplodeRenderer(EntityRendererProvider.Context ctx) {
        // 0.3 is the shadow radius.
        super(ctx, new VexplodeModel(ctx.bakeLayer(VexplodeModel.LAYER)), 0.3F);
    }

    @Override
    protected int getBlockLightLevel(VexplodeEntity entity, BlockPos pos) {
        return 15;
    }

    @Override
    public ResourceLocation getTextureLocation(VexplodeEntity entity) {
        return TEXTURE;
    }
}
