package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders a {@link KineticProjectile} as a single axis-scaled {@code blue_ice}
 * block, oriented by the entity's motion so it reads as a thin spike along its
 * path.
 */
public final class IceShardRenderer extends EntityRenderer<KineticProjectile> {
    private final BlockRenderDispatcher blockRenderer;

    public IceShardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.blockRenderer = ctx.getBlockRenderDispatcher();
    }

    @Override
    public ResourceLocation getTextureLocation(KineticProjectile entity) {
        // Blocks atlas bound by the block renderer; no entity texture needed.
        return null;
    }

    /** A fast-moving shard near the edge of view would otherwise frustum-cull. */
    @Override
    public boolean shouldRender(KineticProjectile entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void render(KineticProjectile entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);

        // The shard is aimed along its current deltaMovement; a ~zero delta
        // just renders axis-aligned.
        Vec3 v = entity.getDeltaMovement();
        Vector3f velocity = new Vector3f((float) v.x, (float) v.y, (float) v.z);
        // Adding partialTick makes the roll advance smoothly between ticks, not in 35-degree
        // steps.
        float ageInTicks = entity.tickCount + partialTick;

        int light = LevelRenderer.getLightColor(entity.level(), entity.blockPosition());
        draw(poseStack, velocity, ageInTicks,
                (pose, l) -> blockRenderer.renderSingleBlock(Blocks.BLUE_ICE.defaultBlockState(), pose, buffers, l,
                        OverlayTexture.NO_OVERLAY),
                light);
    }

    /**
     * Orient the +Z shard to the velocity, roll it around its long axis over
     * time, then draw one elongated {@code blue_ice} block. Z is the long axis:
     * the unit cube, scaled thin in XY.
     */
    private void draw(PoseStack poseStack, Vector3f velocity, float ageInTicks,
                      BlockSubmit submit, int light) {
        poseStack.pushPose();
        // Squared length 1e-6 means a speed of 0.001 blocks per tick. Below that, normalizing is
        // unreliable, so the shard stays pointing along +Z.
        if (velocity.lengthSquared() > 1.0e-6f) {
            poseStack.mulPose(new Quaternionf()
                    .rotateTo(new Vector3f(0f, 0f, 1f), new Vector3f(velocity).normalize()));
        }
        // 35 degrees per tick, 700 degrees per second at 20 ticks per second. It is applied after
        // the aim rotation, so the shard spins about its own long axis.
        poseStack.mulPose(Axis.ZP.rotationDegrees(ageInTicks * 35f));
        // Thin XY, long Z.
        poseStack.scale(0.32f, 0.32f, 1.0f);
        // Centering comes first in vertex order. The scaled shard is then a 0.32 x 0.32 x 1 box
        // centered on the entity, not hanging off one corner.
        poseStack.translate(-0.5, -0.5, -0.5);
        submit.submit(poseStack, light);
        poseStack.popPose();
    }

    @FunctionalInterface
    private interface BlockSubmit {
        void submit(PoseStack poseStack, int light);
    }
}
