package com.mimevel.awakened.client.render.archevoker;

import com.mimevel.awakened.content.entity.archevoker.ArchEvokerAction;
import com.mimevel.awakened.content.entity.archevoker.ArchEvokerActor;
import com.mimevel.awakened.core.AwId;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Arch-Evoker (and its clones): a tall robed illager, 40 px from the feet at model-Y 24 to the
 * top of its crown, to fill the 2.5-block hitbox. Posed from the synced {@link ArchEvokerActor}
 * action: summon casts raise both arms and wave them, fang casts drive the arms down toward the
 * ground, and the repulse throws them out to the sides. 64x64 texture.
 */
public class ArchEvokerModel<T extends LivingEntity & ArchEvokerActor> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(AwId.of("archevoker"), "main");

    private static final float DEG = Mth.DEG_TO_RAD;

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /** The child names must match those added in createBodyLayer. */
    public ArchEvokerModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    @Override
    public ModelPart root() {
        return root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head: 8x10x8 with a hooked nose and a low crown, neck at y -4.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -10.0F, -4.0F, 8.0F, 10.0F, 8.0F),
                PartPose.offset(0.0F, -4.0F, 0.0F));
        head.addOrReplaceChild("nose",
                CubeListBuilder.create().texOffs(24, 0).addBox(-1.0F, -1.0F, -6.0F, 2.0F, 4.0F, 2.0F),
                PartPose.offset(0.0F, -3.0F, 0.0F));
        head.addOrReplaceChild("crown",
                CubeListBuilder.create().texOffs(32, 0).addBox(-4.0F, -12.0F, -4.0F, 8.0F, 2.0F, 8.0F,
                        new CubeDeformation(0.25F)),
                PartPose.ZERO);

        // Body: a 10x14x6 torso with a robe skirt reaching to just above the feet.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 18).addBox(-5.0F, 0.0F, -3.0F, 10.0F, 14.0F, 6.0F),
                PartPose.offset(0.0F, -4.0F, 0.0F));
        body.addOrReplaceChild("robe",
                CubeListBuilder.create().texOffs(32, 18).addBox(-5.0F, 14.0F, -3.0F, 10.0F, 12.0F, 6.0F,
                        new CubeDeformation(0.5F)),
                PartPose.ZERO);

        // Arms: 4x14x4 from the shoulders.
        root.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(0, 38).addBox(-4.0F, -2.0F, -2.0F, 4.0F, 14.0F, 4.0F),
                PartPose.offset(-5.0F, -2.0F, 0.0F));
        root.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(0, 38).mirror().addBox(0.0F, -2.0F, -2.0F, 4.0F, 14.0F, 4.0F),
                PartPose.offset(5.0F, -2.0F, 0.0F));

        // Legs: 4x14x4 from the hips at y 10, feet at y 24.
        root.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(16, 38).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 14.0F, 4.0F),
                PartPose.offset(-2.5F, 10.0F, 0.0F));
        root.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(16, 38).mirror().addBox(-2.0F, 0.0F, -2.0F, 4.0F, 14.0F, 4.0F),
                PartPose.offset(2.5F, 10.0F, 0.0F));

        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);

        head.yRot = netHeadYaw * DEG;
        head.xRot = headPitch * DEG;

        // Walk: legs swing opposite, the arms follow weakly (the robe keeps the stride short).
        float stride = Mth.cos(limbSwing * 0.6662F) * 1.2F * limbSwingAmount;
        rightLeg.xRot = stride;
        leftLeg.xRot = -stride;
        rightArm.xRot = -stride * 0.5F;
        leftArm.xRot = stride * 0.5F;

        // Idle: slow arm drift and breathing.
        rightArm.zRot = 0.05F + Mth.cos(ageInTicks * 0.09F) * 0.03F;
        leftArm.zRot = -0.05F - Mth.cos(ageInTicks * 0.09F) * 0.03F;
        body.y += Mth.sin(ageInTicks * 0.067F) * 0.3F;

        byte action = entity.getAction();
        if (action == ArchEvokerAction.NONE) {
            return;
        }
        float p = Mth.clamp(entity.getActionProgress(), 0.0F, 1.0F);
        // Rises over the first fifth of the cast and falls over the last fifth.
        float raise = Mth.clamp(Math.min(p / 0.2F, (1.0F - p) / 0.2F), 0.0F, 1.0F);

        if (action == ArchEvokerAction.REPULSE) {
            // Arms fly out to the sides, palms out.
            rightArm.xRot = Mth.lerp(raise, rightArm.xRot, -90.0F * DEG);
            leftArm.xRot = Mth.lerp(raise, leftArm.xRot, -90.0F * DEG);
            rightArm.yRot = -raise * 70.0F * DEG;
            leftArm.yRot = raise * 70.0F * DEG;
        } else if (ArchEvokerAction.isSummonCast(action)) {
            // Evoker-style casting: both arms overhead, spread and waving.
            float wave = Mth.cos(ageInTicks * 0.6662F) * 0.25F * raise;
            rightArm.xRot = Mth.lerp(raise, rightArm.xRot, -150.0F * DEG);
            leftArm.xRot = Mth.lerp(raise, leftArm.xRot, -150.0F * DEG);
            rightArm.zRot = raise * 40.0F * DEG + wave;
            leftArm.zRot = -raise * 40.0F * DEG - wave;
            head.xRot = Mth.lerp(raise, head.xRot, -20.0F * DEG);
        } else if (ArchEvokerAction.isFangCast(action)) {
            // Arms wind up overhead, then slam down and forward at the ground as the cast commits.
            float slam = Mth.clamp((p - 0.45F) / 0.15F, 0.0F, 1.0F);
            float pitch = Mth.lerp(slam, -160.0F, -40.0F) * DEG;
            rightArm.xRot = Mth.lerp(raise, rightArm.xRot, pitch);
            leftArm.xRot = Mth.lerp(raise, leftArm.xRot, pitch);
            rightArm.zRot = raise * 10.0F * DEG;
            leftArm.zRot = -raise * 10.0F * DEG;
            body.xRot = raise * slam * 12.0F * DEG;
            head.xRot = Mth.lerp(raise * slam, head.xRot, 25.0F * DEG);
        }
    }
}
