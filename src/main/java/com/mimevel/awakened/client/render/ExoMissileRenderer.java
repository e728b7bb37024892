package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.core.AwId;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders a {@link KineticProjectile} as the exosavant missile model, pointed along its current
 * velocity and rolling about its heading.
 */
public final class ExoMissileRenderer extends EntityRenderer<KineticProjectile> {
    private static final ResourceLocation TEXTURE =
            AwId.of("textures/entity/exosavant_missile.png");

    private static final float SCALE = 2.2f;
    /** Roll about the heading, in degrees per tick. */
    private static final float ROLL_PER_TICK = 9f;

    /** The baked missile part. */
    private final ModelPart missile;

    public ExoMissileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.missile = ctx.bakeLayer(ExoMissileModel.LAYER).getChild(ExoMissileModel.BONE);
    }

    @Override
    public ResourceLocation getTextureLocation(KineticProjectile entity) {
        return TEXTURE;
    }

    /** Always drawn; never culled. */
    @Override
    public boolean shouldRender(KineticProjectile entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void render(KineticProjectile entity, float entityYaw, float partialTick,
                       PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        // Heading comes from the current velocity.
        Vec3 v = entity.getDeltaMovement();
        // Velocity is in blocks per tick; only its direction is used.
        Vector3f velocity = new Vector3f((float) v.x, (float) v.y, (float) v.z);

        // ageInTicks drives the roll, e.g. 10 ticks gives 90° at 9° per tick.
        float ageInTicks = entity.tickCount + partialTick;
        int light = LevelRenderer.getLightColor(entity.level(), entity.blockPosition());
        draw(poseStack, velocity, ageInTicks,
                (pose, l) -> missile.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                        l, OverlayTexture.NO_OVERLAY),
                light);
    }

    /**
     * Turns -Z toward the velocity (skipped when the missile is nearly still), rolls about the
     * heading, scales, and centres the model on the part's pivot before drawing.
     */
    private void draw(PoseStack poseStack, Vector3f velocity,
                      float ageInTicks, ModelSubmit submit, int light) {
        poseStack.pushPose();
        // The rotation is skipped below a speed of about 0.001 blocks per tick, since normalizing
        // a near-zero vector is unstable. The model then keeps its unrotated heading.
        if (velocity.lengthSquared() > 1e-6f) {
            var toDir = new Vector3f(velocity).normalize();
            // Takes the shortest turn that maps the model's -Z axis onto the heading.
            poseStack.mulPose(new Quaternionf().rotateTo(new Vector3f(0, 0, -1), toDir));
        }
        // After the turn above, Z lies along the heading, so this roll spins the missile about its
        // flight line.
        poseStack.mulPose(Axis.ZP.rotationDegrees(ageInTicks * ROLL_PER_TICK));
        // The scale comes before the pivot translation, so the offset is scaled too: the 24 px
        // pivot is 1.5 model units, or 3.3 blocks at 2.2.
        poseStack.scale(SCALE, SCALE, SCALE);
        // Move the part's pivot (model pixels → blocks) onto the origin.
        poseStack.translate(-ExoMissileModel.PIVOT_X / 16f, -ExoMissileModel.PIVOT_Y / 16f,
                -ExoMissileModel.PIVOT_Z / 16f);
        submit.submit(poseStack, light);
        poseStack.popPose();
    }

    @FunctionalInterface
    private interface ModelSubmit {
        void submit(PoseStack pose, int light);
    }
}
