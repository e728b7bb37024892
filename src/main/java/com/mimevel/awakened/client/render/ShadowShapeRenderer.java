/*
 * Draws a shadow shape entity as vertex-coloured geometry with no texture. render hands the
 * entity's shape, radius, colour, alpha, height and interpolated age to draw. draw makes a dark
 * pass through the DARK_TRIANGLES render type and then a glow pass through the additive path.
 * COILS stacks pulsing rings that tighten over time, SPHERE draws nested spheres, and any other
 * shape draws stacked discs with a ring halo.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.shadow.ShadowShapeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class ShadowShapeRenderer extends EntityRenderer<ShadowShapeEntity> {
	/**
	 * VIOLET tints the glow pass of every shape, and VIOLET_HOT is used only for the noose ring on
	 * COILS.
	 */
	private static final int VIOLET = 0x9B6BFF;
	private static final int VIOLET_HOT = 0xCBA8FF;

	public ShadowShapeRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
	}

	@Override
	public ResourceLocation getTextureLocation(ShadowShapeEntity entity) {
		return null;
	}

	@Override
	public boolean shouldRender(ShadowShapeEntity entity, Frustum frustum, double camX, double camY, double camZ) {
		// The shape is drawn even when its bounding box is outside the camera frustum.
		return true;
	}

	@Override
	public void render(ShadowShapeEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource buffers, int packedLight) {
		super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
		// Age is tickCount plus partialTick, so the pulse and the cinch move smoothly between
		// ticks.
		draw(entity.shape(), entity.radius(), entity.color(), entity.alpha(), entity.height(),
				entity.tickCount + partialTick, poseStack, new VfxDraw.Sink(buffers));
	}

	private void draw(ShadowShapeEntity.Shape shape, float radius, int color, int alpha, float height, float age, PoseStack poseStack, VfxDraw.Sink sink) {
		// A radius of 0.01 or less, or an alpha of 1 or less, draws nothing.
		if (radius <= 0.01F || alpha <= 1) return;
        // Packs ARGB with alpha capped at 255 in the top byte, so alpha 200 and colour 0x112233
        // give 0xC8112233.
        int body = (Math.min(255, alpha) << 24) | (color & 0xFFFFFF);
        // The core is 20% more opaque, capped at 255, and 55% as bright, so alpha 200 becomes 240.
        int core = (Math.min(255, (int) (alpha * 1.2F)) << 24) | shade(color, 0.55F);
        int glow = (90 << 24) | VIOLET;
        int noose = (170 << 24) | VIOLET_HOT;
        float r = radius;

        if (shape == ShadowShapeEntity.Shape.COILS) {
            float h = Math.max(0.6F, height);
            int bands = 5;
            // The cinch ramps from 0 to 1 over 10 ticks and shrinks the rings to 78% of r; at age
            // 5, rr is 0.89r.
            float cinch = Math.min(1.0F, age / 10.0F);
            float rr = r * (1.0F - 0.22F * cinch); // bands tighten over the first 10 ticks
            float bandW = Math.max(0.05F, r * 0.16F); // thin strands rather than a solid tube
            float ageT = age;
            VfxDraw.custom(poseStack, sink, ModRenderTypes.DARK_TRIANGLES, (pose, vc) -> {
                for (int i = 0; i < bands; i++) {
                    // Spaces the bands evenly from -h/2 to +h/2, at quarter steps for 5 bands;
                    // bands must stay above 1 because bands - 1 is the divisor.
                    float y = -h * 0.5F + h * (i / (float) (bands - 1));
                    // Adding i to the phase makes each band pulse out of step with its neighbours.
                    float pulse = 1.0F + 0.05F * (float) Math.sin(ageT * 0.3 + i); // slight per-band pulse
                    float br = rr * pulse;
                    // strands stacked along the axis form the coil shape
                    VfxGeometry.ring(pose, vc, y, Math.max(0.02F, br - bandW), br + bandW, 28, body);
                }
            });
            VfxDraw.additive(poseStack, sink, (pose, vc) -> {
                for (int i = 0; i < bands; i++) {
                    float y = -h * 0.5F + h * (i / (float) (bands - 1));
                    // Glow rings sit slightly outside the dark strands, from 0.4 bandW inside rr
                    // to 1.4 bandW outside it.
                    VfxGeometry.ring(pose, vc, y, rr - bandW * 0.4F, rr + bandW * 1.4F, 28, glow);
                }
                // a brighter noose ring near the top
                VfxGeometry.ring(pose, vc, h * 0.28F, rr * 0.85F, rr * 1.2F, 28, noose);
            });
            // The early return keeps coils from also getting the sphere or disc geometry below.
            return;
        }
        VfxDraw.custom(poseStack, sink, ModRenderTypes.DARK_TRIANGLES, (pose, vc) -> {
            if (shape == ShadowShapeEntity.Shape.SPHERE) {
                VfxGeometry.sphere(pose, vc, 0, r, 12, 18, body);
                VfxGeometry.sphere(pose, vc, 0, r * 0.6F, 10, 14, core);
            } else {
                // The three discs sit at heights 0.02, 0.03 and 0.04 so the layers do not overlap
                // at one height.
                VfxGeometry.disc(pose, vc, 0.02F, r, 48, body);
                VfxGeometry.disc(pose, vc, 0.03F, r * 0.7F, 40, body);
                VfxGeometry.disc(pose, vc, 0.04F, r * 0.4F, 32, core);
            }
        });
        VfxDraw.additive(poseStack, sink, (pose, vc) -> {
            if (shape == ShadowShapeEntity.Shape.SPHERE) {
                // The glow sphere is 5% larger than the body so it encloses it.
                VfxGeometry.sphere(pose, vc, 0, r * 1.05F, 12, 16, glow);
            } else {
                VfxGeometry.ring(pose, vc, 0.06F, r * 0.85F, r * 1.02F, 48, glow);
            }
        });
    }

	/**
	 * Scales each RGB channel by f and drops alpha; 0xFF8040 at 0.55 becomes 0x8C4623.
	 */
	private static int shade(int rgb, float f) {
		int r = (int) (((rgb >> 16) & 0xFF) * f);
		int g = (int) (((rgb >> 8) & 0xFF) * f);
		int b = (int) ((rgb & 0xFF) * f);
		return (r << 16) | (g << 8) | b;
	}
}
