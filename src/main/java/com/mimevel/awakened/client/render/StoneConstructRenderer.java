/*
 * Draws a stone construct as a column of cubes of the block registered under the entity's block
 * id, or stone if none is found. render works out lifetime progress and light, and draw animates
 * the size. The column widens quickly, rises with a slight overshoot over six ticks, and shrinks
 * away over the last fifth of its lifetime. Each cube goes through BlockSubmit to the block render
 * dispatcher.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.earth.StoneConstructEntity;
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
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class StoneConstructRenderer extends EntityRenderer<StoneConstructEntity> {
	private final BlockRenderDispatcher blockRenderer;

	private static final float RISE_TICKS = 6.0F;
	private static final float OVERSHOOT = 0.06F;

	public StoneConstructRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.blockRenderer = ctx.getBlockRenderDispatcher();
	}

	@Override
	public ResourceLocation getTextureLocation(StoneConstructEntity entity) {
		return null;
	}

	@Override
	public boolean shouldRender(StoneConstructEntity entity, Frustum frustum, double camX, double camY, double camZ) {
		// The stacked blocks can extend well beyond the entity's bounding box, so frustum
		// culling is disabled to keep them from blinking out.
		return true;
	}

	@Override
	public void render(StoneConstructEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource buffers, int packedLight) {
		super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
		Block block = BlockFxRenderer.registeredBlock(entity.blockId());
		BlockState state = (block == null ? Blocks.STONE : block).defaultBlockState();
		int lifetime = entity.lifetime();
		float ageInTicks = entity.tickCount + partialTick;
		// Light is sampled once at the entity's block position and shared by every cube, including
		// the upper ones.
		int light = LevelRenderer.getLightColor(entity.level(), entity.blockPosition());
		// life runs from 0 to 1; a lifetime of zero or less keeps it at 0, so that column never
		// collapses. At 30 of 60 ticks it is 0.5.
		float life = lifetime <= 0 ? 0.0F : Mth.clamp(ageInTicks / (float) lifetime, 0.0F, 1.0F);
		this.draw(poseStack, life, ageInTicks, entity.yawDeg(), entity.width(), entity.height(),
				(ps, l) -> this.blockRenderer.renderSingleBlock(state, ps, buffers, l, OverlayTexture.NO_OVERLAY),
				light);
	}

	/** Renders uniformly scaled block cubes of side {@code width}, stacked to cover {@code height}. */
	private void draw(PoseStack poseStack, float life, float ageInTicks, float yawDeg, float width, float height,
			BlockSubmit submit, int light) {
		// Width starts at 40% and is full after 1.5 ticks; at age 0.75 it is 0.5.
		float widthK = Mth.clamp(ageInTicks / (RISE_TICKS * 0.25F), 0.4F, 1.0F);
		float rise = Mth.clamp(ageInTicks / RISE_TICKS, 0.0F, 1.0F);
		// Easing plus a small settle overshoot over the rise so the pillar pops up and nudges into place.
		float eased = 1.0F - (1.0F - rise) * (1.0F - rise);
		// The settle factor peaks at 1.06 mid-rise and falls back to 1 at full rise, so at rise
		// 0.5 heightK is 0.75 × 1.06 = 0.795.
		float settle = 1.0F + OVERSHOOT * Mth.sin(rise * Mth.PI);
		float heightK = eased * settle;
		// Collapse falls linearly from 1 at life 0.8 to 0 at life 1; at life 0.9 both scales are
		// halved.
		float collapse = life < 0.8F ? 1.0F : 1.0F - (life - 0.8F) / 0.2F;
		widthK *= collapse;
		heightK *= collapse;
		// Nothing is drawn once either scale is almost zero.
		if (widthK <= 0.01F || heightK <= 0.01F) return;

		poseStack.pushPose();
		if (yawDeg != 0.0F) {
			poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(yawDeg));
		}
		float side = width * widthK;
		// Number of stacked cubes needed to reach the current height.
		int segments = Math.max(1, Mth.ceil((height * heightK) / Math.max(0.001F, side)));
		poseStack.scale(side, side, side);
		// Moves the 0–1 block model so that it is centred on the entity's vertical axis.
		poseStack.translate(-0.5, 0.0, -0.5);
		for (int i = 0; i < segments; i++) {
			submit.submit(poseStack, light);
			// In scaled space a step of 1 is one cube side, so the cubes stack without gaps.
			poseStack.translate(0.0, 1.0, 0.0);
		}
		poseStack.popPose();
	}

	/**
	 * Lets draw emit cubes without knowing the block state or buffers, which render captures in
	 * its lambda.
	 */
	@FunctionalInterface
	private interface BlockSubmit {
		void submit(PoseStack poseStack, int light);
	}
}
