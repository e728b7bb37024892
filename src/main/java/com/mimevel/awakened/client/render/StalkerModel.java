package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.StalkerEntity;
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
 * The Stalker: a low, four-legged ambush machine with a long body, a wedge head and a stiff tail.
 * Feet sit at model-Y 24, and the whole body stays under the 0.9-block hitbox. 64x64 texture.
 */
public class StalkerModel extends HierarchicalModel<StalkerEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(AwId.of("stalker"), "main");

    private static final float DEG = Mth.DEG_TO_RAD;
    /** Baked tail lift, restored each frame before the sway is added. */
    private static final float TAIL_LIFT = 20.0F * DEG;

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart tail;
    private final ModelPart frontLeftLeg;
    private final ModelPart frontRightLeg;
    private final ModelPart hindLeftLeg;
    private final ModelPart hindRightLeg;

    /** The child names must match those added in createBodyLayer. */
    public StalkerModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = root.getChild("head");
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

        // Body: 10 wide, 7 tall, 14 long, spanning y 11..18.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -3.5F, -7.0F, 10.0F, 7.0F, 14.0F),
                PartPose.offset(0.0F, 14.5F, 0.0F));
        // Tail out of the back, lifted 20 degrees.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(0, 36).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 7.0F, TAIL_LIFT, 0.0F, 0.0F));

        // Wedge head in front of the body, pivoting at the neck.
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 22).addBox(-3.0F, -3.0F, -6.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, 13.0F, -7.0F));

        // Legs: 3x6x3, hip at y 18, feet at y 24.
        addLeg(root, "front_left_leg", 3.5F, -5.0F);
        addLeg(root, "front_right_leg", -3.5F, -5.0F);
        addLeg(root, "hind_left_leg", 3.5F, 5.0F);
        addLeg(root, "hind_right_leg", -3.5F, 5.0F);

        return LayerDefinition.create(mesh, 64, 64);
    }

    private static void addLeg(PartDefinition root, String name, float x, float z) {
        root.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(24, 22).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offset(x, 18.0F, z));
    }

    @Override
    public void setupAnim(StalkerEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        root().getAllParts().forEach(ModelPart::resetPose);

        head.yRot = netHeadYaw * DEG;
        head.xRot = headPitch * DEG;

        // Diagonal gait: front-left moves with hind-right.
        float swing = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        frontLeftLeg.xRot = swing;
        hindRightLeg.xRot = swing;
        frontRightLeg.xRot = -swing;
        hindLeftLeg.xRot = -swing;

        // Crouches lower the faster it runs, and the body rocks with the stride.
        body.y += limbSwingAmount * 1.0F;
        head.y += limbSwingAmount * 1.0F;
        body.xRot = Mth.sin(limbSwing * 0.6662F * 2.0F) * 0.05F * limbSwingAmount;

        // Idle tail sway.
        tail.xRot = TAIL_LIFT + Mth.sin(ageInTicks * 0.1F) * 0.05F;
        tail.yRot = Mth.cos(ageInTicks * 0.08F) * 0.2F;
    }
}
