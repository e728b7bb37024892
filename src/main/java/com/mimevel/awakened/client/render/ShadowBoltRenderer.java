package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.shadow.ShadowBolt;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Programmatic Shadow Bolt: a dark sphere, or a dark crescent oriented along the bolt's
 * rotation. All geometry comes from {@link VfxGeometry}.
 */
public final class ShadowBoltRenderer extends EntityRenderer<ShadowBolt> {

    private static final int DARK = 0x0C0814;      // near-black body
    private static final int EDGE = 0x9B6BFF;      // violet rim

    /** Crescent sweep in degrees. */
    private static final float ARC_DEG = 150f;

    public ShadowBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(ShadowBolt entity) {
        return null; // fully programmatic
    }

    @Override
    public boolean shouldRender(ShadowBolt entity, Frustum f,
                                double x, double y, double z) {
        // Returning true skips the frustum test altogether, so the bolt is drawn even when its
        // bounding box is off-screen.
        return true; // never frustum-culled
    }

    @Override
    public void render(ShadowBolt entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        draw(entity.isCrescent(), entity.size(), entity.getYRot(), entity.getXRot(),
                poseStack, new VfxDraw.Sink(buffers));
    }

    /**
     * Draws either the orb (dark sphere plus an additive glow shell) or the crescent
     * (dark arc plus a thinner additive rim), rotated by the given yaw and pitch.
     */
    private void draw(boolean crescent, float size, float yRot, float xRot,
                      PoseStack poseStack, VfxDraw.Sink sink) {
        if (!crescent) {
            // A floor of 0.3 keeps the orb visible when size is tiny, zero or negative.
            float r = Math.max(0.3f, size);
            // Dark shell through the custom triangle pipeline, then a slightly larger additive glow.
            int orbBody = 0xE10C0814;
            int orbGlow = 0x5A9B6BFF;
            VfxDraw.custom(poseStack, sink, com.mimevel.awakened.client.render.ModRenderTypes
                    .DARK_TRIANGLES, (pose, vc) -> VfxGeometry.sphere(pose, vc, 0f,
                            r, 12, 16, orbBody));
            // Scaled 6% larger so the additive shell wraps the dark sphere rather than coinciding
            // with it.
            VfxDraw.additive(poseStack, sink, (pose, vc) ->
                    VfxGeometry.sphere(pose, vc, 0f, r * 1.06f, 10, 14, orbGlow));
            return;
        }
        // Example: size 0.5 gives radius 0.85 and thickness ≈ 0.47. Any size below about 0.41 is
        // clamped to radius 0.7.
        float radius = Math.max(0.7f, size * 1.7f);
        float thick = radius * 0.55f;
        int dark = 0xD20C0814;
        int edge = 0xB49B6BFF;

        // Push and pop keep these rotations off the caller's stack. The orb path has already
        // returned, since a sphere needs no orientation.
        poseStack.pushPose();
        // Undo the flight facing (-yaw/-pitch), then roll the crescent by a fixed 45°.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yRot));
        poseStack.mulPose(Axis.XP.rotationDegrees(-xRot));
        poseStack.mulPose(Axis.ZP.rotationDegrees(45f));
        // Dark crescent body, then a thinner additive rim.
        VfxDraw.custom(poseStack, sink, com.mimevel.awakened.client.render.ModRenderTypes
                .DARK_TRIANGLES, (pose, vc) -> VfxGeometry.crescent(pose, vc, radius, thick,
                ARC_DEG, 22, dark));
        // The rim reuses the radius and sweep with 35% of the thickness, so it traces the same arc
        // more narrowly.
        VfxDraw.additive(poseStack, sink, (pose, vc) ->
                VfxGeometry.crescent(pose, vc, radius, thick * 0.35f, ARC_DEG, 22, edge));
        poseStack.popPose();
    }
}
