package com.mimevel.awakened.client.render.archevoker;

import com.mimevel.awakened.content.entity.archevoker.EvogatorEntity;
import com.mimevel.awakened.core.AwId;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The Evogator: a low, long-jawed biter, an evoker fang grown a body. A flat body on four short
 * legs, a head with an upper and a lower jaw that snap while it runs and gape on a bite, and a
 * tail. Under the 0.85-block hitbox, feet at model-Y 24. 64x64 texture.
 */
public class EvogatorModel extends HierarchicalModel<EvogatorEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(AwId.of("evogator"), "main");

    private static final float DEG = Mth.DEG_TO_RAD;

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart upperJaw;
    private final ModelPart lowerJaw;
    private final ModelPart tail;
    private final ModelPart frontLeftLeg;
    private final ModelPart frontRightLeg;
    private final ModelPart hindLeftLeg;
    private final ModelPart hindRightLeg;

    /** Bite swing 0..1, read in prepareMobModel where the partial tick is known. */
    private float bite;

    /** The child names must match those added in createBodyLayer. */
    public EvogatorModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.upperJaw = head.getChild("upper_jaw");
        this.lowerJaw = head.getChild("lower_jaw");
        this.tail = body.getChild("tail");
        this.frontLeftLeg = root.getChild("front_left_leg");
        this.frontRightLeg = root.getChild("front_right_leg");
        this.hindLeftLeg = root.getChild("hind_left_leg");
        this.hindRightLeg = root.getChild("hind_right_leg");
    }

    @Override
    public ModelPart root() {
        return root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body: 10 wide, 6 tall, 16 long, spanning y 14..20.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -3.0F, -8.0F, 10.0F, 6.0F, 16.0F),
                PartPose.offset(0.0F, 17.0F, 0.0F));
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(36, 38).addBox(-2.0F, -1.5F, 0.0F, 4.0F, 3.0F, 10.0F),
                PartPose.offset(0.0F, -1.0F, 8.0F));

        // Head pivots at the jaw hinge in front of the body; the jaws are separate parts.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, 16.0F, -8.0F));
        head.addOrReplaceChild("upper_jaw",
                CubeListBuilder.create().texOffs(0, 22).addBox(-4.0F, -4.0F, -12.0F, 8.0F, 4.0F, 12.0F),
                PartPose.ZERO);
        head.addOrReplaceChild("lower_jaw",
                CubeListBuilder.create().texOffs(0, 38).addBox(-3.5F, 0.0F, -11.0F, 7.0F, 3.0F, 11.0F),
                PartPose.ZERO);

        // Legs: 3x4x3 from hips at y 20, feet at y 24, splayed to the body's sides.
        addLeg(root, "front_left_leg", 4.5F, -5.0F);
        addLeg(root, "front_right_leg", -4.5F, -5.0F);
        addLeg(root, "hind_left_leg", 4.5F, 5.0F);
        addLeg(root, "hind_right_leg", -4.5F, 5.0F);

        return LayerDefinition.create(mesh, 64, 64);
    }

    private static void addLeg(PartDefinition root, String name, float x, float z) {
        root.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(52, 0).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 4.0F, 3.0F),
                PartPose.offset(x, 20.0F, z));
    }

    @Override
    public void prepareMobModel(EvogatorEntity entity, float limbSwing, float limbSwingAmount, float partialTick) {
        this.bite = entity.getAttackAnim(partialTick);
    }

    @Override
    public void setupAnim(EvogatorEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);

        head.yRot = netHeadYaw * DEG * 0.5F;
        head.xRot = headPitch * DEG * 0.5F;

        // Sprawling trot: diagonal pairs, short fast steps.
        float swing = Mth.cos(limbSwing * 0.9F) * 1.2F * limbSwingAmount;
        frontLeftLeg.xRot = swing;
        hindRightLeg.xRot = swing;
        frontRightLeg.xRot = -swing;
        hindLeftLeg.xRot = -swing;

        // The body and tail snake side to side with the stride.
        float wiggle = Mth.sin(limbSwing * 0.9F) * limbSwingAmount;
        body.yRot = wiggle * 0.12F;
        tail.yRot = -wiggle * 0.5F + Mth.sin(ageInTicks * 0.1F) * 0.08F;

        // Jaws: a small chatter while running, a wide gape on a bite (peaks mid-swing).
        float chatter = (0.5F + 0.5F * Mth.sin(ageInTicks * 0.8F)) * limbSwingAmount * 10.0F;
        float gape = Mth.sin(bite * (float) Math.PI) * 40.0F;
        float open = Math.max(chatter, gape) * DEG;
        upperJaw.xRot = -open * 0.4F;
        lowerJaw.xRot = open;
    }
}
