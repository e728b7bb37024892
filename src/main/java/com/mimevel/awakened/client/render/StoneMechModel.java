package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.earth.StoneMechEntity;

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
 * The Stone Mech — a wide-torso, long-armed stone golem with turf-capped
 * pauldrons, heavy fists and a wide planted stance.
 *
 * Geometry is authored in pixel units with the parts placed above the root,
 * and {@code root.y} is set to {@link #FEET_ANCHOR} every frame.
 *
 * {@link #setupAnim} drives the idle breath and the walk gait, then layers the
 * mob's synced action pose on top ({@link #applyAction}).
 */
public class StoneMechModel extends HierarchicalModel<StoneMechEntity> {

    /**
     * StoneMechRenderer bakes its model from this layer, so the layer built by createBodyLayer
     * must be registered under this same location.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("awakened", "stone_mech"), "main");

    /** Root y that anchors the model to the entity floor. */
    private static final float FEET_ANCHOR = 24f;

    /**
     * Degrees to radians (π/180). A 40° head yaw becomes 0.698 rad, then 0.42 rad after the 0.6
     * damping.
     */
    private static final float DEG = Mth.DEG_TO_RAD;

    /**
     * Head is a child of torso, so it inherits the torso bob and tilt. Shins are children of
     * thighs, so they swing with them. Pauldrons and arms hang from root and ignore the torso
     * motion.
     */
    private final ModelPart root, pelvis, torso, head;
    private final ModelPart rightPauldron, leftPauldron;
    private final ModelPart rightArm, leftArm;
    private final ModelPart rightThigh, leftThigh;
    private final ModelPart rightShin, leftShin;

    public StoneMechModel(ModelPart root) {
        this.root = root;
        this.pelvis = root.getChild("pelvis");
        this.torso = root.getChild("torso");
        this.head = torso.getChild("head");
        this.rightPauldron = root.getChild("right_pauldron");
        this.leftPauldron = root.getChild("left_pauldron");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightThigh = root.getChild("right_thigh");
        this.leftThigh = root.getChild("left_thigh");
        this.rightShin = rightThigh.getChild("right_shin");
        this.leftShin = leftThigh.getChild("left_shin");
    }

    @Override public ModelPart root() { return root; }

    /**
     * Y grows downward. The leg chain ends exactly at the root: hip -19, thigh +9, shin +6, foot
     * box 4 deep gives -19 + 9 + 6 + 4 = 0. With root.y = 24, the soles rest on the entity floor.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.getRoot();

        // The pelvis sits directly below the torso block; the chest plate,
        // back hump, waist band and neck are children of the torso.
        root.addOrReplaceChild("pelvis", CubeListBuilder.create().texOffs(64, 16)
                .addBox(-6f, -6f, -5f, 12f, 6f, 10f),
                PartPose.offset(0f, -19f, 0f));

        // Torso spans y -41..-29. setupAnim rewrites torso.y from a hard-coded -29, so change both
        // places together.
        PartDefinition torso = root.addOrReplaceChild("torso", CubeListBuilder.create().texOffs(0, 30)
                .addBox(-8f, -12f, -6f, 16f, 12f, 12f),
                PartPose.offset(0f, -29f, 0f));
        // Waist band below the torso block.
        torso.addOrReplaceChild("waist", CubeListBuilder.create().texOffs(88, 40)
                .addBox(-5f, 0f, -5f, 10f, 5f, 10f), PartPose.ZERO);
        // Chest plate, layered over the chest face.
        torso.addOrReplaceChild("chest_plate", CubeListBuilder.create().texOffs(40, 16)
                .addBox(-6f, -11f, -7f, 12f, 9f, 1f), PartPose.ZERO);
        // Back hump — the rear bulk of the silhouette.
        torso.addOrReplaceChild("back_hump", CubeListBuilder.create().texOffs(64, 36)
                .addBox(-7f, -12f, 5f, 14f, 11f, 7f), PartPose.ZERO);
        // Neck — the connector between torso and head.
        torso.addOrReplaceChild("neck", CubeListBuilder.create().texOffs(0, 48)
                .addBox(-3f, -15f, -3f, 6f, 3f, 6f), PartPose.ZERO);

        // The head pivot sits at the top of the neck box (-15), so head pitch and yaw turn about
        // the neck.
        PartDefinition head = torso.addOrReplaceChild("head", CubeListBuilder.create().texOffs(72, 16)
                .addBox(-4f, -7f, -4f, 8f, 7f, 8f),
                PartPose.offset(0f, -15f, 0f));
        // The turf is one pixel above the helmet top (-8..-7), so it shows as a cap rather than
        // z-fighting.
        head.addOrReplaceChild("head_turf", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4f, -8f, -4f, 8f, 1f, 8f), PartPose.ZERO);
        // Crest — a center head-fin on top of the helmet.
        head.addOrReplaceChild("crest", CubeListBuilder.create().texOffs(104, 16)
                .addBox(-2f, -10f, -3f, 4f, 3f, 7f), PartPose.ZERO);
        // Sensor slit across the front face.
        head.addOrReplaceChild("visor", CubeListBuilder.create().texOffs(108, 58)
                .addBox(-4f, -5f, -4.5f, 8f, 2f, 1f), PartPose.ZERO);

        PartDefinition rightPauldron = root.addOrReplaceChild("right_pauldron", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-5f, -4f, -5f, 10f, 8f, 10f),
                PartPose.offset(-9f, -38f, 0f));
        rightPauldron.addOrReplaceChild("right_pauldron_turf", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-5f, -5f, -5f, 10f, 1f, 10f), PartPose.ZERO);
        PartDefinition leftPauldron = root.addOrReplaceChild("left_pauldron", CubeListBuilder.create().texOffs(44, 29)
                .addBox(-5f, -4f, -5f, 11f, 9f, 10f),
                PartPose.offset(9f, -38f, 0f));
        leftPauldron.addOrReplaceChild("left_pauldron_turf", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-5f, -5f, -5f, 10f, 1f, 10f), PartPose.ZERO);

        // Arms hang from the shoulders: a forearm run down to a heavy fist.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(96, 16)
                .addBox(-3f, -2f, -3f, 6f, 16f, 6f)
                .texOffs(0, 34).addBox(-4f, 15f, -5f, 9f, 9f, 9f),
                PartPose.offset(-11f, -40f, 0f));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(64, 40)
                .addBox(-3f, -2f, -3f, 6f, 16f, 6f)
                .texOffs(40, 16).addBox(-5f, 15f, -5f, 10f, 10f, 10f),
                PartPose.offset(11f, -40f, 0f));

        PartDefinition rightThigh = root.addOrReplaceChild("right_thigh", CubeListBuilder.create().texOffs(88, 34)
                .addBox(-3.5f, 0f, -3.5f, 7f, 9f, 7f),
                PartPose.offset(-5f, -19f, 0f));
        PartDefinition rightShin = rightThigh.addOrReplaceChild("right_shin", CubeListBuilder.create().texOffs(88, 16)
                .addBox(-4f, 0f, -4f, 8f, 6f, 8f),
                PartPose.offset(0f, 9f, 0f));
        rightShin.addOrReplaceChild("right_foot", CubeListBuilder.create().texOffs(40, 0)
                .addBox(-4f, 0f, -5f, 8f, 4f, 11f),
                PartPose.offset(0f, 6f, 0f));
        // mirror() flips the UVs so the left leg reuses the right leg's texture region.
        PartDefinition leftThigh = root.addOrReplaceChild("left_thigh", CubeListBuilder.create().texOffs(88, 34).mirror()
                .addBox(-3.5f, 0f, -3.5f, 7f, 9f, 7f),
                PartPose.offset(5f, -19f, 0f));
        PartDefinition leftShin = leftThigh.addOrReplaceChild("left_shin", CubeListBuilder.create().texOffs(88, 16).mirror()
                .addBox(-4f, 0f, -4f, 8f, 6f, 8f),
                PartPose.offset(0f, 9f, 0f));
        leftShin.addOrReplaceChild("left_foot", CubeListBuilder.create().texOffs(40, 0).mirror()
                .addBox(-4f, 0f, -5f, 8f, 4f, 11f),
                PartPose.offset(0f, 6f, 0f));

        // Every texOffs plus box footprint above must fit this 128×64 sheet.
        return LayerDefinition.create(meshdefinition, 128, 64);
    }

    @Override
    public void setupAnim(StoneMechEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitchDeg) {
        // Caps the gait at its full tuned amplitude.
        float walk = Math.min(limbSwingAmount, 1f);
        byte action = entity.getAction();
        float p = entity.getActionProgress();
        float headYaw = netHeadYaw, pitch = headPitchDeg;

        // Parts persist between frames and the steps below use +=. Every animated value is
        // therefore reset here first; otherwise rotations and offsets would pile up frame after
        // frame.
        root.y = FEET_ANCHOR;
        root.xRot = 0f;
        // Period 2π/0.04 ≈ 157 ticks, ±0.015 rad.
        root.zRot = Mth.cos(ageInTicks * 0.04f) * 0.015f;   // slow idle sway

        torso.xRot = 0f; torso.zRot = 0f;
        rightArm.xRot = 0f; leftArm.xRot = 0f; rightArm.zRot = 0f; leftArm.zRot = 0f;
        rightPauldron.zRot = 0f; leftPauldron.zRot = 0f;
        rightThigh.xRot = 0f; leftThigh.xRot = 0f; rightThigh.zRot = 0f; leftThigh.zRot = 0f;
        rightShin.xRot = 0f; leftShin.xRot = 0f;

        // Period ≈ 105 ticks, ±0.4 px around the authored torso height.
        torso.y = -29f + Mth.cos(ageInTicks * 0.06f) * 0.4f; // idle bob

        // Arms splay slightly outward from the flanks.
        rightArm.zRot = 0.08f;
        leftArm.zRot = -0.08f;

        // The head follows only 60% of the look yaw and 50% of the pitch.
        head.yRot = headYaw * DEG * 0.6f;
        head.xRot = pitch * DEG * 0.5f;

        // Walk gait — the legs swing π apart, each arm opposite its leg;
        // walk scales the whole gait in and out.
        rightThigh.xRot += Mth.cos(limbSwing * 0.5f) * 0.6f * walk;
        leftThigh.xRot += Mth.cos(limbSwing * 0.5f + (float) Math.PI) * 0.6f * walk;
        // Knees flex only on the positive half of a phase-shifted cosine,
        // so stepping feet lift instead of scraping.
        rightShin.xRot += Math.max(0f, Mth.cos(limbSwing * 0.5f + 1.2f)) * 0.45f * walk;
        leftShin.xRot += Math.max(0f, Mth.cos(limbSwing * 0.5f + (float) Math.PI + 1.2f)) * 0.45f * walk;
        // The right arm shares the left thigh's +π phase, so each arm swings opposite its own leg.
        rightArm.xRot += Mth.cos(limbSwing * 0.5f + (float) Math.PI) * 0.35f * walk;
        leftArm.xRot += Mth.cos(limbSwing * 0.5f) * 0.35f * walk;
        // Body bob with each step.
        root.y += Math.abs(Mth.cos(limbSwing * 0.5f)) * 0.6f * walk;

        // Applied last so action offsets add onto the idle and walk pose.
        applyAction(action, p, ageInTicks);
    }

    // ---- action poses — offsets eased over the action's own progress
    //      p ∈ [0,1]. The envelope peaks at 0.5 and returns to zero at 1.

    private static float smooth(float t) {
        t = Mth.clamp(t, 0f, 1f);
        // Smoothstep 3t² − 2t³ with zero slope at both ends. smooth(0.5) = 0.5.
        return t * t * (3f - 2f * t);
    }

    private void applyAction(byte action, float p, float ageInTicks) {
        // p = 0.25 → 0.5, p = 0.5 → 1, p = 0.75 → 0.5, and p = 0 or 1 → 0.
        float env = p < 0.5f ? smooth(p / 0.5f) : smooth((1f - p) / 0.5f);
        // short impact pulse just after the midpoint
        float impact = smooth(Mth.clamp((p - 0.45f) / 0.10f, 0f, 1f))
                * (1f - smooth(Mth.clamp((p - 0.62f) / 0.38f, 0f, 1f)));
        // Runs from 0 to 1 over the whole action.
        float touch = smooth(p); // eased rise out of the charge crouch

        // Unlisted action codes fall to default.
        switch (action) {
            case 1 -> {
                // Fully crouched at p = 0: the model drops 18 px. The crouch is gone by p = 1.
                float c = 1f - touch;
                root.y += 18f * c;
                rightThigh.xRot += 1.4f * c; leftThigh.xRot += 1.4f * c;
                rightShin.xRot += 1.3f * c;  leftShin.xRot += 1.3f * c;
                torso.xRot += 0.5f * c;
                head.xRot += 0.4f * c;
                rightArm.xRot += 0.6f * c;
                leftArm.xRot += 0.6f * c;
            }
            case 2 -> {
                // both fists raised, then driven down on impact
                rightArm.xRot -= 2.3f * env;
                leftArm.xRot -= 2.3f * env;
                // At p = 0.5 the arms sit at -2.3 + 0.85 = -1.45 rad. At p = 0.55 they reach about
                // -2.24 + 1.7 = -0.54 rad.
                rightArm.xRot += 1.7f * impact;
                leftArm.xRot += 1.7f * impact;
                torso.xRot += 0.18f * impact;
                root.y += 1.2f * impact;
            }
            case 3 -> {
                // crouch, swing back, strike forward
                rightThigh.xRot -= 0.9f * env; leftThigh.xRot -= 0.9f * env;
                rightShin.xRot += 1.0f * env;  leftShin.xRot += 1.0f * env;
                rightArm.xRot -= 1.0f * env;
                leftArm.xRot -= 1.0f * env;
                rightArm.xRot += 1.6f * impact;
                leftArm.xRot += 1.6f * impact;
                torso.xRot += 0.22f * impact;
                root.y += 1.6f * impact;
            }
            case 4 -> {
                // one-arm wind-up and swing forward
                rightArm.xRot -= 1.6f * env;
                rightArm.zRot += 0.3f * env;
                rightArm.xRot += 1.9f * impact;
                torso.zRot += 0.06f * env;
            }
            default -> { } // no action pose → idle + walk only
        }
    }

}
