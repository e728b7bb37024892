package com.mimevel.awakened.client.render;

import com.mimevel.awakened.client.ClientPowerState;
import com.mimevel.awakened.client.ExoSuitAnim;
import com.mimevel.awakened.content.exosavant.ExoPiece;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Quaternionf;

/**
 * First-person rendering of the Exosavant right arm and gauntlet.
 *
 * <p>While the hand cannon is idle, the empty main-hand vanilla arm is replaced by the undersuit arm
 * with the suit arm and gauntlet on top. While the cannon phase is active ({@link ExoSuitAnim}: 0 idle,
 * 0→1 open, 1→2 close) the hand is replaced by the raised firing arm, posed from the Hand Cannon clips
 * of {@link TechArmorAnimation}. Each time {@code handCannonDeploy} turns on, a short recoil lasting
 * {@link #RECOIL_SECONDS} is played.
 */
public final class ExoFirstPersonArm {
    private ExoFirstPersonArm() {}

    // Baked lazily on first use: the suit root (driven by the hand cannon clips), its right arm and
    // gauntlet groups, and the two undersuit arms.
    private static ModelPart root;
    private static ModelPart rightArm, rightGauntlet;
    private static ModelPart undersuitRightArm, undersuitLeftArm;

    /** Shoulder pivot in model pixels; X is mirrored by the arm side. */
    private static final float[] ARM_PIVOT = {-5, 2, 0};
    /** Seat offsets of the arm and gauntlet groups, in model pixels. */
    private static final float[] SEAT_RIGHT_ARM = {5, 10, 0};
    private static final float[] SEAT_RIGHT_GAUNTLET = {5, -2, 0};

    // Fit adjustments applied before the shoulder pivot (currently neutral).
    private static final float FIT_OFFSET_X = +0f, FIT_OFFSET_Y = +0f, FIT_OFFSET_Z = +0f;
    private static final float FIT_SCALE = 1f;
    private static final float FIT_PITCH_DEG = 0f, FIT_YAW_DEG = 0f, FIT_ROLL_DEG = 0f;
    /** Firing pose: screen offset (X mirrored by side) and rotation of the fully raised arm. */
    private static final float AIM_X = 0.36f, AIM_Y = -0.38f, AIM_Z = -0.10f;
    private static final float AIM_PITCH_DEG = -87f, AIM_YAW_DEG = -5f, AIM_ROLL_DEG = 0f;
    /** Extra pitch added while the arm is not fully raised, scaled by how far it is lowered. */
    private static final float AIM_LOWERED_DEG = 38f;
    /** Extra downward offset while the arm is not fully raised, scaled by how far it is lowered. */
    private static final float AIM_DROP = 0.16f;

    // Recoil at full strength: pull back toward the player and pitch kick.
    private static final float RECOIL_BACK = 0.13f, RECOIL_PITCH_DEG = 11f;
    /** Recoil duration in seconds. */
    private static final double RECOIL_SECONDS = 0.20;
    private static final float FIRING_EPS = 0.001f;

    /** {@link System#nanoTime()} of the last cannon deploy, or {@code Long.MIN_VALUE} if none yet. */
    private static long lastFiredNanos = Long.MIN_VALUE;
    /** {@code handCannonDeploy} as seen on the previous update, for rising-edge detection. */
    private static boolean prevDeploy;

    public static void register(IEventBus gameBus) {
        gameBus.addListener(ExoFirstPersonArm::onRenderArm);
        gameBus.addListener(ExoFirstPersonArm::onRenderHand);
    }

    // ---- Idle: replaces the empty main-hand arm ----------------------------------------------------
    private static void onRenderArm(RenderArmEvent event) {
        var mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // The arm is only replaced when the main hand is empty; a held item keeps the vanilla arm.
        if (!mc.player.getMainHandItem().isEmpty()) return;
        if (event.getArm() != mc.player.getMainArm()) return;

        ExoVisual vis = activeVisual();
        if (vis == null) return;
        // The vanilla arm is cancelled even in the firing phase, where onRenderHand draws the
        // raised arm instead.
        event.setCanceled(true);

        float phase = advancePhase();
        // This uses the same threshold as onRenderHand, so exactly one of the two handlers
        // draws each frame.
        if (phase > FIRING_EPS) return; // the firing arm is drawn from onRenderHand instead

        float side = event.getArm() == HumanoidArm.LEFT ? -1f : 1f;
        var ps = event.getPoseStack();
        renderIdleOverlay(event.getMultiBufferSource(), ps, side, event.getPackedLight());
    }

    // ---- Firing: replaces the main hand ------------------------------------------------------------
    private static void onRenderHand(RenderHandEvent event) {
        // The off hand is left to vanilla.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        var mc = Minecraft.getInstance();
        ExoVisual vis = activeVisual();
        if (vis == null) return;

        float phase = advancePhase();
        if (phase <= FIRING_EPS) return; // idle → onRenderArm covers it

        // mc.player is non-null here because activeVisual returned a visual.
        float side = mc.player.getMainArm() == HumanoidArm.LEFT ? -1f : 1f;
        var ps = event.getPoseStack();
        renderFiringArm(event.getMultiBufferSource(), ps, phase, side, event.getPackedLight());
        // The hand is cancelled only after drawing and only in the firing phase; when idle,
        // vanilla handles the hand.
        event.setCanceled(true);
    }

    // ---- Shared phase logic ----------------------------------------------------------------------
    /** The player's suit visual when in first person as Exosavant with the gauntlets built, else null. */
    private static ExoVisual activeVisual() {
        var mc = Minecraft.getInstance();
        // Third-person views return null, so nothing in first person is replaced.
        if (mc.player == null || !mc.options.getCameraType().isFirstPerson()) return null;
        if (!"exosavant".equals(ClientPowerState.get().powerId())) return null;
        ExoVisual vis = mc.player.getData(AwakenedAttachments.EXO_VISUAL);
        // The suit must be on and the gauntlet bit must be set in builtMask; otherwise the vanilla
        // arm stays.
        if (!vis.suited() || (vis.builtMask() & ExoPiece.GAUNTLETS.bit()) == 0) return null;
        // Baking happens only after every check passes, so the rig is never built for players who
        // don't need it.
        ensureBaked();
        return vis;
    }

    /** Updates {@link ExoSuitAnim} and returns the hand cannon phase; stamps the recoil start on a new deploy. */
    private static float advancePhase() {
        var mc = Minecraft.getInstance();
        ExoVisual vis = mc.player.getData(AwakenedAttachments.EXO_VISUAL);
        float phase = ExoSuitAnim.update(
                mc.player.getId(), vis.flying(), vis.barrageActive(), vis.handCannonDeploy(),
                vis.visorOpen()).handCannon();
        // Rising edge of handCannonDeploy starts the recoil.
        boolean deploy = vis.handCannonDeploy();
        // Only a false-to-true change stamps the time, so holding deploy on does not restart the
        // recoil. If both handlers run in one frame, the first call catches the edge.
        if (deploy && !prevDeploy) lastFiredNanos = System.nanoTime();
        prevDeploy = deploy;
        return phase;
    }

    /** Idle overlay: the undersuit arm, then the suit arm and gauntlet, with the rig in its rest pose. */
    private static void renderIdleOverlay(MultiBufferSource sink, PoseStack ps, float side, int light) {
        // Phase 0 resets the shared rig to rest, which clears any pose left over from the firing
        // path.
        sampleCannonClip(0f);
        ps.pushPose();
        poseUndersuit(ps, side);
        undersuitArm(side).render(ps, sink.getBuffer(RenderType
                        .entityCutoutNoCull(ExosavantSuitLayer.UNDERSUIT_TEXTURE)),
                light, OverlayTexture.NO_OVERLAY);
        // The pose is popped before the groups because poseArm applies the fit and pivot again
        // itself; keeping it would apply them twice.
        ps.popPose();
        drawGroup(sink, rightArm, SEAT_RIGHT_ARM, side, ps, light);
        drawGroup(sink, rightGauntlet, SEAT_RIGHT_GAUNTLET, side, ps, light);
    }

    /** Firing overlay: the arm and gauntlet posed by the cannon clip at {@code phase}, in the firing space. */
    private static void renderFiringArm(MultiBufferSource sink, PoseStack ps, float phase, float side, int light) {
        sampleCannonClip(phase);
        ps.pushPose();
        poseFiringSpace(ps, phase, side);
        drawFiringGroup(sink, rightArm, SEAT_RIGHT_ARM, side, ps, light);
        drawFiringGroup(sink, rightGauntlet, SEAT_RIGHT_GAUNTLET, side, ps, light);
        ps.popPose();
    }

    /** Draws one group at its idle seat. */
    private static void drawGroup(MultiBufferSource sink, ModelPart group, float[] seat, float side,
                                  PoseStack ps, int light) {
        ps.pushPose();
        poseArm(ps, seat, side);
        renderGroup(sink, group, ps, light);
        ps.popPose();
    }

    /** Draws one group at its seat inside the firing space. */
    private static void drawFiringGroup(MultiBufferSource sink, ModelPart group, float[] seat, float side,
                                        PoseStack ps, int light) {
        ps.pushPose();
        poseFiringSeat(ps, seat, side);
        renderGroup(sink, group, ps, light);
        ps.popPose();
    }

    /** Draws the group twice: the base texture, then the emissive texture. */
    private static void renderGroup(MultiBufferSource sink, ModelPart group, PoseStack ps, int light) {
        VertexConsumer steel = sink.getBuffer(RenderType.entityCutoutNoCull(ExosavantSuitLayer.TEXTURE));
        group.render(ps, steel, light, OverlayTexture.NO_OVERLAY);
        VertexConsumer glow = sink.getBuffer(RenderType.entityTranslucentEmissive(ExosavantSuitLayer.EMISSIVE));
        group.render(ps, glow, light, OverlayTexture.NO_OVERLAY);
    }

    /**
     * Resets the rig and samples the Hand Cannon clips at {@code phase}: 0 leaves the rest pose, 0→1
     * plays the open clip, 1→2 plays the close clip. Finishes with
     * {@link ExosavantSuitLayer#unflipAnimationDelta}, as the suit layer does after sampling.
     */
    private static void sampleCannonClip(float phase) {
        // The rig is shared, so clear any pose left from a previous sample first.
        root.getAllParts().forEach(ModelPart::resetPose);
        // Phase maps to a clip as follows: 0.5 plays the open clip at half its length (1000 ms for
        // a 2 s clip), and 1.5 plays the close clip at half its length.
        float t = Mth.clamp(phase, 0f, 2f);
        if (t > 0f) {
            if (t <= 1f) {
                TechArmorAnimation.apply(root, TechArmorAnimation.HandCannonOpen,
                        (long) (t * TechArmorAnimation.HandCannonOpen.lengthInSeconds() * 1000f));
            } else {
                TechArmorAnimation.apply(root, TechArmorAnimation.HandCannonClose,
                        (long) ((t - 1f) * TechArmorAnimation.HandCannonClose.lengthInSeconds() * 1000f));
            }
        }
        ExosavantSuitLayer.unflipAnimationDelta(root);
    }

    /** Idle seat: fit adjustments, shoulder pivot, group seat (X mirrored by side), then a Y flip into model space. */
    private static void poseArm(PoseStack ps, float[] seat, float side) {
        ps.translate(FIT_OFFSET_X, FIT_OFFSET_Y, FIT_OFFSET_Z);
        ps.mulPose(new Quaternionf().rotationZYX(rad(FIT_ROLL_DEG), rad(FIT_YAW_DEG), rad(FIT_PITCH_DEG)));
        ps.scale(FIT_SCALE, FIT_SCALE, FIT_SCALE);
        // Model pixels become blocks by dividing by 16. For the left arm (side -1), the pivot X of
        // -5 becomes +5/16.
        ps.translate(side * ARM_PIVOT[0] / 16f, ARM_PIVOT[1] / 16f, ARM_PIVOT[2] / 16f);
        ps.translate(side * seat[0] / 16f, seat[1] / 16f, seat[2] / 16f);
        // The Y flip turns the pose into the model parts' downward Y axis.
        ps.scale(1f, -1f, 1f);
    }

    /** Undersuit arm seat: fit adjustments and the shoulder pivot only. */
    private static void poseUndersuit(PoseStack ps, float side) {
        ps.translate(FIT_OFFSET_X, FIT_OFFSET_Y, FIT_OFFSET_Z);
        ps.mulPose(new Quaternionf().rotationZYX(rad(FIT_ROLL_DEG), rad(FIT_YAW_DEG), rad(FIT_PITCH_DEG)));
        ps.scale(FIT_SCALE, FIT_SCALE, FIT_SCALE);
        ps.translate(side * ARM_PIVOT[0] / 16f, ARM_PIVOT[1] / 16f, ARM_PIVOT[2] / 16f);
    }

    private static ModelPart undersuitArm(float side) {
        // A negative side means the left arm.
        return side < 0f ? undersuitLeftArm : undersuitRightArm;
    }

    /**
     * Firing space: the arm rises as the cannon opens and lowers as it closes (lowered arms sit lower
     * and pitched down), with the recoil pulling it back and tilting it.
     */
    private static void poseFiringSpace(PoseStack ps, float phase, float side) {
        // deploy is a triangle over phase: 0.5 gives 0.5, 1 gives 1, 1.5 gives 0.5, 2 gives 0.
        float deploy = phase <= 1f ? phase : 2f - phase;
        float raise = Mth.clamp(deploy, 0f, 1f);
        float recoil = recoilEnvelope();
        // At raise 0.5, Y is -0.38 - 0.16 * 0.5 = -0.46. The recoil adds up to 0.13 on Z, toward
        // the player.
        ps.translate(side * AIM_X, AIM_Y - AIM_DROP * (1f - raise), AIM_Z + RECOIL_BACK * recoil);
        ps.mulPose(Axis.XP.rotationDegrees(RECOIL_PITCH_DEG * recoil));
        // Scaling X and Y by -1 equals a 180° turn about Z, so the face winding is not reversed.
        ps.scale(-1f, -1f, 1f);
        // Roll and yaw are mirrored by side, pitch is not. At raise 0.5 the pitch is -87 + 38 *
        // 0.5 = -68°.
        ps.mulPose(new Quaternionf().rotationZYX(side * rad(AIM_ROLL_DEG), side * rad(AIM_YAW_DEG),
                rad(AIM_PITCH_DEG + AIM_LOWERED_DEG * (1f - raise))));
    }

    /** Firing seat: group seat (X mirrored by side), then a Y flip into model space. */
    private static void poseFiringSeat(PoseStack ps, float[] seat, float side) {
        ps.translate(side * seat[0] / 16f, seat[1] / 16f, seat[2] / 16f);
        ps.scale(1f, -1f, 1f);
    }

    /** Recoil strength, 1 right after a deploy falling to 0 over {@link #RECOIL_SECONDS}. */
    private static float recoilEnvelope() {
        if (lastFiredNanos == Long.MIN_VALUE) return 0f;
        double age = (System.nanoTime() - lastFiredNanos) / 1e9;
        // A negative age and any age past the duration both give no recoil. The sentinel is
        // checked first, so the subtraction never runs on Long.MIN_VALUE.
        if (age < 0.0 || age >= RECOIL_SECONDS) return 0f;
        float t = (float) (age / RECOIL_SECONDS);       // 0→1 across the recoil
        // At 0.1 s into a 0.2 s recoil, t is 0.5 and the strength is 0.25.
        return (1f - t) * (1f - t);                     // quadratic decay — fast snap, soft settle
    }

    private static void ensureBaked() {
        // The rig is baked once and kept for the rest of the session.
        if (root != null) return;
        root = ExosavantSuitModel.createBodyLayer().bakeRoot();
        SuitModelUtil.applyThrusterUnderside(root);
        // These group names must exist in the suit layer, because ModelPart.getChild throws for an
        // unknown name.
        rightArm = root.getChild("Waist").getChild("RightArm");
        rightGauntlet = root.getChild("Gauntlets").getChild("RightGauntlet");
        var undersuit = ExosavantUndersuitModel.createBodyLayer().bakeRoot();
        undersuitRightArm = undersuit.getChild("right_arm");
        undersuitLeftArm = undersuit.getChild("left_arm");
    }

    private static float rad(float deg) {
        return (float) Math.toRadians(deg);
    }
}
