package com.mimevel.awakened.client.render.archevoker;

import com.mimevel.awakened.content.entity.archevoker.VexplodeEntity;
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
 * The Vexplode: a vex-winged charge. A cube core with a fuse spike on top and two fast-beating
 * wings, all inside the 0.6-block hitbox (model-Y 14..24). The core rolls as it flies and the
 * fuse flickers. 32x32 texture.
 */
public class VexplodeModel extends HierarchicalModel<VexplodeEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(AwId.of("vexplode"), "main");

    private static final float DEG = Mth.DEG_TO_RAD;
    /** Baked wing sweep, restored each frame before the beat is added. */
    private static final float WING_SWEEP = 25.0F * DEG;

    private final ModelPart root;
    private final ModelPart core;
    private final ModelPart fuse;
    private final ModelPart leftWing;
    private final ModelPart rightWing;

    /** The child names must match those added in createBodyLayer. */
    public VexplodeModel(ModelPart root) {
        this.root = root;
        this.core = root.getChild("core");
        this.fuse = core.getChild("fuse");
        this.leftWing = root.getChild("left_wing");
        this.rightWing = root.getChild("right_wing");
    }

    @Override
    public ModelPart root() {
        return root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Core: a 6x6x6 cube centred at y 19.
        PartDefinition core = root.addOrReplaceChild("core",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, 19.0F, 0.0F));
        core.addOrReplaceChild("fuse",
                CubeListBuilder.create().texOffs(24, 0).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, -3.0F, 0.0F));

        // Wings: flat 6x5 vanes at the back of the core, swept back.
        root.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(0, 12).addBox(0.0F, -2.5F, 0.0F, 6.0F, 5.0F, 0.0F),
                PartPose.offsetAndRotation(1.5F, 18.0F, 3.0F, 0.0F, -WING_SWEEP, 0.0F));
        root.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(0, 12).mirror().addBox(-6.0F, -2.5F, 0.0F, 6.0F, 5.0F, 0.0F),
                PartPose.offsetAndRotation(-1.5F, 18.0F, 3.0F, 0.0F, WING_SWEEP, 0.0F));

        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void setupAnim(VexplodeEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);

        // Rapid beat, as a vex's wings.
        float beat = Mth.cos(ageInTicks * 2.2F) * 30.0F * DEG;
        leftWing.yRot = -WING_SWEEP - beat;
        rightWing.yRot = WING_SWEEP + beat;

        // The core rolls forward along its flight and bobs slightly.
        core.xRot = ageInTicks * 0.25F;
        core.y += Mth.sin(ageInTicks * 0.5F) * 0.4F;

        // The fuse flickers in length.
        fuse.yScale = 0.8F + 0.4F * Math.abs(Mth.sin(ageInTicks * 1.7F));
    }
}
