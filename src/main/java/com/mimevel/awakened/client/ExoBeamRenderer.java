package com.mimevel.awakened.client;

import com.mimevel.awakened.client.render.BeamDraw;
import com.mimevel.awakened.content.exosavant.ExoTags;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * The Laser Chest-Beam, drawn as {@code dragonRays} quads for every suited player whose chest-beam
 * animation is triggered: a broad glow, a body, and a bright core on the ray axis, with a fast flicker.
 * The beam runs from a chest anchor to the first block hit within range (or to full range), bending
 * toward the primary tagged target when one is selected. In first person the muzzle sits just under
 * the crosshair. Drawn after the translucent terrain pass.
 */
public final class ExoBeamRenderer {

    private static final ResourceLocation CHEST_BEAM = AwId.of("chest_beam");

    /** Beam length in blocks. */
    private static final double RANGE = 24.0;
    /** Width of the outer glow, in blocks. */
    private static final float BEAM_WIDTH = 0.22f;
    /** How much of the view pitch the chest anchor's tilt follows. */
    private static final double TILT_FOLLOW = 0.65;
    /** Pitch clamp for the tilt, degrees either way. */
    private static final double TILT_MAX_DEG = 55.0;
    /** Third-person chest anchor offsets, measured from a hip point below the eye. */
    private static final double REACTOR_UP = 0.40;
    private static final double REACTOR_OUT = 0.20;
    private static final double HIP_BELOW_EYE = 0.87;
    /** First-person muzzle offset — forward along the aim and down from the crosshair. */
    private static final double FP_FORWARD = 0.45;
    private static final double FP_DROP = 0.32;
    /** Ray colours: pale-cyan glow and body, near-white core. */
    private static final int GLOW = 0x509fd8ff;
    private static final int BODY = 0x90bfe6ff;
    private static final int CORE = 0xe8f0faff;
    /** Flicker amplitude applied to the beam widths. */
    private static final float PULSE = 0.18f;
    /** Half-length of the impact flare cross. */
    private static final float FLARE_HALF = 0.17f;

    private ExoBeamRenderer() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(ExoBeamRenderer::draw);
    }

    private static void draw(RenderLevelStageEvent event) {
        // This listener is called at every render stage and draws only at this one.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = null;
        for (Player p : mc.level.players()) {
            if (!AwakenedAnimations.isTriggered(p.getId(), CHEST_BEAM)) continue;
            ExoVisual vis = p.getData(AwakenedAttachments.EXO_VISUAL);
            if (!vis.suited()) continue;
            // The buffer is fetched on the first beam player only. Frames with no beam never open
            // a dragonRays buffer or flush.
            if (vc == null) vc = buffers.getBuffer(RenderType.dragonRays());
            drawBeam(mc, poseStack, vc, cam, p, vis, partialTick);
        }
        // The no-argument endBatch flushes every pending batch in the shared buffer source, not
        // only the ray quads.
        if (vc != null) buffers.endBatch();
    }

    private static void drawBeam(Minecraft mc, PoseStack poseStack, VertexConsumer vc, Vec3 cam,
                                 Player p, ExoVisual vis, float partialTick) {
        Vec3 eye = p.getEyePosition(partialTick);
        Vec3 aimDir = p.getViewVector(partialTick);
        // Tagged-target lock: aim at the centre of the primary living target chosen by ExoTags.selectPrimary.
        if (!vis.taggedIds().isEmpty()) {
            // Dead entities and the wearer are left out, so the beam never locks onto its own
            // player.
            java.util.List<LivingEntity> foes = new java.util.ArrayList<>();
            for (int id : vis.taggedIds()) {
                if (mc.level.getEntity(id) instanceof LivingEntity foe && foe.isAlive() && foe != p) foes.add(foe);
            }
            LivingEntity locked = ExoTags.selectPrimary(eye, aimDir, foes);
            if (locked != null) {
                Vec3 centre = locked.getPosition(partialTick).add(0, locked.getBbHeight() * 0.5, 0);
                Vec3 to = centre.subtract(eye);
                // If the target centre sits at the eye there is no direction to take, so the view
                // direction is kept.
                if (to.lengthSqr() > 1.0e-6) aimDir = to.normalize();
            }
        }
        Vec3 reach = eye.add(aimDir.scale(RANGE));
        // The trace uses collision shapes and ignores fluids. The beam goes through water and lava
        // and stops at the first solid surface within 24 blocks.
        BlockHitResult blocked = mc.level.clip(
                new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // The end point comes from the eye ray, while the beam is drawn from the chest. The drawn
        // beam converges on what the eye sees.
        Vec3 end = blocked.getType() == HitResult.Type.BLOCK ? blocked.getLocation() : reach;

        /* Muzzle: in the local first-person view it sits just under the crosshair; otherwise it is
         * placed on the chest, tilted with the view pitch. */
        final Vec3 chest;
        if (p == mc.player && mc.options.getCameraType().isFirstPerson()) {
            double yaw = Math.toRadians(p.getViewYRot(partialTick));
            Vec3 fwdH = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
            // Yaw 0 gives fwdH (0,0,1) and camRight (-1,0,0). Crossing that with a level aim
            // (0,0,1) gives camUp (0,1,0). fwdH is always unit length, so camRight never
            // degenerates, even when aiming straight up or down.
            Vec3 camRight = fwdH.cross(new Vec3(0, 1, 0));
            Vec3 camUp = camRight.cross(aimDir).normalize();
            // The muzzle sits 0.45 along the aim, then 0.32 down along camUp, so it stays just
            // under the crosshair at any pitch.
            chest = eye.add(aimDir.scale(FP_FORWARD)).subtract(camUp.scale(FP_DROP));
        } else {
            // The tilt is 65% of the pitch, clamped to ±55°. For example, looking straight down
            // (90°) gives 58.5°, which is clamped to 55°.
            double tilt = Math.toRadians(Mth.clamp(p.getViewXRot(partialTick) * TILT_FOLLOW,
                    -TILT_MAX_DEG, TILT_MAX_DEG));
            double yaw = Math.toRadians(p.getViewYRot(partialTick));
            Vec3 fwdH = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
            // With a level view the anchor sits 0.87 − 0.40 = 0.47 below the eye, plus 0.20 along
            // the aim. Tilting leans it forward by 0.40·sin(tilt).
            chest = eye.add(0, -HIP_BELOW_EYE, 0)
                    .add(fwdH.scale(REACTOR_UP * Math.sin(tilt)))
                    .add(0, REACTOR_UP * Math.cos(tilt), 0)
                    .add(aimDir.scale(REACTOR_OUT));
        }

        // The pulse swings between 0.82 and 1.18 with a period of about 7 ticks. Adding
        // partialTick keeps it smooth between ticks.
        float pulse = 1f + PULSE * (float) Math.sin((p.tickCount + partialTick) * 0.9f);
        poseStack.pushPose();
        // The chest and end points are world positions. Shifting by the negated camera position
        // makes them camera-relative for this stage.
        poseStack.translate(-cam.x, -cam.y, -cam.z);
        PoseStack.Pose pose = poseStack.last();
        Vector3f a = BeamDraw.vec(chest);
        Vector3f b = BeamDraw.vec(end);
        // Concentric ray-quad columns: glow, body, core.
        BeamDraw.beamSegment(pose, vc, a, b, BEAM_WIDTH * pulse, GLOW);
        // Base widths before the pulse are 0.22 for the glow, 0.121 for the body and 0.0484 for
        // the core.
        BeamDraw.beamSegment(pose, vc, a, b, BEAM_WIDTH * 0.55f * pulse, BODY);
        BeamDraw.beamSegment(pose, vc, a, b, BEAM_WIDTH * 0.22f * pulse, CORE);
        // A short, wider body stub from the anchor out to the muzzle.
        Vec3 muzzle = chest.add(aimDir.scale(0.50));
        // The stub is 0.33 wide at pulse 1 and runs 0.5 blocks along the aim from the anchor.
        BeamDraw.beamSegment(pose, vc, a, BeamDraw.vec(muzzle), BEAM_WIDTH * 1.5f * pulse, BODY);

        // Impact flare: a small cross at the beam's end point.
        float flareHalf = FLARE_HALF * pulse;
        // The flare arms follow the world X, Y and Z axes, not the beam direction.
        BeamDraw.beamSegment(pose, vc, new Vector3f(b.x - flareHalf, b.y, b.z),
                new Vector3f(b.x + flareHalf, b.y, b.z), 0.05f, CORE);
        BeamDraw.beamSegment(pose, vc, new Vector3f(b.x, b.y - flareHalf, b.z),
                new Vector3f(b.x, b.y + flareHalf, b.z), 0.05f, CORE);
        BeamDraw.beamSegment(pose, vc, new Vector3f(b.x, b.y, b.z - flareHalf),
                new Vector3f(b.x, b.y, b.z + flareHalf), 0.05f, CORE);
        poseStack.popPose();
    }
}
