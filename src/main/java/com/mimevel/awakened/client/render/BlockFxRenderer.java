package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.vfx.BlockFxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

/**
 * Renders {@link BlockFxEntity} as the block it names (ice if the id is unknown), scaled per axis and
 * rotated about Y.
 *
 * <p>While the entity's alpha is below 1 the block is drawn as a tinted, pulsing translucent ghost at
 * full size. Otherwise it is drawn as a solid block that grows in over the first ticks and shrinks
 * away over the last 20% of its lifetime.</p>
 */
public final class BlockFxRenderer extends EntityRenderer<BlockFxEntity> {
    private final BlockRenderDispatcher blockRenderer;

    /** White: the untinted colour. */
    private static final int NO_TINT = 0xFFFFFF;

    public BlockFxRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.blockRenderer = ctx.getBlockRenderDispatcher();
    }

    @Override
    public ResourceLocation getTextureLocation(BlockFxEntity entity) {
        return null; // block models bring their own textures
    }

    @Override
    public boolean shouldRender(BlockFxEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        return true; // never culled
    }

    /** The block registered under {@code id}, or null for an unknown id, which the defaulted registry answers with air. */
    static Block registeredBlock(int id) {
        Block b = BuiltInRegistries.BLOCK.byId(id);
        return b == Blocks.AIR && id != BuiltInRegistries.BLOCK.getId(Blocks.AIR) ? null : b;
    }

    @Override
    public void render(BlockFxEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);

        Block b = registeredBlock(entity.blockId());
        // An unknown id falls back to ice.
        BlockState state = (b == null ? Blocks.ICE : b).defaultBlockState();

        int life = entity.lifetime();
        float age = entity.tickCount + partialTick;
        // Life progress from 0 to 1, e.g. age 30 of lifetime 40 gives 0.75. A lifetime of 0 or
        // less gives 0, so there is no division by zero and the block never melts.
        float life01 = life <= 0 ? 0f : Mth.clamp(age / life, 0f, 1f);
        // The light is sampled once at the entity's block and used by both the ghost and the solid
        // path.
        int light = LevelRenderer.getLightColor(entity.level(), entity.blockPosition());

        // Translucent ghost phase.
        if (entity.alpha() < 1f) {
            int tint = entity.tint();
            float a = pulsedAlpha(entity.alpha(), age, tint);
            poseStack.pushPose();
            // Always at full size; growth only applies to the solid block.
            applyBox(poseStack, entity.yawDeg(), entity.scaleX(), entity.scaleY(), entity.scaleZ(), 1f);
            // Tint and alpha are applied by wrapping the vertex consumer; the model colour stays white.
            blockRenderer.getModelRenderer().renderModel(poseStack.last(),
                    ghostConsumer(buffers.getBuffer(RenderType.translucentMovingBlock()), a, tint),
                    state, blockRenderer.getBlockModel(state),
                    1f, 1f, 1f, liftedLight(light), OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
            // Returning here keeps the solid block from being drawn on top of the ghost.
            return;
        }

        draw(poseStack, life01, age, entity.yawDeg(), entity.scaleX(), entity.scaleY(), entity.scaleZ(),
                (ps, l) -> blockRenderer.renderSingleBlock(state, ps, buffers, l, OverlayTexture.NO_OVERLAY),
                light);
    }

    /**
     * Applies growth and melt as a uniform factor on top of the box transform, then hands the pose to
     * {@code submit}. Nothing is drawn once the factor falls to 0.01 or below.
     */
    private void draw(PoseStack poseStack, float life01, float age, float yawDeg,
                      float scaleX, float scaleY, float scaleZ, BlockSubmit submit, int light) {
        // Grows in over the first two ticks, melts over the last 20% of life.
        float grow = Mth.clamp(age / 2f, 0.2f, 1f);
        // Melt runs linearly from 1 at 80% of life to 0 at 100%. For example, life01 0.9 gives 1 -
        // 0.1 / 0.2 = 0.5.
        float melt = life01 < 0.8f ? 1f : 1f - (life01 - 0.8f) / 0.2f;
        float k = grow * melt;
        // Grow never drops below 0.2 (0.2 at age 0, 0.5 at age 1, 1 from age 2), so only melt can
        // reach this cutoff. Once fully grown, that happens at about 99% of life.
        if (k <= 0.01f) return;
        poseStack.pushPose();
        applyBox(poseStack, yawDeg, scaleX, scaleY, scaleZ, k);
        submit.submit(poseStack, light);
        poseStack.popPose();
    }

    /**
     * Yaw about Y, scale each axis by its size times {@code k}, then centre the unit block on the
     * entity's origin.
     */
    private static void applyBox(PoseStack poseStack, float yawDeg, float scaleX, float scaleY, float scaleZ, float k) {
        if (yawDeg != 0f) {
            poseStack.mulPose(Axis.YP.rotationDegrees(yawDeg));
        }
        // Scaling comes after the yaw, so the size is applied along the rotated axes. k shrinks
        // all three axes alike.
        poseStack.scale(scaleX * k, scaleY * k, scaleZ * k);
        // The translation runs in scaled space, so the block stays centred at any size. Moving it
        // before the scale would shift the box by half a block regardless of size.
        poseStack.translate(-0.5, -0.5, -0.5);               // unit block centred on the origin
    }

    /** Whether Sodium is loaded; it gets its own ghost consumer. */
    private static final boolean SODIUM_PRESENT = ModList.get().isLoaded("sodium");

    private static GhostVertexConsumer ghostConsumer(VertexConsumer inner, float alpha, int tint) {
        // The tint is read as 0xRRGGBB and any top byte is ignored. For example, 0xFF8000 gives r
        // 1, g about 0.5, b 0.
        float r = ((tint >> 16) & 0xFF) / 255f;
        float g = ((tint >> 8) & 0xFF) / 255f;
        float bl = (tint & 0xFF) / 255f;
        // SODIUM_PRESENT is read once at class load, so the choice of consumer is fixed for the
        // session.
        return SODIUM_PRESENT
                ? SodiumGhostFactory.create(inner, alpha, r, g, bl)
                : new GhostVertexConsumer(inner, alpha, r, g, bl);
    }

    /** Ghost alpha with a sine pulse; untinted ghosts pulse slower and less, tinted ones faster and deeper. */
    private static float pulsedAlpha(float baseAlpha, float age, int tint) {
        if (tint == NO_TINT) {
            // An untinted ghost swings between 0.7 and 1.0 times the base alpha. A tinted one
            // swings between 0.5 and 1.0, at about twice the rate.
            return baseAlpha * (0.85f + 0.15f * Mth.sin(age * 0.16f));
        }
        return baseAlpha * (0.75f + 0.25f * Mth.sin(age * 0.31f));
    }

    @FunctionalInterface private interface BlockSubmit { void submit(PoseStack pose, int light); }

    /** Packed light with the block-light level raised to at least 9; sky light is kept as is. */
    private static int liftedLight(int packedLight) {
        // Block light is lifted to at least 9 so the ghost stays visible in dark places. For
        // example, block 3 with sky 15 becomes block 9 with sky 15.
        return LightTexture.pack(Math.max(LightTexture.block(packedLight), 9), LightTexture.sky(packedLight));
    }
}
