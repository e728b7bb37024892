/*
 * Draws the attack beam of a possessed guardian that has an active target, while the camera is in
 * first person. It runs in the after-translucent-blocks stage. The beam starts half a block ahead
 * of the guardian's eyes along its view and ends at the target's mid-height, with both points
 * interpolated by the partial tick. Three segments are stacked along the same line, from a wide
 * faint glow to a thin bright core. ElderGuardian uses the ELDER colour set and other guardians
 * the TEAL set.
 */
package com.mimevel.awakened.client;

import com.mimevel.awakened.client.render.BeamDraw;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

public final class PossessGuardianBeamFx {
    /**
     * Distance in blocks that the beam start is pushed forward from the eyes along the view
     * vector.
     */
    private static final double FP_FORWARD = 0.5;
    /**
     * Width of the outer glow; the body is half of it and the core a fifth, 0.08 and 0.032 before
     * pulsing.
     */
    private static final float WIDTH = 0.16f;
    private static final int GLOW_TEAL = 0x504AE1D8;
    private static final int BODY_TEAL = 0x904AE1D8;
    private static final int CORE_TEAL = 0xE8D6FFFB;
    private static final int GLOW_ELDER = 0x509B7FD4;
    private static final int BODY_ELDER = 0x909B7FD4;
    private static final int CORE_ELDER = 0xE8E6DBFF;

    private PossessGuardianBeamFx() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener((RenderLevelStageEvent event) -> {
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                draw(event);
            }
        });
    }

    private static void draw(RenderLevelStageEvent event) {
        if (!PossessCamera.isActive()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null
                || mc.player == null
                || !mc.options.getCameraType().isFirstPerson()) {
            return;
        }
        Mob piloted = PossessCamera.piloted();
        // The target can still be null after this check passes, so it is checked again below.
        if (!(piloted instanceof Guardian guardian) || !guardian.hasActiveAttackTarget()) {
            return;
        }
        LivingEntity target = guardian.getActiveAttackTarget();
        if (target == null) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        Vec3 eye = guardian.getEyePosition(partial);
        Vec3 origin = eye.add(guardian.getViewVector(partial).scale(FP_FORWARD));
        Vec3 end = target.getPosition(partial).add(0.0, target.getBbHeight() * 0.5, 0.0);
        boolean elder = guardian instanceof ElderGuardian;
        int glow = elder ? GLOW_ELDER : GLOW_TEAL;
        int body = elder ? BODY_ELDER : BODY_TEAL;
        int core = elder ? CORE_ELDER : CORE_TEAL;
        // Scales all three widths between 0.82 and 1.18, about one cycle every 7 ticks (2π / 0.9).
        float pulse = 1.0f + 0.18f * (float) Math.sin((guardian.tickCount + partial) * 0.9f);
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(RenderType.dragonRays());
        poseStack.pushPose();
        // Beam points are world coordinates, so the pose is shifted by the camera position to draw
        // them relative to the camera.
        poseStack.translate(-cam.x, -cam.y, -cam.z);
        PoseStack.Pose pose = poseStack.last();
        Vector3f originVec = BeamDraw.vec(origin);
        Vector3f endVec = BeamDraw.vec(end);
        BeamDraw.beamSegment(pose, consumer, originVec, endVec, WIDTH * pulse, glow);
        BeamDraw.beamSegment(pose, consumer, originVec, endVec, WIDTH * 0.5f * pulse, body);
        BeamDraw.beamSegment(pose, consumer, originVec, endVec, WIDTH * 0.2f * pulse, core);
        poseStack.popPose();
        // Flushing here draws the beam within this stage, not whenever the shared buffer source is
        // next flushed.
        buffers.endBatch();
    }
}
