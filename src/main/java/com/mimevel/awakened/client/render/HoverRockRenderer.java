package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.earth.HoverRockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders a hover rock as its own block, scaled and tumbling in place.
 */
public final class HoverRockRenderer extends EntityRenderer<HoverRockEntity> {
    private final BlockRenderDispatcher blockRenderer;

    public HoverRockRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.blockRenderer = ctx.getBlockRenderDispatcher();
    }

    @Override
    public ResourceLocation getTextureLocation(HoverRockEntity entity) {
        // Blocks atlas bound by the block renderer; no entity texture needed.
        return null;
    }

    /**
     * Always render the rock rather than risk it being frustum-culled away.
     */
    @Override
    public boolean shouldRender(HoverRockEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void render(HoverRockEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Base class draws the usual entity extras, such as a name tag, before the block itself.
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);

        Block block = BlockFxRenderer.registeredBlock(entity.blockId());
        // A block id with no registered block falls back to stone, so the rock is never skipped.
        BlockState state = (block == null ? Blocks.STONE : block).defaultBlockState();

        // Light is sampled at the rock's current block position each frame;
        // renderSpin interpolates the tumble angle.
        int light = LevelRenderer.getLightColor(entity.level(), entity.blockPosition());
        draw(poseStack, entity.size(), entity.renderSpin(partialTick),
                (pose, l) -> blockRenderer.renderSingleBlock(state, pose, buffers, l,
                        OverlayTexture.NO_OVERLAY),
                light);
    }

    // A fixed tilted spin axis so the rock visibly tumbles rather than spinning
    // like a top.
    private static final Vector3f TUMBLE_AXIS = new Vector3f(0.4f, 0.25f, 0.88f).normalize();

    /** Draw one tumbling rock block. */
    private void draw(PoseStack poseStack, float size, float spinDeg, BlockSubmit submit, int light) {
        poseStack.pushPose();
        poseStack.scale(size, size, size);
        // Steps apply to vertices in reverse order: center the cube, rotate, then scale. The rock
        // tumbles about its own center. Size 2 spans -1..1 on each axis.
        poseStack.mulPose(new Quaternionf()
                .rotationAxis((float) Math.toRadians(spinDeg),
                        TUMBLE_AXIS.x(), TUMBLE_AXIS.y(), TUMBLE_AXIS.z()));
        poseStack.translate(-0.5, -0.5, -0.5);
        submit.submit(poseStack, light);
        poseStack.popPose();
    }

    /**
     * Lets draw stay unaware of which block state and buffers the lambda captured.
     */
    @FunctionalInterface
    private interface BlockSubmit {
        void submit(PoseStack poseStack, int light);
    }
}
