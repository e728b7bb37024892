package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.EnforcerEntity;
import com.mimevel.awakened.content.entity.OverseerEntity;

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
import net.minecraft.world.entity.Mob;

/**
 * Procedural colossus model, shared by the Overseer and the Enforcer. Part hierarchy:
 *
 * <pre>
 * root (feet anchor, y = 24)
 * ├─ pelvis          ├─ right_thigh ── right_shin   ├─ pylon_group_r ── pylon_r
 * ├─ chest_lower     ├─ left_thigh  ── left_shin    └─ pylon_group_l ── pylon_l
 * │   └─ core_seam   ├─ right_arm   ── right_fore
 * └─ chest_upper     └─ left_arm    ── left_fore
 *     ├─ sensor_band
 *     └─ back_vent
 * </pre>
 * <p>
 * Note there is NO {@code head} part, so the renderer has no {@code getHead()}.
 * <p>
 * UV layout (128×128):
 * <ul>
 *   <li>(0,0)   pelvis</li>
 *   <li>(0,28)  chest_lower</li>
 *   <li>(64,0)  core_seam</li>
 *   <li>(0,52)  chest_upper</li>
 *   <li>(80,0)  sensor_band ; (96,62) back_vent</li>
 *   <li>(0,80)/(40,80) arms — shoulder + upper arm</li>
 *   <li>(80,40) fore</li>
 *   <li>(0,104)/(40,104) legs — thighs and shins</li>
 *   <li>(88,80)/(96,96) pylon orb/tail</li>
 * </ul>
 * The left limbs use mirrored UVs.
 */
public class OverseerModel<T extends Mob> extends HierarchicalModel<T> {

    /**
     * The renderer bakes its model from this location, so the layer registered for it must come
     * from createBodyLayer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("awakened", "overseer"), "main");

    /** Feet sit exactly on the entity origin (y = 24 → foot plane at 0, the standard humanoid). */
    private static final float FEET_ANCHOR = 24f;

    private final ModelPart root;
    private final ModelPart pelvis, chestLower, chestUpper;
    private final ModelPart coreSeam, sensorBand, backVent;
    private final ModelPart rightArm, leftArm, rightFore, leftFore;
    private final ModelPart rightThigh, leftThigh, rightShin, leftShin;
    private final ModelPart pylonGroupR, pylonGroupL;

    /**
     * Every name looked up here must match a name added in createBodyLayer. Children are read from
     * their own parents, so moving a part in the tree means changing both places.
     */
    public OverseerModel(ModelPart root) {
        this.root = root;
        this.pelvis = root.getChild("pelvis");
        this.chestLower = root.getChild("chest_lower");
        this.chestUpper = root.getChild("chest_upper");
        this.coreSeam = chestLower.getChild("core_seam");
        this.sensorBand = chestUpper.getChild("sensor_band");
        this.backVent = chestUpper.getChild("back_vent");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightFore = rightArm.getChild("right_fore");
        this.leftFore = leftArm.getChild("left_fore");
        this.rightThigh = root.getChild("right_thigh");
        this.leftThigh = root.getChild("left_thigh");
        this.rightShin = rightThigh.getChild("right_shin");
        this.leftShin = leftThigh.getChild("left_shin");
        this.pylonGroupR = root.getChild("pylon_group_r");
        this.pylonGroupL = root.getChild("pylon_group_l");
    }

    /**
     * HierarchicalModel draws everything reachable from this part, so every part added in
     * createBodyLayer hangs under it.
     */
    @Override
    public ModelPart root() {
        return root;
    }

    /**
     * Offsets are relative to root, and negative y is up. Once applyPose sets root.y to 24, the
     * thighs pivot at model y 0. Thigh (12) plus shin (12) then ends at model y 24, the foot
     * plane.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Pelvis: belt band — UV (0,0).
        root.addOrReplaceChild("pelvis",
                CubeListBuilder.create().texOffs(0, 0).addBox(-9, -8, -5, 18, 8, 10),
                PartPose.offset(0, -24, 0));

        // Lower chest / abdomen — UV (0,28).
        PartDefinition chestLower = root.addOrReplaceChild("chest_lower",
                CubeListBuilder.create().texOffs(0, 28).addBox(-8, -12, -5, 16, 12, 10),
                PartPose.offset(0, -32, 0));
        // Core band running up the front.
        chestLower.addOrReplaceChild("core_seam",
                CubeListBuilder.create().texOffs(64, 0).addBox(-1.5f, -20, -6.5f, 3, 20, 2),
                PartPose.ZERO);

        // Upper chest — UV (0,52).
        PartDefinition chestUpper = root.addOrReplaceChild("chest_upper",
                CubeListBuilder.create().texOffs(0, 52).addBox(-11, -12, -6, 22, 12, 12),
                PartPose.offset(0, -44, 0));
        // Sensor visor band above the upper chest.
        chestUpper.addOrReplaceChild("sensor_band",
                CubeListBuilder.create().texOffs(80, 0).addBox(-6, -15, -4, 12, 3, 8),
                PartPose.ZERO);
        // Spinal vent stack along the back (symmetric in X).
        chestUpper.addOrReplaceChild("back_vent",
                CubeListBuilder.create().texOffs(96, 62).addBox(-6, -16, 4, 12, 16, 2),
                PartPose.ZERO);

        // Right arm (-X): shoulder + upper arm, with the forearm as a child.
        PartDefinition rightArm = root.addOrReplaceChild("right_arm",
                CubeListBuilder.create()
                        .texOffs(0, 80).addBox(-5, -4, -5, 10, 8, 10)   // shoulder
                        .texOffs(40, 80).addBox(-4, 0, -4, 8, 14, 8),   // upper arm
                PartPose.offset(-13, -52, 0));
        // Offset 14 equals the upper-arm box height (y 0..14), so the forearm pivots at the elbow.
        rightArm.addOrReplaceChild("right_fore",
                CubeListBuilder.create().texOffs(80, 40).addBox(-5, 0, -5, 10, 12, 10),
                PartPose.offset(0, 14, 0));

        // Left arm mirrors the right.
        PartDefinition leftArm = root.addOrReplaceChild("left_arm",
                CubeListBuilder.create()
                        .texOffs(0, 80).mirror().addBox(-5, -4, -5, 10, 8, 10)   // shoulder
                        .texOffs(40, 80).mirror().addBox(-4, 0, -4, 8, 14, 8),   // upper arm
                PartPose.offset(13, -52, 0));
        leftArm.addOrReplaceChild("left_fore",
                CubeListBuilder.create().texOffs(80, 40).mirror().addBox(-5, 0, -5, 10, 12, 10),
                PartPose.offset(0, 14, 0));

        // Legs: thigh with the shin as a child.
        PartDefinition rightThigh = root.addOrReplaceChild("right_thigh",
                CubeListBuilder.create().texOffs(0, 104).addBox(-4, 0, -4, 8, 12, 8),
                PartPose.offset(-5, -24, 0));
        // Offset 12 equals the thigh box height, so the shin pivots at the knee.
        rightThigh.addOrReplaceChild("right_shin",
                CubeListBuilder.create().texOffs(40, 104).addBox(-5, 0, -5, 10, 12, 10),
                PartPose.offset(0, 12, 0));

        PartDefinition leftThigh = root.addOrReplaceChild("left_thigh",
                CubeListBuilder.create().texOffs(0, 104).mirror().addBox(-4, 0, -4, 8, 12, 8),
                PartPose.offset(5, -24, 0));
        leftThigh.addOrReplaceChild("left_shin",
                CubeListBuilder.create().texOffs(40, 104).mirror().addBox(-5, 0, -5, 10, 12, 10),
                PartPose.offset(0, 12, 0));

        // Shoulder pylons: a chunky orb + a tail segment each, in a group that spins and bobs.
        PartDefinition pylonGroupR = root.addOrReplaceChild("pylon_group_r",
                CubeListBuilder.create(), PartPose.offset(-15, FEET_ANCHOR - 84, 0));
        pylonGroupR.addOrReplaceChild("pylon_r", faceted(), PartPose.ZERO);

        PartDefinition pylonGroupL = root.addOrReplaceChild("pylon_group_l",
                CubeListBuilder.create(), PartPose.offset(15, FEET_ANCHOR - 84, 0));
        pylonGroupL.addOrReplaceChild("pylon_l", faceted(), PartPose.ZERO);

        // 128×128 must match the texture size; every texOffs above stays inside it.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** A pylon: a chunky orb + a tail segment. */
    private static CubeListBuilder faceted() {
        // Orb spans y -1..5 and the tail y -7..-1, so they meet at y -1. Each call builds a fresh
        // list, one per pylon.
        return CubeListBuilder.create()
                .texOffs(88, 80).addBox(-5, -1, -5, 10, 6, 10)   // chunky orb (the core)
                .texOffs(96, 96).addBox(-3, -7, -3, 6, 6, 6);    // tail segment
    }

    // ── Animation ────────────────────────────────────────────────────────────────────────────

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // The model is shared by the Overseer and the Enforcer: each phase byte is read from the
        // matching entity class, everything below runs off the one value.
        byte phase = 0;
        // Any other Mob keeps phase 0, which gets the base pose with no phase extras.
        if (entity instanceof OverseerEntity overseer) {
            phase = overseer.getPhase();
        } else if (entity instanceof EnforcerEntity enforcer) {
            phase = enforcer.getPhase();
        }
        // ageInTicks already carries the partial tick, so Mth.frac recovers it for getAttackAnim.
        // Capping amount at 1 keeps fast movement from over-swinging the limbs.
        applyPose(limbSwing, Math.min(limbSwingAmount, 1F), ageInTicks, netHeadYaw,
                entity.getAttackAnim(Mth.frac(ageInTicks)), phase);
    }

    /** Applies the colossus pose from plain values. */
    private void applyPose(float swing, float amount, float age, float headY, float attack, byte phase) {
        final float DEG = Mth.DEG_TO_RAD;

        // The root's baked pose sits at y 0, so this is set every frame. The breathing line below
        // also assigns chestUpper.y outright, which lets step 9 add to it without the dip building
        // up across frames.
        root.y = FEET_ANCHOR;
        // 1) Breathing: the upper chest slowly rises and falls.
        chestUpper.y = -44 + Mth.cos(age * 0.08f) * 0.5f;
        // 2) Floating sway: continuous, even when standing still, so it never looks like a statue.
        root.zRot = Mth.cos(age * 0.05f) * 0.04f;       // faint, stately roll (radians)

        // 3) Locomotion: the legs swing in opposition; the shins only bend forward.
        leftThigh.xRot = Mth.cos(swing * 0.6f) * 0.8f * amount;
        // Adding PI puts the right thigh half a stride behind the left.
        rightThigh.xRot = Mth.cos(swing * 0.6f + Mth.PI) * 0.8f * amount;
        // Clamping at 0 lets the knee bend only one way; the +1 rad makes the shin lag its thigh.
        leftShin.xRot = Math.max(0f, Mth.cos(swing * 0.6f + 1f)) * 0.4f * amount;
        rightShin.xRot = Math.max(0f, Mth.cos(swing * 0.6f + Mth.PI + 1f)) * 0.4f * amount;
        // 4) The arms swing opposite the legs.
        leftArm.xRot = Mth.cos(swing * 0.6f + Mth.PI) * 0.5f * amount;
        // Each arm is paired with the opposite leg's phase: the right arm matches the left thigh.
        rightArm.xRot = Mth.cos(swing * 0.6f) * 0.5f * amount;
        // 5) Sensor band follows the head yaw.
        sensorBand.yRot = headY * DEG * 0.4f;

        // 6) Pylons spin in opposite directions; phase 1 tilts them and spins them faster.
        float spin = age * 0.1f;
        float xRot = 0.0f;
        float speed = 1.0f;
        // Phase 1 spins at 2.2 × 0.1 = 0.22 rad per tick against 0.1 otherwise, and tilts both
        // groups by -0.3 rad.
        if (phase == 1) {
            xRot = -0.3f;
            speed = 2.2f;
        }
        // The groups hold no cubes of their own, so spin and tilt turn the pylon about the group
        // pivot.
        pylonGroupR.yRot = spin * speed;
        pylonGroupL.yRot = -spin * speed;
        pylonGroupR.xRot = xRot;
        pylonGroupL.xRot = xRot;
        // 7) Hover bob — both pylons bob together.
        float bob = Mth.sin(age * 0.12f) * 0.6f;
        // -60 is the same rest height as FEET_ANCHOR - 84 in createBodyLayer; the bob adds ±0.6.
        pylonGroupR.y = -60 + bob;
        pylonGroupL.y = -60 + bob;

        // 8) Heavy slam: the swing sweeps up overhead and comes crashing down.
        if (attack > 0.0f) {
            // sin(attack·PI) is 0 at both ends of the swing and peaks at 0.5. There the arms are
            // raised by 2 rad and the forearms bent by 0.4.
            float sweep = -2.0f * Mth.sin(attack * Mth.PI);
            // Steps 8, 10 and 11 add onto the arm angles assigned in step 4, so they must stay
            // after it.
            rightArm.xRot += sweep;
            leftArm.xRot += sweep;
            float bend = -0.4f * Mth.sin(attack * Mth.PI);
            rightFore.xRot = bend;
            leftFore.xRot = bend;
        } else {
            // ModelPart keeps its last value, so the forearms are reset whenever no attack is
            // running.
            rightFore.xRot = 0.0f;
            leftFore.xRot = 0.0f;
        }

        // 9) Phase 2: the torso dips slightly.
        if (phase == 2) {
            // Positive y is down, so the dip lowers the torso by 1.2.
            float dip = 1.2f;
            pelvis.y = -24 + dip;
            chestLower.y = -32 + dip;
            chestUpper.y += dip;
        } else {
            // pelvis and chestLower have no other per-frame assignment, so they are reset here.
            // chestUpper is already reset by the breathing line.
            pelvis.y = -24;
            chestLower.y = -32;
        }

        // 10) Phase 3: the arms come forward and the body leans back.
        if (phase == 3) {
            // Adds a 1 rad reach on top of the walk swing. The lean is on root, so it tilts the
            // whole model, pylons included.
            rightArm.xRot += 1.0f;
            leftArm.xRot += 1.0f;
            root.xRot = -0.28f;
        } else {
            root.xRot = 0f;
        }
        // 11) Phase 4: the arms reach up overhead with the elbows bent.
        if (phase == 4) {
            // This subtracts from whatever the arms already hold, including an attack sweep. The
            // forearm values here replace the attack bend.
            rightArm.xRot -= 2.4f;
            leftArm.xRot -= 2.4f;
            rightFore.xRot = -0.5f;
            leftFore.xRot = -0.5f;
        }
    }

}
