/*
 * Builds the mesh for the Exosavant suit and exposes the layer location and top-level part names
 * that code using the baked model looks parts up by. createBodyLayer assembles a tree of named
 * parts. An empty Waist pivot carries head, body and both arms, while legs, boots and a Gauntlets
 * group hang directly off the root. Each part holds boxes with a texture offset and a
 * CubeDeformation that grows or shrinks the box without changing its UV footprint. Nothing is
 * cached, so each call returns a new definition built from the same fixed numbers.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.core.AwId;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Model layer for the Exosavant suit. The {@code Waist} part holds the head, body and arms; legs, boots
 * and gauntlets hang directly off the root.
 */
public final class ExosavantSuitModel {

    /**
     * Pairs the id from AwId.of with the layer name "main". The same location has to be used both
     * where createBodyLayer is registered and where the model is baked, because the id and layer
     * name together are what match the two.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(AwId.of("exosavant_suit"), "main");

    // Names of the parts built by createBodyLayer().
    public static final String WAIST = "Waist";
    /**
     * Each value must equal, case included, the literal passed to addOrReplaceChild in
     * createBodyLayer, which uses the strings rather than these constants. Changing only one side
     * makes a lookup by name fail. ModelPart.getChild sees only direct children, so HEAD, BODY and
     * the arms are reached through WAIST, and RIGHT_CANNON through GAUNTLETS and then
     * RIGHT_GAUNTLET.
     */
    public static final String HEAD = "Head";
    public static final String BODY = "Body";
    public static final String LEFT_ARM = "LeftArm";
    public static final String RIGHT_ARM = "RightArm";
    public static final String LEFT_LEG = "LeftLeg";
    public static final String RIGHT_LEG = "RightLeg";
    public static final String LEFT_BOOT = "LeftBoot";
    public static final String RIGHT_BOOT = "RightBoot";
    public static final String GAUNTLETS = "Gauntlets";
    public static final String LEFT_GAUNTLET = "LeftGauntlet";
    public static final String RIGHT_GAUNTLET = "RightGauntlet";
    public static final String RIGHT_CANNON = "RightCannon";

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ExosavantSuitModel() {}

    /**
     * Adds parts parent first, since each child is attached to a PartDefinition returned earlier.
     * It finishes by wrapping the mesh with its texture size. Offsets are relative to the parent's
     * pivot, with model-space y growing downward.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // An empty CubeListBuilder gives a cube-less part that exists only as a shared pivot.
        // Posing Waist moves head, body and arms together but not legs, boots or gauntlets.
        PartDefinition waist = root.addOrReplaceChild("Waist", CubeListBuilder.create(), PartPose.offset(0.0F, 12.0F, 0.0F));

        // The offset adds to Waist's, so the head pivot sits at y = 12 + 12 = 24. Every head
        // sub-part below uses a zero offset, so all of them rotate about this one point.
        PartDefinition head = waist.addOrReplaceChild("Head", CubeListBuilder.create(), PartPose.offset(0.0F, 12.0F, 0.0F));

        // A positive deformation inflates a box on every side. The first box spans x 2 to 4 but
        // renders from 1.49 to 4.51 with 0.51, while still sampling a 2-pixel-wide texture face.
        head.addOrReplaceChild("Visor", CubeListBuilder.create().texOffs(88, 67).addBox(2.0F, 3.0F, -1.75F, 2.0F, 3.0F, 6.0F, new CubeDeformation(0.51F))
                .texOffs(36, 94).addBox(-4.0F, 3.0F, -1.75F, 2.0F, 3.0F, 6.0F, new CubeDeformation(0.51F))
                .texOffs(88, 76).addBox(-4.0F, 3.0F, -3.75F, 8.0F, 3.0F, 1.0F, new CubeDeformation(0.51F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        head.addOrReplaceChild("Mask", CubeListBuilder.create().texOffs(62, 57).addBox(-1.0F, 0.0F, -4.75F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.65F))
                .texOffs(68, 26).addBox(-4.0F, 0.0F, -4.75F, 8.0F, 2.0F, 1.0F, new CubeDeformation(0.5F))
                .texOffs(86, 32).addBox(-4.0F, 0.0F, -2.75F, 8.0F, 2.0F, 3.0F, new CubeDeformation(0.5F))
                .texOffs(48, 29).addBox(-3.0F, 0.0F, -4.75F, 6.0F, 1.0F, 1.0F, new CubeDeformation(0.6F))
                .texOffs(102, 43).addBox(-4.0F, 0.0F, -4.75F, 8.0F, 1.0F, 1.0F, new CubeDeformation(0.575F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // A negative deformation shrinks instead. The 9-wide box with -0.2 renders 8.6 wide, from
        // x -4.3 to 4.3.
        head.addOrReplaceChild("HelmetBack", CubeListBuilder.create().texOffs(64, 29).addBox(-4.5F, 1.0F, 4.25F, 9.0F, 7.0F, 2.0F, new CubeDeformation(-0.2F))
                .texOffs(86, 18).addBox(-3.5F, 1.0F, 4.25F, 7.0F, 7.0F, 2.0F, new CubeDeformation(-0.1F))
                .texOffs(0, 84).addBox(-3.5F, 0.0F, 4.25F, 7.0F, 9.0F, 2.0F, new CubeDeformation(-0.2F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        head.addOrReplaceChild("MaskBack", CubeListBuilder.create().texOffs(86, 27).addBox(-4.0F, 0.0F, 1.25F, 8.0F, 2.0F, 3.0F, new CubeDeformation(0.5F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        head.addOrReplaceChild("HelmetLeft", CubeListBuilder.create().texOffs(0, 72).addBox(4.0F, 2.0F, -2.75F, 2.0F, 5.0F, 7.0F, new CubeDeformation(-0.2F))
                .texOffs(28, 0).addBox(3.5F, 1.0F, -3.75F, 2.0F, 7.0F, 9.0F, new CubeDeformation(-0.1F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        head.addOrReplaceChild("HelmetRight", CubeListBuilder.create().texOffs(50, 72).addBox(-6.0F, 2.0F, -2.75F, 2.0F, 5.0F, 7.0F, new CubeDeformation(-0.2F))
                .texOffs(26, 17).addBox(-5.5F, 1.0F, -3.75F, 2.0F, 7.0F, 9.0F, new CubeDeformation(-0.1F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        head.addOrReplaceChild("HelmetUp", CubeListBuilder.create().texOffs(0, 17).addBox(-2.0F, 6.0F, -4.75F, 4.0F, 4.0F, 9.0F, new CubeDeformation(0.5F))
                .texOffs(50, 61).addBox(3.0F, 7.0F, -4.75F, 1.0F, 2.0F, 9.0F, new CubeDeformation(0.55F))
                .texOffs(62, 46).addBox(-4.0F, 7.0F, -4.75F, 1.0F, 2.0F, 9.0F, new CubeDeformation(0.55F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Like the head, Body pivots at absolute y 24. Its Front and Back boxes start at y -12.5
        // and span 13, ending at 0.5 just below that pivot.
        PartDefinition body = waist.addOrReplaceChild("Body", CubeListBuilder.create(), PartPose.offset(0.0F, 12.0F, 0.0F));

        body.addOrReplaceChild("Front", CubeListBuilder.create().texOffs(82, 38).addBox(-4.0F, -12.5F, -3.0F, 8.0F, 7.0F, 2.0F, new CubeDeformation(-0.51F))
                .texOffs(54, 84).addBox(3.0F, -12.5F, -3.0F, 2.0F, 13.0F, 3.0F, new CubeDeformation(-0.51F))
                .texOffs(36, 61).addBox(-5.0F, -12.5F, -3.0F, 2.0F, 13.0F, 5.0F, new CubeDeformation(-0.51F))
                .texOffs(104, 67).addBox(-2.0F, -7.0F, -3.25F, 4.0F, 7.0F, 1.0F, new CubeDeformation(-0.26F))
                .texOffs(64, 104).addBox(1.0F, -8.0F, -3.0F, 4.0F, 8.0F, 1.0F, new CubeDeformation(-0.25F))
                .texOffs(104, 18).addBox(-5.0F, -8.0F, -3.0F, 4.0F, 8.0F, 1.0F, new CubeDeformation(-0.25F))
                .texOffs(94, 108).addBox(-2.0F, -4.0F, -3.75F, 4.0F, 4.0F, 1.0F, new CubeDeformation(-0.19F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Kept in a variable because Thrusters and BackPlate are attached to Back. They inherit
        // any pose given to Back, on top of Body's.
        PartDefinition back = body.addOrReplaceChild("Back", CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -12.5F, -1.0F, 10.0F, 13.0F, 4.0F, new CubeDeformation(-0.501F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        back.addOrReplaceChild("Thrusters", CubeListBuilder.create().texOffs(86, 90).addBox(1.0F, -7.5F, 1.0F, 4.0F, 8.0F, 3.0F, new CubeDeformation(-0.51F))
                .texOffs(64, 93).addBox(-5.0F, -7.5F, 1.0F, 4.0F, 8.0F, 3.0F, new CubeDeformation(-0.51F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        back.addOrReplaceChild("BackPlate", CubeListBuilder.create().texOffs(36, 79).addBox(-2.0F, -6.5F, 2.0F, 4.0F, 2.0F, 3.0F, new CubeDeformation(-0.51F))
                .texOffs(105, 114).addBox(-2.0F, -5.5F, 3.0F, 4.0F, 6.0F, 3.0F, new CubeDeformation(-0.51F))
                .texOffs(106, 75).addBox(-2.0F, -7.5F, 2.0F, 4.0F, 2.0F, 2.0F, new CubeDeformation(-0.51F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        body.addOrReplaceChild("FrontPlate1", CubeListBuilder.create().texOffs(84, 107).addBox(-0.2F, -5.0F, -3.5F, 4.0F, 5.0F, 1.0F, new CubeDeformation(-0.2F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        body.addOrReplaceChild("FrontPlate2", CubeListBuilder.create().texOffs(108, 27).addBox(-3.8F, -5.0F, -3.5F, 4.0F, 5.0F, 1.0F, new CubeDeformation(-0.2F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Absolute pivot is (4, 12 + 10, 0) = (4, 22, 0). The right arm mirrors it at x -4.
        PartDefinition leftArm = waist.addOrReplaceChild("LeftArm", CubeListBuilder.create(), PartPose.offset(4.0F, 10.0F, 0.0F));

        leftArm.addOrReplaceChild("LeftArmFront", CubeListBuilder.create().texOffs(86, 0).addBox(0.0F, -2.0F, -3.0F, 5.0F, 5.0F, 4.0F, new CubeDeformation(-0.5F))
                .texOffs(44, 46).addBox(0.0F, -11.0F, -3.0F, 5.0F, 11.0F, 4.0F, new CubeDeformation(-0.75F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        leftArm.addOrReplaceChild("LeftArmBack", CubeListBuilder.create().texOffs(49, 0).addBox(-1.0F, -11.0F, -1.0F, 6.0F, 11.0F, 4.0F, new CubeDeformation(-0.751F))
                .texOffs(86, 81).addBox(0.0F, -2.0F, -1.0F, 5.0F, 5.0F, 4.0F, new CubeDeformation(-0.51F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        leftArm.addOrReplaceChild("LeftArmSide", CubeListBuilder.create().texOffs(100, 47).addBox(3.0F, -4.0F, -2.0F, 3.0F, 6.0F, 4.0F, new CubeDeformation(-0.45F))
                .texOffs(68, 13).addBox(2.0F, -4.0F, -3.0F, 3.0F, 7.0F, 6.0F, new CubeDeformation(-0.39F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // The only arm sub-part with a non-zero offset. Its boxes are measured from a pivot moved
        // by (0, -1, 1), so the box at y -0.5 lies at arm-local y -1.5. ShoulderCannonRight
        // instead uses the arm's own pivot.
        leftArm.addOrReplaceChild("ShoulderCannonLeft", CubeListBuilder.create().texOffs(82, 47).addBox(1.0F, -0.5F, -3.5F, 4.0F, 5.0F, 5.0F, new CubeDeformation(-0.75F))
                .texOffs(0, 95).addBox(3.0F, 0.5F, -3.5F, 3.0F, 4.0F, 5.0F, new CubeDeformation(-0.755F))
                .texOffs(12, 104).addBox(1.5F, -2.5F, -2.5F, 3.0F, 7.0F, 3.0F, new CubeDeformation(-0.8F)), PartPose.offset(0.0F, -1.0F, 1.0F));

        PartDefinition rightArm = waist.addOrReplaceChild("RightArm", CubeListBuilder.create(), PartPose.offset(-4.0F, 10.0F, 0.0F));

        rightArm.addOrReplaceChild("RightArmSide", CubeListBuilder.create().texOffs(68, 0).addBox(-5.0F, -4.0F, -3.0F, 3.0F, 7.0F, 6.0F, new CubeDeformation(-0.39F))
                .texOffs(52, 100).addBox(-6.0F, -4.0F, -2.0F, 2.0F, 6.0F, 4.0F, new CubeDeformation(-0.45F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        rightArm.addOrReplaceChild("ShoulderCannonRight", CubeListBuilder.create().texOffs(16, 95).addBox(-6.0F, -0.5F, -2.5F, 3.0F, 4.0F, 5.0F, new CubeDeformation(-0.755F))
                .texOffs(36, 84).addBox(-5.0F, -1.5F, -2.5F, 4.0F, 5.0F, 5.0F, new CubeDeformation(-0.75F))
                .texOffs(104, 57).addBox(-4.5F, -4.0F, -1.5F, 3.0F, 7.0F, 3.0F, new CubeDeformation(-0.8F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        rightArm.addOrReplaceChild("RightArmFront", CubeListBuilder.create().texOffs(86, 9).addBox(-5.0F, -2.0F, -3.0F, 5.0F, 5.0F, 4.0F, new CubeDeformation(-0.5F))
                .texOffs(0, 57).addBox(-5.0F, -11.0F, -3.0F, 5.0F, 11.0F, 4.0F, new CubeDeformation(-0.75F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        rightArm.addOrReplaceChild("RightArmBack", CubeListBuilder.create().texOffs(100, 100).addBox(-5.0F, -2.0F, 0.0F, 5.0F, 5.0F, 3.0F, new CubeDeformation(-0.51F))
                .texOffs(18, 60).addBox(-5.0F, -11.0F, -1.0F, 6.0F, 11.0F, 4.0F, new CubeDeformation(-0.751F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Attached to the root rather than Waist, so posing Waist leaves the legs in place. The
        // pivot is at absolute (2, 12, 0).
        PartDefinition leftLeg = root.addOrReplaceChild("LeftLeg", CubeListBuilder.create(), PartPose.offset(2.0F, 12.0F, 0.0F));

        leftLeg.addOrReplaceChild("LeftLegFront", CubeListBuilder.create().texOffs(0, 44).addBox(-3.0F, -8.0F, -3.0F, 6.0F, 9.0F, 4.0F, new CubeDeformation(-1.0F))
                .texOffs(70, 69).addBox(-2.0F, -7.23F, -3.0F, 5.0F, 8.0F, 4.0F, new CubeDeformation(-0.69F))
                .texOffs(74, 107).addBox(-1.0F, -6.25F, -3.3F, 3.0F, 6.0F, 2.0F, new CubeDeformation(-0.5F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        leftLeg.addOrReplaceChild("LeftLegBack", CubeListBuilder.create().texOffs(20, 47).addBox(-3.0F, -8.0F, -1.0F, 6.0F, 9.0F, 4.0F, new CubeDeformation(-1.0F))
                .texOffs(18, 75).addBox(-2.0F, -7.23F, -1.0F, 5.0F, 8.0F, 4.0F, new CubeDeformation(-0.7F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        leftLeg.addOrReplaceChild("LeftLegSide", CubeListBuilder.create().texOffs(0, 104).addBox(1.5F, -6.25F, -2.3F, 2.0F, 6.0F, 4.0F, new CubeDeformation(-0.5F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition rightLeg = root.addOrReplaceChild("RightLeg", CubeListBuilder.create(), PartPose.offset(-2.0F, 12.0F, 0.0F));

        rightLeg.addOrReplaceChild("RightLegFront", CubeListBuilder.create().texOffs(104, 80).addBox(-2.0F, -6.25F, -3.3F, 3.0F, 6.0F, 2.0F, new CubeDeformation(-0.5F))
                .texOffs(44, 33).addBox(-3.0F, -8.0F, -3.0F, 6.0F, 9.0F, 4.0F, new CubeDeformation(-1.0F))
                .texOffs(70, 57).addBox(-3.0F, -7.23F, -3.0F, 5.0F, 8.0F, 4.0F, new CubeDeformation(-0.69F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        rightLeg.addOrReplaceChild("RightLegBack", CubeListBuilder.create().texOffs(48, 16).addBox(-3.0F, -8.0F, -1.0F, 6.0F, 9.0F, 4.0F, new CubeDeformation(-1.0F))
                .texOffs(68, 81).addBox(-3.0F, -7.23F, -1.0F, 5.0F, 8.0F, 4.0F, new CubeDeformation(-0.7F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        rightLeg.addOrReplaceChild("RightLegSide", CubeListBuilder.create().texOffs(32, 103).addBox(-3.5F, -6.25F, -2.3F, 2.0F, 6.0F, 4.0F, new CubeDeformation(-0.5F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // The boots share the leg pivots, (-2, 12, 0) here, but are separate root children.
        // Rotating RightLeg does not carry RightBoot, which must be posed on its own to follow the
        // leg.
        PartDefinition rightBoot = root.addOrReplaceChild("RightBoot", CubeListBuilder.create().texOffs(64, 38).addBox(-2.0F, -12.0F, -3.0F, 4.0F, 3.0F, 5.0F, new CubeDeformation(0.051F)), PartPose.offset(-2.0F, 12.0F, 0.0F));

        rightBoot.addOrReplaceChild("RightBootPlate", CubeListBuilder.create().texOffs(24, 104).addBox(-3.0F, -10.0F, -1.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.25F))
                .texOffs(102, 37).addBox(-2.0F, -9.0F, -2.0F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.04F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // LeftBoot holds its 4x2x4 box (texOffs 78,101) directly. The matching right-side box
        // (texOffs 102,37) sits inside RightBootPlate, so hiding a boot's plate part removes that
        // box only on the right.
        PartDefinition leftBoot = root.addOrReplaceChild("LeftBoot", CubeListBuilder.create().texOffs(18, 87).addBox(-2.0F, -12.0F, -3.0F, 4.0F, 3.0F, 5.0F, new CubeDeformation(0.05F))
                .texOffs(78, 101).addBox(-2.0F, -9.0F, -2.0F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.041F)), PartPose.offset(2.0F, 12.0F, 0.0F));

        leftBoot.addOrReplaceChild("LeftBootPlate", CubeListBuilder.create().texOffs(44, 103).addBox(1.0F, -10.0F, -1.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.25F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Children at (±4, -2, 0) land at absolute (±4, 22, 0), the same points as the arm pivots
        // reached through Waist. Because Gauntlets hangs off the root, the gauntlets line up with
        // the arms only while Waist and the arms keep these default offsets, and posing an arm
        // does not move its gauntlet.
        PartDefinition gauntlets = root.addOrReplaceChild("Gauntlets", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

        gauntlets.addOrReplaceChild("LeftGauntlet", CubeListBuilder.create().texOffs(0, 30).addBox(0.0F, -11.0F, -3.0F, 5.0F, 8.0F, 6.0F, new CubeDeformation(-0.5F)), PartPose.offset(4.0F, -2.0F, 0.0F));

        // Kept in a variable so RightCannon can be attached beneath it.
        PartDefinition rightGauntlet = gauntlets.addOrReplaceChild("RightGauntlet", CubeListBuilder.create().texOffs(22, 33).addBox(-5.0F, -11.0F, -3.0F, 5.0F, 8.0F, 6.0F, new CubeDeformation(-0.5F)), PartPose.offset(-4.0F, -2.0F, 0.0F));

        // Cube-less group with a zero offset, so RightMissile, RightPlate and RightPlate2 can be
        // posed or hidden as one unit about the right gauntlet's pivot.
        PartDefinition rightCannon = rightGauntlet.addOrReplaceChild("RightCannon", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        // The last two boxes share texOffs(2, 117) and size, differing only in x start (-4.15 vs
        // -4.5) and a 0.001 deformation. They sample the same texture region at two positions.
        rightCannon.addOrReplaceChild("RightMissile", CubeListBuilder.create().texOffs(78, 122).addBox(-3.824F, -10.551F, -2.351F, 2.0F, 4.0F, 2.0F, new CubeDeformation(-0.66F))
                .texOffs(120, 106).addBox(-3.8375F, -11.1125F, -2.3375F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.75F))
                .texOffs(37, 118).addBox(-3.3375F, -9.4625F, -1.3775F, 1.0F, 1.0F, 3.0F, new CubeDeformation(-0.25F))
                .texOffs(8, 120).addBox(-3.825F, -9.0002F, -3.0542F, 2.0F, 3.0F, 3.0F, new CubeDeformation(-0.955F))
                .texOffs(2, 117).addBox(-4.15F, -8.9895F, -2.3075F, 3.0F, 3.0F, 2.0F, new CubeDeformation(-0.95F))
                .texOffs(2, 117).addBox(-4.5F, -8.9895F, -2.3075F, 3.0F, 3.0F, 2.0F, new CubeDeformation(-0.951F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        rightCannon.addOrReplaceChild("RightPlate2", CubeListBuilder.create().texOffs(24, 104).addBox(-4.0F, -9.0F, -3.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(-0.25F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        rightCannon.addOrReplaceChild("RightPlate", CubeListBuilder.create().texOffs(24, 114).addBox(-3.0F, -9.0F, -3.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(-0.251F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Sets the texture to 128 by 128 pixels. Each box's UV footprint, 2*(depth+width) wide and
        // depth+height tall from its texOffs, must fit inside it. For example, RightMissile's
        // 2x4x2 box at (78, 122) uses 8 by 6 pixels, ending exactly at row 128.
        return LayerDefinition.create(mesh, 128, 128);
    }
}
