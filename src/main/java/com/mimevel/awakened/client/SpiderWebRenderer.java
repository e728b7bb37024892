package com.mimevel.awakened.client;

import com.mimevel.awakened.client.render.BeamDraw;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.SpiderVisual;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/** Renders spider web strands (swing, zip, yank) and glide wings for the local and remote players. */
public final class SpiderWebRenderer {

    /** Segments per strand. */
    private static final int SEGMENTS = 10;
    /** Web thickness (half-width of the strand ribbon). */
    private static final float HALF_WIDTH = 0.018f;
    // Swing-strand wrist offsets from the eye position: sideways, up and forward.
    private static final double WRIST_SIDE = 0.25, WRIST_RISE = 0.10, WRIST_FORWARD = 0.45;
    // First person: the strand base is dropped this far below the eyes.
    private static final double SHOULDER_DROP = 0.30;
    // Zip hand offset applied after the arm reach.
    private static final double ZIP_1X_RISE = -0.15, ZIP_1X_FWD = -0.25, ZIP_1X_SIDE = 0.0;
    // Swing-web droop: a sag that shrinks as speed rises (taut at full speed).
    private static final double MAX_SAG = 0.70, SAG_ZERO_SPEED = 1.2;
    /** Slimmer than the swing web. */
    private static final float ZIP_HALF_WIDTH = 0.012f;
    /** Taut zip-line runs with only a light sag... */
    private static final double ZIP_MIN_SAG = 0.18;
    /** ...plus a faint sinuous waver so the cable doesn't read as a laser beam. */
    private static final double ZIP_WAVER = 0.06;
    // Yank reel: two strands from the shoulders, the arms following a keyframed pitch.
    private static final double YANK_SHOULDER_DROP = 0.15, YANK_SHOULDER_SEP = 0.32, YANK_ARM_LEN = 0.75;
    // Zip body frame: torso pivot height above the feet and the arm length to the hand.
    private static final double ZIP_PIVOT_Y = 0.9, ZIP_ARM_LEN = 0.68;
    // Web wings: shoulder, hip and tail joints in the body frame, rotated about the
    // torso pivot for the glide lean and bank.
    private static final double WING_SHOULDER_H = 1.40, WING_SHOULDER_SIDE = 0.32, WING_SHOULDER_FWD = 0.00;
    private static final double WING_HIP_H = 0.82, WING_HIP_SIDE = 0.18, WING_HIP_FWD = 0.00;
    private static final double WING_TAIL_H = 0.52, WING_TAIL_SIDE = 0.10, WING_TAIL_FWD = -0.08;
    /** Length of the arm from the shoulder to the wrist. */
    private static final double WING_ARM_LEN = 0.60;

    /** Half-widths of the rib threads and the ring threads. */
    private static final float WING_RIB = 0.010f, WING_CROSS = 0.007f;
    /** Fan segments along the shoulder→hip→tail edge. */
    private static final int WING_RIBS = 12;
    /** Ring positions as fractions of the way from the wrist to the edge. */
    private static final double[] WING_RINGS = {0.30, 0.52, 0.74, 0.92};
    /** Wing fill: pale, translucent — reads as a membrane. */
    private static final int WING_FILL_COLOR = 0x30E8ECF5;
    private static final int WING_THREAD_COLOR = 0x66E8ECF5;
    private SpiderWebRenderer() {
    }

    /**
     * Every level-render stage reaches this listener; only AFTER_TRANSLUCENT_BLOCKS draws, so
     * strands and wings are emitted once per frame, after translucent blocks.
     */
    public static void register(IEventBus gameBus) {
        gameBus.addListener((RenderLevelStageEvent event) -> {
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                draw(event);
            }
        });
    }

    private static void draw(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // One render type serves strands, wing fill and wing threads, so a single buffer and a
        // single flush cover all of them.
        VertexConsumer vc = buffers.getBuffer(RenderType.dragonRays());

        drawLocal(mc, poseStack, vc, cam, partialTick);
        drawRemote(mc, poseStack, vc, cam, partialTick);

        // endBatch() draws everything queued above during this stage rather than leaving it
        // pending in the shared buffer source.
        buffers.endBatch();
    }

    /** The player's own tethers and wings. */
    private static void drawLocal(Minecraft mc, PoseStack poseStack, VertexConsumer vc,
                                  Vec3 cam, float partialTick) {
        LocalPlayer self = mc.player;
        // Yank reel: while the yanked entity is alive on the client, the strands track it.
        int yankId = SpiderSwingController.yankRenderId();
        // A negative id means no yank is active; getEntity can also return null when the entity is
        // not loaded on the client.
        Entity yankEntity = self != null && yankId >= 0 ? mc.level.getEntity(yankId) : null;
        boolean yank = yankEntity != null && yankEntity.isAlive();
        boolean glide = SpiderSwingController.gliding() || SpiderGlidePreview.active();
        // Nothing is drawn unless at least one tether or glide state is active; the null check on
        // self also makes the yank lookup above safe to skip.
        if (self == null || !(SpiderClientState.swinging() || SpiderClientState.zipping()
                || yank || glide)) {
            return;
        }
        // The yank strands aim at the middle of the target's bounding box height, not its feet.
        Vec3 anchor = yank
                ? yankEntity.getPosition(partialTick).add(0, yankEntity.getBbHeight() * 0.5, 0)
                : SpiderClientState.anchor();
        boolean zip = yank || SpiderClientState.zipping();
        boolean firstPerson = mc.options.getCameraType()
                .isFirstPerson();

        // Body frame from the interpolated body yaw.
        double yaw = Math.toRadians(Mth.rotLerp(partialTick, self.yBodyRotO, self.yBodyRot));
        // Forward from body yaw: yaw 0 gives (0, 0, 1) and yaw 90° gives (-1, 0, 0). The cross
        // product with up gives the player's right side, for example (-1, 0, 0) when facing +Z.
        Vec3 flat = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 right = flat.cross(new Vec3(0.0, 1.0, 0.0));
        Vec3 fwd = flat;
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        double rise = WRIST_RISE;
        double reach = WRIST_FORWARD;
        double sideMag = WRIST_SIDE;

        Vec3 eyeBase = self.getPosition(partialTick).add(0.0, self.getEyeHeight(), 0.0);
        double speed = self.getDeltaMovement().length();
        // Speed 0 gives a sag of 0.70, speed 0.6 gives 0.35, and any speed of 1.2 or more gives 0
        // (taut).
        double sag = MAX_SAG * Mth.clamp(1.0 - speed / SAG_ZERO_SPEED, 0.0, 1.0);
        float halfWidth = zip ? ZIP_HALF_WIDTH : HALF_WIDTH;
        double waver = 0.0;
        if (zip) {
            // A zip or yank strand keeps at least 0.18 of sag even at full speed, so it never
            // draws perfectly straight.
            sag = Math.max(sag, ZIP_MIN_SAG);
            waver = ZIP_WAVER;
        }
        // Waver phase, advancing with tick + partial tick.
        float phase = (self.tickCount + partialTick) * 0.35f;

        if (glide) {
            // Wings are drawn in third person only.
            if (firstPerson) {
                // Gliding is checked before any strand is built, so no local tether is drawn while
                // gliding, in either camera mode.
                return;
            }
            // The wings lean with the look pitch (flat in the preview) and tuck with speed.
            float lookPitch = SpiderGlidePreview.active() ? 0f : self.getViewXRot(partialTick);
            double lean = SpiderSwingController.glidePitchRadians(lookPitch);
            float tuck = SpiderSwingController.glideTuck(lookPitch, self.getDeltaMovement().length());
            Vec3 bFwd = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
            Vec3 bUp = new Vec3(0.0, 1.0, 0.0);
            Vec3 bRight = bFwd.cross(bUp);
            Vec3 feet = self.getPosition(partialTick);
            Vec3 pivot = feet.add(0, ZIP_PIVOT_Y, 0); // same torso pivot as the zip shot
            double bankRad = SpiderSwingController.glideBodyRollRadians(partialTick);
            drawWings(poseStack, vc, feet, bFwd, bUp, bRight, cam, pivot, lean, tuck, bankRad);
            return;
        }
        // First person: drop the base below the eyes and raise the wrist by the same amount,
        // so the strand doesn't start inside the camera.
        Vec3 base = firstPerson ? eyeBase.subtract(0, SHOULDER_DROP, 0) : eyeBase;
        if (firstPerson) {
            rise += SHOULDER_DROP;
        }
        Vec3 armBase = base.add(up.scale(rise)).add(fwd.scale(reach));
        // A yank also sets zip, but it draws from its own two-arm rig below, so the single-hand
        // zip reconstruction is skipped.
        if (zip && !yank) {
            // Zip hand: the shoulder is tilted about the torso pivot, the arm swings
            // from the shoulder, and the hand offset is added on top.
            boolean pulling = SpiderSwingController.zipPulling();
            // Body tilt and arm pitch for the pulling pose and for the resting zip pose.
            double bodyRad = Math.toRadians(pulling ? 43 : 11);
            double totalRad = Math.toRadians(pulling ? -55 : -81);
            Vec3 feet = self.getPosition(partialTick);

            // 0.9 + 0.5 puts the untilted shoulder 1.4 above the feet, the same height as
            // WING_SHOULDER_H. The 0.32 sideways offset matches WING_SHOULDER_SIDE.
            double shoulderAbovePivot = WING_SHOULDER_H - ZIP_PIVOT_Y;
            Vec3 pivot = feet.add(0, ZIP_PIVOT_Y, 0);
            // Tilting moves the shoulder forward by 0.5·sin and up by 0.5·cos. At 43° that is
            // about 0.34 forward and 0.37 up.
            Vec3 shoulder = pivot.add(right.scale(WING_SHOULDER_SIDE))
                    .add(new Vec3(0, 1, 0).scale(shoulderAbovePivot * Math.cos(bodyRad)))
                    .add(flat.scale(shoulderAbovePivot * Math.sin(bodyRad)));
            // Arm pitch: 0° = arm down, + = forward, - = over the head.
            Vec3 armDir = fwd.scale(-Math.sin(totalRad)).add(up.scale(-Math.cos(totalRad)));
            armBase = shoulder.add(armDir.scale(ZIP_ARM_LEN));
            armBase = armBase.add(up.scale(ZIP_1X_RISE))
                    .add(fwd.scale(ZIP_1X_FWD)).add(right.scale(ZIP_1X_SIDE));
            // The hand already sits 0.32 to the right through the shoulder, so no extra wrist side
            // offset is added.
            sideMag = 0.0;
        }
        // Yank reel: two strands from the shoulders (eye minus YANK_SHOULDER_DROP,
        // spread sideways), each from the end of an arm following the keyframed pitch.
        if (yank) {
            // Render age is in ticks; dividing by 20 gives seconds, the unit of the pitch
            // keyframes.
            double t = (SpiderSwingController.yankRenderAge() + partialTick) / 20.0;
            double a = Math.toRadians(sampleYankArmPitch(t));
            Vec3 armDir = fwd.scale(-Math.sin(a)).add(up.scale(-Math.cos(a)));
            Vec3 shoulder = eyeBase.subtract(up.scale(YANK_SHOULDER_DROP));
            Vec3 reachV = armDir.scale(YANK_ARM_LEN);
            // Left and right strands both end at the same anchor and are always fully attached.
            drawFrom(poseStack, vc, shoulder.subtract(right.scale(YANK_SHOULDER_SEP)).add(reachV),
                    anchor, cam, sag, halfWidth, waver, phase, 1.0f);
            drawFrom(poseStack, vc, shoulder.add(right.scale(YANK_SHOULDER_SEP)).add(reachV),
                    anchor, cam, sag, halfWidth, waver, phase, 1.0f);
            return;
        }

        // Zip: one strand from the hand, flying out to the anchor while the shot is in
        // flight. Swing: one strand from the arm that fired.
        double sideSign = zip ? 1.0 : (SpiderClientState.leftArm() ? -1.0 : 1.0);
        // Only a zip shot still in flight uses a partial attach; swings and landed zips are drawn
        // at full length.
        float attach = zip && SpiderSwingController.zipShooting()
                ? SpiderSwingController.zipAttachProgress() : 1.0f;
        drawFrom(poseStack, vc, armBase.add(right.scale(sideMag * sideSign)), anchor,
                cam, sag, halfWidth, waver, phase, attach);

    }

    /** Other players' strands and wings, from their synced visual state. */
    private static void drawRemote(Minecraft mc, PoseStack poseStack, VertexConsumer vc,
                                   Vec3 cam, float partialTick) {
        for (Player p : mc.level.players()) {
            // The local player is drawn by drawLocal from client-side state, not from the synced
            // visual.
            if (p == mc.player) {
                continue;
            }
            SpiderVisual v = p.getData(AwakenedAttachments.SPIDER_VISUAL);
            // Gliding takes precedence over any tether for remote players, matching the local
            // ordering.
            if (v.gliding()) {
                drawRemoteWings(poseStack, vc, p, cam, partialTick);
                continue;
            }
            // Tether 1 is a swing and 2 is a zip; any other value draws nothing.
            if (v.tether() == 1) {
                drawRemoteSwing(poseStack, vc, p, cam, partialTick,
                        new Vec3(v.ax(), v.ay(), v.az()), v.leftArm());
            } else if (v.tether() == 2) {
                drawRemoteZip(poseStack, vc, p, cam, partialTick,
                        new Vec3(v.ax(), v.ay(), v.az()));
            }
        }
    }

    /** Remote swing strand — same wrist offsets as the local one. */
    private static void drawRemoteSwing(PoseStack poseStack, VertexConsumer vc, Player p,
                                        Vec3 cam, float partialTick, Vec3 anchor, boolean leftArm) {
        double yaw = Math.toRadians(Mth.rotLerp(partialTick, p.yBodyRotO, p.yBodyRot));
        Vec3 flat = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 right = flat.cross(new Vec3(0.0, 1.0, 0.0));
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 eyeBase = p.getPosition(partialTick).add(0.0, p.getEyeHeight(), 0.0);
        Vec3 armBase = eyeBase.add(up.scale(WRIST_RISE)).add(flat.scale(WRIST_FORWARD));
        double speed = p.getDeltaMovement().length();
        double sag = MAX_SAG * Mth.clamp(1.0 - speed / SAG_ZERO_SPEED, 0.0, 1.0);
        double sideSign = leftArm ? -1.0 : 1.0;
        float phase = (p.tickCount + partialTick) * 0.35f;
        // Remote swings get no waver and no first-person adjustment, so they always use the plain
        // wrist offsets.
        drawFrom(poseStack, vc, armBase.add(right.scale(WRIST_SIDE * sideSign)), anchor,
                cam, sag, HALF_WIDTH, 0.0, phase, 1.0f);
    }

    /** Remote zip strand — same taut + waver treatment as the local one, from a
     *  centered wrist point without the zip arm reconstruction. */
    private static void drawRemoteZip(PoseStack poseStack, VertexConsumer vc, Player p,
                                      Vec3 cam, float partialTick, Vec3 anchor) {
        double yaw = Math.toRadians(Mth.rotLerp(partialTick, p.yBodyRotO, p.yBodyRot));
        Vec3 flat = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 armBase = p.getPosition(partialTick).add(0.0, p.getEyeHeight(), 0.0)
                .add(up.scale(WRIST_RISE)).add(flat.scale(WRIST_FORWARD));
        double speed = p.getDeltaMovement().length();
        // Same speed-based sag as a swing, floored at ZIP_MIN_SAG.
        double sag = Math.max(MAX_SAG * Mth.clamp(1.0 - speed / SAG_ZERO_SPEED, 0.0, 1.0),
                ZIP_MIN_SAG);
        float phase = (p.tickCount + partialTick) * 0.35f;
        drawFrom(poseStack, vc, armBase, anchor, cam, sag, ZIP_HALF_WIDTH, ZIP_WAVER, phase, 1.0f);
    }

    /**
     * Remote wings: same geometry as {@link #drawWings}, posed from the player's
     * look pitch, without bank.
     */
    private static void drawRemoteWings(PoseStack poseStack, VertexConsumer vc, Player p,
                                        Vec3 cam, float partialTick) {
        float lookPitch = p.getViewXRot(partialTick);
        double lean = SpiderSwingController.glidePitchRadians(lookPitch);
        float tuck = SpiderSwingController.glideTuck(lookPitch, p.getDeltaMovement().length());
        double bodyYaw = Math.toRadians(Mth.rotLerp(partialTick, p.yBodyRotO, p.yBodyRot));
        Vec3 bFwd = new Vec3(-Math.sin(bodyYaw), 0.0, Math.cos(bodyYaw));
        Vec3 bUp = new Vec3(0.0, 1.0, 0.0);
        Vec3 bRight = bFwd.cross(bUp);
        Vec3 feet = p.getPosition(partialTick);
        Vec3 pivot = feet.add(0, ZIP_PIVOT_Y, 0);
        // Bank is fixed at 0 because the body roll is only read for the local player.
        drawWings(poseStack, vc, feet, bFwd, bUp, bRight, cam, pivot, lean, tuck, 0.0);
    }

    /**
     * Web wings on both sides: a membrane fan from the wrist to the shoulder→hip→tail
     * edge, with rib threads and ring threads. All joints are rotated about the torso
     * pivot by the lean and the bank; the wrist folds in as the tuck rises.
     */
    private static void drawWings(PoseStack poseStack, VertexConsumer vc, Vec3 feet, Vec3 fwd,
                                  Vec3 up, Vec3 right, Vec3 cam, Vec3 pivot, double lean,
                                  float tuck, double bankRad) {
        poseStack.pushPose();
        // Cancelling the camera translation lets the joint points below be passed in world
        // coordinates.
        poseStack.translate(-cam.x, -cam.y, -cam.z);
        // Lower the whole wing by 0.6 blocks.
        poseStack.translate(0f, -0.60f, 0f);
        PoseStack.Pose pose = poseStack.last();

        // Arm angle from straight down: 72° spread, folding to 24° at full tuck.
        double armAngle = Math.toRadians(SpiderSwingController.GLIDE_ARM_SPREAD_DEG - SpiderSwingController.GLIDE_ARM_TUCK_DEG * tuck);

        double wristH = WING_SHOULDER_H - Math.cos(armAngle) * WING_ARM_LEN;
        double wristSide = WING_SHOULDER_SIDE + Math.sin(armAngle) * WING_ARM_LEN;
        // side -1 is the left wing and +1 the right; it only flips the sign of the sideways
        // offsets.
        for (int side = -1; side <= 1; side += 2) {
            Vec3 sh = jointAnchor(feet, up, right, fwd, WING_SHOULDER_H, side * WING_SHOULDER_SIDE,
                    WING_SHOULDER_FWD, pivot, right, -lean, bankRad);
            Vec3 hp = jointAnchor(feet, up, right, fwd, WING_HIP_H, side * WING_HIP_SIDE,
                    WING_HIP_FWD, pivot, right, -lean, bankRad);
            Vec3 tail = jointAnchor(feet, up, right, fwd, WING_TAIL_H, side * WING_TAIL_SIDE,
                    WING_TAIL_FWD, pivot, right, -lean, bankRad);
            Vec3 wrist = jointAnchor(feet, up, right, fwd, wristH, side * wristSide, 0.0,
                    pivot, right, -lean, bankRad);
            // Membrane: the edge is resampled evenly, then fanned to the wrist. Each
            // triangle is emitted in both windings so it shows from either side.
            Vec3[] edge = sampleEdge(new Vec3[]{sh, hp, tail}, WING_RIBS);
            Vector3f w = vec(wrist);
            for (int i = 0; i < WING_RIBS; i++) {
                Vector3f a = vec(edge[i]);
                Vector3f b = vec(edge[i + 1]);
                tri(pose, vc, w, a, b, WING_FILL_COLOR);
                tri(pose, vc, w, b, a, WING_FILL_COLOR);
            }
            // Inclusive bound: one rib thread per edge point, 13 in all, including the shoulder
            // and tail ends.
            for (int i = 0; i <= WING_RIBS; i++) {
                beamSegment(pose, vc, w, vec(edge[i]), WING_RIB, WING_THREAD_COLOR);
            }
            // Ring threads, scaled from the same wrist anchor as the fan.
            for (double r : WING_RINGS) {
                for (int i = 0; i < WING_RIBS; i++) {
                    // Each ring point lies a fraction r of the way from the wrist to the edge
                    // point. At r = 0.30 that is 30% out from the wrist.
                    Vector3f a = vec(wrist.add(edge[i].subtract(wrist).scale(r)));
                    Vector3f b = vec(wrist.add(edge[i + 1].subtract(wrist).scale(r)));
                    beamSegment(pose, vc, a, b, WING_CROSS, WING_THREAD_COLOR);
                }
            }
        }
        poseStack.popPose();
    }

    /** A wing joint in the body frame, rotated by {@code angle} about {@code axis}, then
     *  by the bank about the body-forward axis, both through the pivot. */
    private static Vec3 jointAnchor(Vec3 feet, Vec3 up, Vec3 right, Vec3 fwd, double h,
                                    double side, double forward, Vec3 pivot, Vec3 axis,
                                    double angle, double bankRad) {
        // Lean is applied before bank, and the bank axis is the unleaned body forward, so
        // reordering the two rotations changes the pose.
        Vec3 p = feet.add(up.scale(h)).add(right.scale(side)).add(fwd.scale(forward));
        p = rotateAround(p, pivot, axis, angle);
        return rotateAround(p, pivot, fwd, bankRad);
    }

    /** Rodrigues rotation of {@code p} about {@code axis} through {@code pivot}. */
    private static Vec3 rotateAround(Vec3 p, Vec3 pivot, Vec3 axis, double angle) {
        // The axis must be a unit vector; right and fwd here are unit length, because they come
        // from a unit vector crossed with a perpendicular unit vector.
        Vec3 d = p.subtract(pivot);
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        Vec3 rotated = d.scale(c)
                .add(axis.cross(d).scale(s))
                .add(axis.scale(axis.dot(d) * (1.0 - c)));
        return pivot.add(rotated);
    }

    /** Arc-length resample of a polyline into {@code count + 1} evenly spaced points. */
    private static Vec3[] sampleEdge(Vec3[] corners, int count) {
        double total = 0;
        // Needs at least two corners and a count of at least 1; a count of 0 divides by zero in
        // target.
        double[] segLen = new double[corners.length - 1];
        for (int i = 0; i < segLen.length; i++) {
            segLen[i] = corners[i + 1].distanceTo(corners[i]);
            total += segLen[i];
        }
        Vec3[] out = new Vec3[count + 1];
        for (int i = 0; i <= count; i++) {
            double target = total * i / count;
            int seg = 0;
            // The walk never passes the last segment, so rounding overshoot at i == count lands on
            // it. The strict > keeps a point exactly at a corner at f = 1 on the earlier segment.
            while (seg < segLen.length - 1 && target > segLen[seg]) {
                target -= segLen[seg];
                seg++;
            }
            // A zero-length segment yields its start point instead of dividing by zero.
            double f = segLen[seg] > 1e-6 ? target / segLen[seg] : 0.0;
            out[i] = corners[seg].add(corners[seg + 1].subtract(corners[seg]).scale(f));
        }
        return out;
    }

    private static Vector3f vec(Vec3 v) {
        return BeamDraw.vec(v);
    }

    /**
     * Yank arm-pitch envelope: keyframes in seconds and degrees, linearly interpolated,
     * holding the last value after the end.
     */
    private static double sampleYankArmPitch(double t) {
        // The times must ascend. For example, t = 0.11 s lies halfway between 0.06 and 0.16,
        // giving -83°. Negative times give 0°, and from 0.40 s on the pitch stays at 0°.
        double[] ts = {0.0, 0.06, 0.16, 0.26, 0.40};
        double[] ps = {0.0, -96.0, -70.0, 55.0, 0.0};
        if (t <= ts[0]) {
            return ps[0];
        }
        for (int i = 1; i < ts.length; i++) {
            if (t <= ts[i]) {
                double f = (t - ts[i - 1]) / (ts[i] - ts[i - 1]);
                return ps[i - 1] + (ps[i] - ps[i - 1]) * f;
            }
        }
        return ps[ps.length - 1];
    }

    /**
     * Draws one strand from the wrist toward the anchor. {@code attach} 0→1 moves the tip
     * from the wrist out to the anchor (shot in flight); 1 = attached.
     */
    private static void drawFrom(PoseStack poseStack, VertexConsumer vc, Vec3 wrist, Vec3 anchor,
                                 Vec3 cam, double sag, float halfWidth, double waver,
                                 float phase, float attach) {
        // The tip moves a fraction attach of the way to the anchor, and the sag is scaled by the
        // same fraction, so a half-flown shot droops half as much.
        Vec3 end = wrist.add(anchor.subtract(wrist).scale(attach));
        poseStack.pushPose();
        // The pose origin is moved to the wrist, so drawStrand's points are relative to the wrist
        // and its first point is (0, 0, 0).
        poseStack.translate(wrist.x - cam.x, wrist.y - cam.y, wrist.z - cam.z);
        drawStrand(poseStack, vc, wrist, end, sag * attach, halfWidth, waver, phase);
        poseStack.popPose();
    }

    /**
     * One strand from the wrist (local origin) to the anchor: points relative to the wrist,
     * drooping by {@code sag} and, if {@code waver} is set, waving along a horizontal side axis.
     */
    private static void drawStrand(PoseStack poseStack, VertexConsumer vc, Vec3 wrist, Vec3 anchor,
                                   double sag, float halfWidth, double waver, float phase) {
        PoseStack.Pose pose = poseStack.last();
        int color = 0xFFE8ECF5; // pale silk, full alpha

        Vec3 span = anchor.subtract(wrist);
        // This is a horizontal vector perpendicular to the span. A vertical span gives zero, so it
        // falls back to +X before normalizing.
        Vec3 sideDir = new Vec3(-span.z, 0.0, span.x);
        if (sideDir.lengthSqr() < 1.0E-6) {
            sideDir = new Vec3(1.0, 0.0, 0.0);
        }
        sideDir = sideDir.normalize();

        Vector3f prev = new Vector3f(0, 0, 0);
        for (int i = 1; i <= SEGMENTS; i++) {
            float t = i / (float) SEGMENTS;
            double x = (anchor.x - wrist.x) * t;
            double y = (anchor.y - wrist.y) * t;
            double z = (anchor.z - wrist.z) * t;
            // Parabolic droop (Y only), then the zip waver along the side axis.
            double droop = sag * 4.0 * t * (1.0 - t);
            if (waver > 0.0) {
                // t·6 rad spans just under one wave along the strand, and phase slides it over
                // time.
                double w = waver * 4.0 * t * (1.0 - t) * Math.sin(phase + t * 6.0);
                x += sideDir.x * w;
                z += sideDir.z * w;
            }
            Vector3f cur = new Vector3f((float) x, (float) (y - droop), (float) z);
            beamSegment(pose, vc, prev, cur, halfWidth, color);
            prev = cur;
        }
    }

    /** Thin ribbon segment between two points. */
    private static void beamSegment(PoseStack.Pose pose, VertexConsumer vc,
                                    Vector3f a, Vector3f b, float halfWidth, int color) {
        BeamDraw.beamSegment(pose, vc, a, b, halfWidth, color);
    }

    /** Emit one flat triangle. */
    private static void tri(PoseStack.Pose pose, VertexConsumer vc,
                            Vector3f a, Vector3f b, Vector3f c, int color) {
        BeamDraw.tri(pose, vc, a, b, c, color);
    }

}
