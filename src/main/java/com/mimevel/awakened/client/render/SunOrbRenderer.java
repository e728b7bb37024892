/*
 * Draws the sun orb as a textured sphere whose size follows the entity's current radius every
 * frame. render passes the radius and the interpolated age to draw. draw pushes a pose, spins it
 * about Y and hands a vertex callback to VfxDraw. sphere then walks a latitude/longitude grid,
 * placing each corner with onSphere and emitting it through vert.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.sun.SunOrbEntity;
import com.mimevel.awakened.core.AwId;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * The Sun Orb client visual — a full-bright textured sphere of the entity's
 * current radius, slowly spinning about the Y axis.
 */
public final class SunOrbRenderer extends EntityRenderer<SunOrbEntity> {

    private static final ResourceLocation TEXTURE =
            AwId.of("textures/entity/sun_orb.png");
    /**
     * Packed light given to every vertex, so the orb ignores world and sky lighting.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    /** Latitude/longitude segments of the sphere. */
    private static final int RINGS = 16, SEGS = 24;

    public SunOrbRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation getTextureLocation(SunOrbEntity e) {
        return TEXTURE;
    }

    @Override
    public boolean shouldRender(SunOrbEntity e, Frustum frustum, double camX, double camY, double camZ) {
        // Never frustum-cull the orb.
        return true;
    }

    @Override
    public void render(SunOrbEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        // Adding partialTick makes the spin advance smoothly between ticks. At 0.4 degrees per
        // tick, one full turn takes 900 ticks.
        draw(entity.radius(), entity.tickCount + partialTick, poseStack,
                new VfxDraw.Sink(buffers));
    }

    /** Sphere around the current pose origin. */
    private void draw(float r, float age, PoseStack poseStack, VfxDraw.Sink sink) {
        // The push/pop pair confines the spin to the sphere, so later drawing on this pose stack
        // is unaffected.
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 0.4f)); // slow spin
        // The no-cull cutout type keeps back faces, so the sphere still shows when the camera is
        // inside its radius.
        VfxDraw.custom(poseStack, sink, RenderType.entityCutoutNoCull(TEXTURE),
                (pose, vc) -> sphere(pose, vc, r));
        poseStack.popPose();
    }

    /**
     * Emits RINGS × SEGS = 384 quads. t runs from 0 at the top pole to π at the bottom, and p runs
     * once around the circle. The UVs spread the texture flat across that grid. On the first and
     * last ring, two corners meet at a pole, so those quads collapse to triangles.
     */
    private static void sphere(PoseStack.Pose pose, VertexConsumer vc, float r) {
        for (int i = 0; i < RINGS; i++) {
            double t0 = Math.PI * i / RINGS, t1 = Math.PI * (i + 1) / RINGS;
            float v0 = i / (float) RINGS, v1 = (i + 1) / (float) RINGS;
            for (int j = 0; j < SEGS; j++) {
                double p0 = 2.0 * Math.PI * j / SEGS, p1 = 2.0 * Math.PI * (j + 1) / SEGS;
                float u0 = j / (float) SEGS, u1 = (j + 1) / (float) SEGS;
                Vector3f v00 = onSphere(t0, p0, r), v10 = onSphere(t1, p0, r);
                Vector3f v11 = onSphere(t1, p1, r), v01 = onSphere(t0, p1, r);
                vert(pose, vc, v00, u0, v0);
                vert(pose, vc, v10, u0, v1);
                vert(pose, vc, v11, u1, v1);
                vert(pose, vc, v01, u1, v0);
            }
        }
    }

    /**
     * Converts spherical to Cartesian with y up. For example, t=π/2 with p=0 gives (r, 0, 0), and
     * t=0 gives the top pole (0, r, 0).
     */
    private static Vector3f onSphere(double t, double p, float r) {
        return new Vector3f((float) (r * Math.sin(t) * Math.cos(p)),
                (float) (r * Math.cos(t)),
                (float) (r * Math.sin(t) * Math.sin(p)));
    }

    private static void vert(PoseStack.Pose pose, VertexConsumer vc, Vector3f p, float u, float v) {
        // The 0.0001 floor avoids dividing by zero when r is 0. Otherwise the normal is the
        // outward unit vector from the centre.
        float len = Math.max(0.0001f, p.length());
        vc.addVertex(pose, p.x, p.y, p.z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT)
                .setNormal(pose, p.x / len, p.y / len, p.z / len);
    }
}
