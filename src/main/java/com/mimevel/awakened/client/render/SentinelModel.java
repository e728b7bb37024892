package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.sentinel.SentinelEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The Sentinel mech: a static, code-posed model that runs a small library of
 * attack poses keyed off the entity's synced action/progress.
 *
 * Every geometry box below uses MC's standard model space (+y down), so e.g. a
 * part of height {@code H} sitting on the ground in its rest pose has offset
 * {@code y = -H}.
 */
public class SentinelModel extends HierarchicalModel<SentinelEntity> {

    /**
     * SentinelRenderer bakes this location, so the definition registered under it must contain
     * every part name the constructor reads.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("awakened", "sentinel"), "main");

    /** Feet-anchor height above the model origin. */
    private static final float FEET_ANCHOR = 24f;
    /**
     * Head yaw and pitch arrive in degrees. This converts them to the radians that ModelPart
     * rotations use.
     */
    private static final float DEG = Mth.DEG_TO_RAD;
    /**
     * Used in case 2 so that sin(p * PI) runs from 0 at the start of the action, to 1 at its
     * midpoint, and back to 0.
     */
    private static final float PI = Mth.PI;

    private final ModelPart root;
    private final ModelPart pelvis;
    private final ModelPart abdomen;
    private final ModelPart chest;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightFore;
    private final ModelPart leftFore;
    private final ModelPart rightThigh;
    private final ModelPart leftThigh;
    private final ModelPart rightShin;
    private final ModelPart leftShin;

    /**
     * Names must match createBodyLayer. Head, forearms and shins are looked up under their
     * parents, so rotating a chest, arm or thigh carries that child with it.
     */
    public SentinelModel(ModelPart root) {
        this.root = root;
        this.pelvis = root.getChild("pelvis");
        this.abdomen = root.getChild("abdomen");
        this.chest = root.getChild("chest");
        this.head = chest.getChild("head");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightFore = rightArm.getChild("right_fore");
        this.leftFore = leftArm.getChild("left_fore");
        this.rightThigh = root.getChild("right_thigh");
        this.leftThigh = root.getChild("left_thigh");
        this.rightShin = rightThigh.getChild("right_shin");
        this.leftShin = leftThigh.getChild("left_shin");
    }

    @Override
    public ModelPart root() {
        return root;
    }

    /** Authors the static mech mesh. Texture sheet is 256x256 (see SentinelRenderer.TEXTURE). */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition body = mesh.getRoot();

        // Pelvis / hips.
        body.addOrReplaceChild("pelvis", CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-11, -14, -6, 22, 14, 12),
                PartPose.offset(0, -60, 0));

        // Abdomen.
        body.addOrReplaceChild("abdomen", CubeListBuilder.create().texOffs(0, 32)
                        .addBox(-10, -18, -6, 20, 18, 12),
                PartPose.offset(0, -74, 0));

        // Chest / torso — carries the core seam + rear vent.
        PartDefinition chest = body.addOrReplaceChild("chest", CubeListBuilder.create().texOffs(0, 64)
                        .addBox(-14, -18, -7, 28, 18, 14),
                PartPose.offset(0, -92, 0));
        // The seam box starts at z -7.6, which is 0.6 in front of the chest's front face at -7, so
        // it stands proud instead of sharing that face.
        chest.addOrReplaceChild("core_seam", CubeListBuilder.create().texOffs(140, 100)
                        .addBox(-2, -16, -7.6f, 4, 16, 2),
                PartPose.ZERO);
        chest.addOrReplaceChild("back_vent", CubeListBuilder.create().texOffs(96, 100)
                        .addBox(-8, -16, 5, 16, 16, 2),
                PartPose.ZERO);

        // Head on the chest.
        PartDefinition head = chest.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 100)
                        .addBox(-6, -12, -6, 12, 12, 12),
                PartPose.offset(0, -18, 0));
        // Same 0.6 lift as the core seam: the visor front is at z -6.6, against the head face at
        // -6.
        head.addOrReplaceChild("visor", CubeListBuilder.create().texOffs(48, 100)
                        .addBox(-5, -9, -6.6f, 10, 3, 1),
                PartPose.ZERO);

        // Right arm: shoulder -> forearm -> fist. The forearm is a child so it can bend
        // independently while the fist stays at the end of the arm.
        PartDefinition rightArm = body.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(90, 0).addBox(-7, -6, -7, 14, 10, 14)     // shoulder (top at arm origin)
                        .texOffs(90, 24).addBox(-5, 0, -5, 10, 30, 10),    // upper arm
                PartPose.offset(-15, -106, 0));
        // Offset 30 equals the upper-arm length, so the elbow pivot sits at the bottom of the
        // upper arm. The fist offset of 26 likewise equals the forearm length.
        PartDefinition rightFore = rightArm.addOrReplaceChild("right_fore", CubeListBuilder.create()
                        .texOffs(130, 0).addBox(-5, 0, -5, 10, 26, 10),    // forearm
                PartPose.offset(0, 30, 0));
        rightFore.addOrReplaceChild("right_fist", CubeListBuilder.create()
                        .texOffs(172, 0).addBox(-6, 0, -6, 12, 12, 12),
                PartPose.offset(0, 26, 0));

        // Left arm: same split, mirrored.
        PartDefinition leftArm = body.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(90, 0).mirror().addBox(-7, -6, -7, 14, 10, 14)
                        .texOffs(90, 24).mirror().addBox(-5, 0, -5, 10, 30, 10),
                PartPose.offset(15, -106, 0));
        PartDefinition leftFore = leftArm.addOrReplaceChild("left_fore", CubeListBuilder.create()
                        .texOffs(130, 0).mirror().addBox(-5, 0, -5, 10, 26, 10),
                PartPose.offset(0, 30, 0));
        leftFore.addOrReplaceChild("left_fist", CubeListBuilder.create()
                        .texOffs(172, 0).mirror().addBox(-6, 0, -6, 12, 12, 12),
                PartPose.offset(0, 26, 0));

        // Right leg — articulated kicking leg.
        PartDefinition rightThigh = body.addOrReplaceChild("right_thigh", CubeListBuilder.create()
                        .texOffs(160, 64).addBox(-4.5f, 0, -4.5f, 9, 26, 9),
                PartPose.offset(-6, -66, 0));
        // Offset 26 equals the thigh length, which puts the knee pivot at the thigh's lower end.
        PartDefinition rightShin = rightThigh.addOrReplaceChild("right_shin", CubeListBuilder.create()
                        .texOffs(90, 110).addBox(-5.5f, 0, -5.5f, 11, 33, 11),   // massive shin piston
                PartPose.offset(0, 26, 0));
        // The leg stack reaches exactly to y 0: thigh -66 + 26 = -40, then shin + 33 = -7, then
        // foot + 7 = 0.
        rightShin.addOrReplaceChild("right_foot", CubeListBuilder.create()
                        .texOffs(150, 110).addBox(-6, 0, -9, 12, 7, 16),         // heavy foot
                PartPose.offset(0, 33, 0));

        // Left leg — planted support leg, kept mirrored.
        PartDefinition leftThigh = body.addOrReplaceChild("left_thigh", CubeListBuilder.create()
                        .texOffs(160, 64).mirror().addBox(-4.5f, 0, -4.5f, 9, 26, 9),
                PartPose.offset(6, -66, 0));
        PartDefinition leftShin = leftThigh.addOrReplaceChild("left_shin", CubeListBuilder.create()
                        .texOffs(90, 110).mirror().addBox(-5.5f, 0, -5.5f, 11, 33, 11),
                PartPose.offset(0, 26, 0));
        leftShin.addOrReplaceChild("left_foot", CubeListBuilder.create()
                        .texOffs(150, 110).mirror().addBox(-6, 0, -9, 12, 7, 16),
                PartPose.offset(0, 33, 0));

        // All the texOffs above are laid out for this 256x256 size.
        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public void setupAnim(SentinelEntity e, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        final float swing = limbSwing;
        // Capped at 1 so fast movement cannot push leg swing past 0.7 rad or arm swing past 0.4
        // rad.
        final float gait = Math.min(limbSwingAmount, 1f);
        final float age = ageInTicks;

        final byte action = e.getAction();
        final float p = e.getActionProgress();
        final byte escalation = e.getEscalation();
        final boolean hovering = e.isHovering();
        final boolean shielded = e.isShielded();

        // ---- Reset the posed parts to rest so poses never stack across frames ----
        root.y = FEET_ANCHOR;
        // ModelPart keeps its values between frames, so every part and axis later changed with +=
        // must be zeroed here. A new += elsewhere needs a matching reset line, or the pose drifts
        // each frame.
        root.xRot = 0f;
        // About 0.02 rad of roll, with a period of 2π / 0.04 ≈ 157 ticks.
        root.zRot = Mth.cos(age * 0.04f) * 0.02f;      // passive ceaseless jitter
        chest.xRot = 0f;
        chest.zRot = 0f;
        abdomen.xRot = 0f;
        rightArm.xRot = leftArm.xRot = 0f;
        rightArm.zRot = leftArm.zRot = 0f;
        rightFore.xRot = leftFore.xRot = 0f;
        rightThigh.xRot = leftThigh.xRot = 0f;
        rightThigh.zRot = leftThigh.zRot = 0f;
        rightShin.xRot = leftShin.xRot = 0f;

        // ---- Idle: slow chest breathing and slightly splayed arms ----
        chest.y = -92f + Mth.cos(age * 0.07f) * 0.4f;
        // Added onto the zeroed rest value. Shielding and actions 7 and 13 build on or overwrite
        // this splay.
        rightArm.zRot += 0.06f;
        leftArm.zRot -= 0.06f;

        // Gaze ride.
        head.yRot = netHeadYaw * DEG * 0.6f;
        head.xRot = headPitch * DEG * 0.5f;

        // ---- Locomotion ----
        // Right leg pumps on the phase, left leg on the opposite phase.
        rightThigh.xRot += Mth.cos(swing * 0.5f) * 0.7f * gait;
        // The PI offset puts the left leg half a cycle behind the right.
        leftThigh.xRot += Mth.cos(swing * 0.5f + Mth.PI) * 0.7f * gait;
        // Knees bend one way only (clamp keeps them from hyperextending).
        rightShin.xRot += Math.max(0f, Mth.cos(swing * 0.5f + 1.2f)) * 0.5f * gait;
        // The 1.2 rad lag makes each knee bend after its thigh swings.
        leftShin.xRot += Math.max(0f, Mth.cos(swing * 0.5f + Mth.PI + 1.2f)) * 0.5f * gait;
        // Counter-swinging arms.
        rightArm.xRot += Mth.cos(swing * 0.5f + Mth.PI) * 0.4f * gait;
        leftArm.xRot += Mth.cos(swing * 0.5f) * 0.4f * gait;

        // ---- Threat escalation: forward crouch + chest shake ----
        if (escalation >= 3 && action != 14) {
            root.xRot += 0.06f;
            chest.zRot = Mth.sin(age * 0.8f) * 0.015f;
        }

        // ---- Hovering: legs tuck and the chassis bobs ----
        if (hovering) {
            rightThigh.xRot += 0.7f;
            leftThigh.xRot += 0.7f;
            rightShin.xRot += 0.6f;
            leftShin.xRot += 0.6f;
            root.xRot += 0.12f;
            // Assigned, not added, so it replaces the reset value. Actions 3 and 14 still add to
            // it afterwards.
            root.y = FEET_ANCHOR + Mth.sin(age * 0.18f) * 0.6f;
        }

        // ---- Shielded: left arm raised and braced ----
        if (shielded) {
            // Assigned rather than added, so the raised arm overrides the idle splay and the
            // walking swing. applyAction runs later and can still add to the left arm.
            leftArm.xRot = -1.5f;
            leftArm.zRot = -0.5f;
            leftFore.xRot = -1.1f;
        }

        // ---- Per-attack authored poses, driven by exact progress ----
        applyAction(action, p, age);
    }

    /**
     * Smoothstep with its input clamped to 0..1. For example, smooth(0.5) = 0.5 and smooth(0.9) ≈
     * 0.972, while out-of-range progress gives 0 or 1.
     */
    private static float smooth(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * Per-action pose programs. {@code a} is a 0→1→0 envelope across the action,
     * peaking at its midpoint.
     */
    private void applyAction(byte action, float p, float age) {
        // Example: p = 0.25 or 0.75 gives a = 0.5, p = 0.5 gives 1, and p = 0 or 1 gives 0.
        final float a = p < 0.5f ? smooth(p / 0.5f) : smooth((1f - p) / 0.5f);
        // strike factor: ramps in around the midpoint, then settles out over the rest
        final float fs = smooth(Mth.clamp((p - 0.45f) / 0.10f, 0f, 1f))
                * (1f - smooth(Mth.clamp((p - 0.62f) / 0.38f, 0f, 1f)));
        // hold factor: ramps in early, holds, and releases near the end
        final float lk = smooth(Mth.clamp(p / 0.3f, 0f, 1f))
                * (1f - smooth(Mth.clamp((p - 0.80f) / 0.20f, 0f, 1f)));

        // fs is 0 until p = 0.45, is 1 from 0.55 to 0.62, then falls to 0 at p = 1. lk is 1 from p
        // = 0.3 to 0.8 and 0 at both ends. Action ids with no case, including 0, leave the base
        // pose untouched.
        switch (action) {
            case 1: // head thrown back
                head.xRot -= 0.45f * a;
                root.xRot -= 0.04f * a;
                break;
            case 2: // head raised and sweeping, legs braced apart
                head.xRot -= 0.4f * lk;
                // Independent of lk, so the sweep follows progress directly and peaks at 0.5 rad
                // halfway through.
                head.yRot += Mth.sin(p * PI) * 0.5f;
                // Assigned over the zeroed rest value, so the brace is absent whenever lk is 0.
                rightThigh.zRot = 0.1f * lk;
                leftThigh.zRot = -0.1f * lk;
                break;
            case 3: // right-leg stomp
                rightThigh.xRot -= 1.1f * a;
                rightShin.xRot += 0.9f * a;
                // Since +y is down, this sinks the body by up to 1.6 px as the stomp lands.
                root.y += 1.6f * fs;
                root.xRot += 0.06f * fs;
                break;
            case 4: // single sharp right-arm strike
                rightArm.xRot -= 1.4f * a;
                rightFore.xRot -= 0.5f * a;
                // The wind-up and the strike overlap. At p = 0.55, a ≈ 0.972 and fs = 1, so the
                // arm sits at -1.4 × 0.972 + 2.3 ≈ +0.94 rad.
                rightArm.xRot += 2.3f * fs;
                rightFore.xRot += 0.4f * fs;
                break;
            case 5: // rapid hammering, arm held raised
                rightArm.xRot -= 1.2f * lk;
                rightFore.xRot -= 0.3f * lk;
                // The frequency is tied to progress rather than age, so the number of blows is
                // fixed whatever the action's duration. fs limits them to the second half.
                rightArm.xRot += Mth.sin(p * 48f) * 0.10f * fs;
                break;
            case 6: // right-arm slam
                rightArm.xRot -= 1.3f * a;
                rightFore.xRot -= 0.35f * a;
                rightArm.xRot += 0.5f * fs;
                root.zRot += 0.03f * a;          // body leans with the slam
                break;
            case 7: // right-arm sideways sweep
                rightArm.xRot -= 0.9f * a;
                rightArm.zRot += a * 0.35f + fs * 1.3f;
                break;
            case 8: // both arms raised high, then brought down
                rightArm.xRot -= 2.2f * a;
                leftArm.xRot -= 2.2f * a;
                rightArm.xRot += 1.6f * fs;
                leftArm.xRot += 1.6f * fs;
                root.xRot += 0.1f * fs;
                break;
            case 9: // both arms forward, then brought down
                rightArm.xRot -= 1.3f * a;
                leftArm.xRot -= 1.3f * a;
                rightArm.xRot += 0.9f * fs;
                leftArm.xRot += 0.9f * fs;
                root.xRot += 0.08f * fs;
                break;
            case 10: // both arms held forward with a tremor
                rightArm.xRot -= 1.4f * lk;
                leftArm.xRot -= 1.4f * lk;
                rightArm.zRot += Mth.sin(age * 0.6f) * 0.03f * lk;
                leftArm.zRot -= Mth.sin(age * 0.6f) * 0.03f * lk;
                break;
            case 11: // both arms forward, forearms flicking up at the strike
                rightArm.xRot -= 1.4f * a;
                leftArm.xRot -= 1.4f * a;
                rightFore.xRot -= 0.5f * fs;
                leftFore.xRot -= 0.5f * fs;
                break;
            case 12: // both fists raised and slammed down
                rightArm.xRot -= 2.0f * a;
                leftArm.xRot -= 2.0f * a;
                rightFore.xRot -= 0.4f * a;
                leftFore.xRot -= 0.4f * a;
                rightArm.xRot += 1.4f * fs;
                leftArm.xRot += 1.4f * fs;
                break;
            // Ignores p, so the pose holds for as long as the action lasts, with gather swinging
            // between 0.68 and 0.92.
            case 13: {
                // Arms spread outward and pulsing, head bowed.
                float gather = 0.8f + Mth.sin(age * 0.3f) * 0.12f;
                rightArm.zRot += 0.9f * gather;
                leftArm.zRot -= 0.9f * gather;
                rightArm.xRot -= 0.5f * gather;
                leftArm.xRot -= 0.5f * gather;
                head.xRot += 0.4f;
                break;
            }
            // Also ignores p, so the slump snaps in and out at the action's ends. root.y + 6 drops
            // the body 6 px because +y is down.
            case 14: // slumped down on one knee, arms hanging
                root.xRot += 0.5f;
                chest.xRot += 0.35f;
                abdomen.xRot += 0.2f;
                head.xRot += 0.6f;
                root.y += 6.0f;
                rightThigh.xRot += 1.7f;
                rightShin.xRot += 1.6f;
                leftThigh.xRot += 0.3f;
                rightArm.xRot += 0.6f;
                leftArm.xRot += 0.6f;
                rightArm.zRot += Mth.sin(age * 1.3f) * 0.05f;
                break;
            default:
                break; // base pose only
        }
    }
}
