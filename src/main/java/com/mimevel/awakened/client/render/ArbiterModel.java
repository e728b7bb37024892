/*
 * Defines the arbiter's hovering, multi-armed body and poses it every frame from entity state.
 * createBodyLayer builds the part tree as a layer with 128x128 texture space. The constructor
 * looks up those same parts by name in the baked root. setupAnim passes clamped walk input, attack
 * progress, the entity's phase byte and its warded flag to pose. pose first resets every rotation
 * that it later adds to, then layers idle motion, the attack sweep, one phase stance and the
 * warded brace on top, in that order, so their offsets combine.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.ArbiterEntity;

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

public class ArbiterModel extends HierarchicalModel<ArbiterEntity> {

    /**
     * Key that the renderer passes to bakeLayer to get this model's root part.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("awakened", "arbiter"), "main");

    /**
     * Root pivot height around which the idle bob oscillates; children use negative Y offsets,
     * which lift them above it because model Y points down.
     */
    private static final float FEET_ANCHOR = 24.0F;

    private final ModelPart root;
    private final ModelPart torso;
    private final ModelPart coreSlit;
    private final ModelPart shoulders;
    private final ModelPart head;
    private final ModelPart shroudUpper;
    private final ModelPart shroudLow;
    private final ModelPart upperArmR;
    private final ModelPart upperArmL;
    private final ModelPart upperForeR;
    private final ModelPart upperForeL;
    private final ModelPart lowerArmR;
    private final ModelPart lowerArmL;
    private final ModelPart lowerForeR;
    private final ModelPart lowerForeL;
    private final ModelPart halo;

    /**
     * Each name must match one given in createBodyLayer, and nested parts are fetched from their
     * parent rather than from the root; the crown and the four halo shards have no field and just
     * follow head and halo.
     */
    public ArbiterModel(final ModelPart root) {
        this.root = root;
        this.torso = root.getChild("torso");
        this.coreSlit = torso.getChild("core_slit");
        this.shoulders = root.getChild("shoulders");
        this.head = root.getChild("head");
        this.shroudUpper = root.getChild("shroud_upper");
        this.shroudLow = shroudUpper.getChild("shroud_low");
        this.upperArmR = root.getChild("upper_arm_r");
        this.upperArmL = root.getChild("upper_arm_l");
        this.upperForeR = upperArmR.getChild("upper_fore_r");
        this.upperForeL = upperArmL.getChild("upper_fore_l");
        this.lowerArmR = root.getChild("lower_arm_r");
        this.lowerArmL = root.getChild("lower_arm_l");
        this.lowerForeR = lowerArmR.getChild("lower_fore_r");
        this.lowerForeL = lowerArmL.getChild("lower_fore_l");
        this.halo = root.getChild("halo");
    }

    @Override
    public ModelPart root() {
        return root;
    }

    /**
     * Offsets are relative to the parent pivot, so nested parts start where their parent's box
     * ends: the upper arm box spans Y -2 to 14, and its forearm pivot sits at 14.
     */
    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        final PartDefinition torso = root.addOrReplaceChild("torso",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-6.0F, 0.0F, -4.0F, 12.0F, 20.0F, 8.0F),
                PartPose.offset(0.0F, -44.0F, 0.0F));

        torso.addOrReplaceChild("core_slit",
                CubeListBuilder.create().texOffs(44, 0)
                        .addBox(-1.5F, 2.0F, -4.6F, 3.0F, 16.0F, 1.0F),
                PartPose.ZERO);

        root.addOrReplaceChild("shoulders",
                CubeListBuilder.create().texOffs(56, 0)
                        .addBox(-10.0F, -2.0F, -5.5F, 20.0F, 8.0F, 11.0F),
                PartPose.offset(0.0F, -44.0F, 0.0F));

        final PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 30)
                        .addBox(-4.5F, -9.0F, -4.0F, 9.0F, 9.0F, 8.0F),
                PartPose.offset(0.0F, -48.0F, 0.0F));

        head.addOrReplaceChild("crown",
                CubeListBuilder.create().texOffs(40, 30)
                        .addBox(-4.0F, -14.0F, -1.0F, 8.0F, 5.0F, 2.0F),
                PartPose.ZERO);

        final PartDefinition shroudUpper = root.addOrReplaceChild("shroud_upper",
                CubeListBuilder.create().texOffs(0, 52)
                        .addBox(-7.0F, 0.0F, -5.0F, 14.0F, 16.0F, 10.0F),
                PartPose.offset(0.0F, -24.0F, 0.0F));

        // Hangs from the bottom edge of the 16-unit upper shroud box, so the xRot set in pose
        // swings it from that seam.
        shroudUpper.addOrReplaceChild("shroud_low",
                CubeListBuilder.create().texOffs(52, 40)
                        .addBox(-3.0F, 0.0F, -3.0F, 6.0F, 8.0F, 6.0F),
                PartPose.offset(0.0F, 16.0F, 0.0F));

        final PartDefinition upperArmR = root.addOrReplaceChild("upper_arm_r",
                CubeListBuilder.create().texOffs(0, 80)
                        .addBox(-3.0F, -2.0F, -3.0F, 6.0F, 16.0F, 6.0F),
                PartPose.offset(-10.0F, -46.0F, 0.0F));
        upperArmR.addOrReplaceChild("upper_fore_r",
                CubeListBuilder.create().texOffs(28, 80)
                        .addBox(-2.5F, 0.0F, -2.5F, 5.0F, 12.0F, 5.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));

        // Left-side parts reuse the right side's box shapes with mirrored texture mapping and a
        // positive X offset.
        final PartDefinition upperArmL = root.addOrReplaceChild("upper_arm_l",
                CubeListBuilder.create().texOffs(52, 80).mirror()
                        .addBox(-3.0F, -2.0F, -3.0F, 6.0F, 16.0F, 6.0F),
                PartPose.offset(10.0F, -46.0F, 0.0F));
        upperArmL.addOrReplaceChild("upper_fore_l",
                CubeListBuilder.create().texOffs(80, 80).mirror()
                        .addBox(-2.5F, 0.0F, -2.5F, 5.0F, 12.0F, 5.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));

        final PartDefinition lowerArmR = root.addOrReplaceChild("lower_arm_r",
                CubeListBuilder.create().texOffs(0, 104)
                        .addBox(-2.5F, -2.0F, -2.5F, 5.0F, 14.0F, 5.0F),
                PartPose.offset(-8.0F, -38.0F, 0.0F));
        lowerArmR.addOrReplaceChild("lower_fore_r",
                CubeListBuilder.create().texOffs(24, 104)
                        .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));

        final PartDefinition lowerArmL = root.addOrReplaceChild("lower_arm_l",
                CubeListBuilder.create().texOffs(44, 104).mirror()
                        .addBox(-2.5F, -2.0F, -2.5F, 5.0F, 14.0F, 5.0F),
                PartPose.offset(8.0F, -38.0F, 0.0F));
        lowerArmL.addOrReplaceChild("lower_fore_l",
                CubeListBuilder.create().texOffs(68, 104).mirror()
                        .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));

        // An empty pivot with no cubes of its own; its rotation and height carry the four shards
        // placed 8 units out on each side.
        final PartDefinition halo = root.addOrReplaceChild("halo",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, -62.0F, 0.0F));

        // Each shard is turned a further quarter turn per step around the ring, so the four are
        // placed symmetrically about the halo pivot.
        halo.addOrReplaceChild("shard_n", shard(),
                PartPose.offsetAndRotation(0.0F, 0.0F, -8.0F, 0.0F, 0.0F, 0.0F));
        halo.addOrReplaceChild("shard_e", shard(),
                PartPose.offsetAndRotation(8.0F, 0.0F, 0.0F, 0.0F, (float) (Math.PI / 2), 0.0F));
        halo.addOrReplaceChild("shard_s", shard(),
                PartPose.offsetAndRotation(0.0F, 0.0F, 8.0F, 0.0F, (float) Math.PI, 0.0F));
        halo.addOrReplaceChild("shard_w", shard(),
                PartPose.offsetAndRotation(-8.0F, 0.0F, 0.0F, 0.0F, (float) (-Math.PI / 2), 0.0F));

        // 128x128 is the texture space that every texOffs above indexes into.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Shared 2x10x3 box for all four halo shards, centred on its pivot, with all four reading the
     * same texture region.
     */
    private static CubeListBuilder shard() {
        return CubeListBuilder.create().texOffs(104, 52)
                .addBox(-1.0F, -5.0F, -1.5F, 2.0F, 10.0F, 3.0F);
    }

    /**
     * The model instance is shared, so each part's pose must be derived here from this entity's
     * current values.
     */
    @Override
    public void setupAnim(final ArbiterEntity entity, final float limbSwing, final float limbSwingAmount,
                          final float ageInTicks, final float netHeadYaw, final float headPitch) {
        // limbSwingAmount is capped at 1 so the walk-driven arm and shroud swings stay within
        // their scaled peaks; Mth.frac of ageInTicks gives its fractional part, which is the
        // partial tick used to interpolate the attack swing.
        pose(limbSwing, Math.min(limbSwingAmount, 1.0F), ageInTicks, netHeadYaw, headPitch,
                entity.getAttackAnim(Mth.frac(ageInTicks)), entity.getPhase(), entity.isWarded());
    }

    private void pose(final float swing, final float amount, final float age,
                      final float yRot, final float xRot, final float attackProgress,
                      final byte phase, final boolean warded) {
        final float DEG = Mth.DEG_TO_RAD;
        // idle: hover bob and a faint sway around the feet anchor
        final float bob = Mth.sin(age * 0.07F) * 1.2F;
        // Example: sin runs from -1 to 1, so the root pivot moves between 22.8 and 25.2; phase 2
        // later overrides this.
        root.y = FEET_ANCHOR + bob;
        root.zRot = Mth.cos(age * 0.04F) * 0.03F;
        // Zeroing every rotation that later steps add to is required: without it the += updates
        // below would pile up across frames and across entities sharing this model.
        upperArmR.xRot = 0.0F;
        upperArmL.xRot = 0.0F;
        lowerArmR.xRot = 0.0F;
        lowerArmL.xRot = 0.0F;
        upperArmR.zRot = -0.10F;
        upperArmL.zRot = 0.10F;
        lowerArmR.zRot = -0.18F;
        lowerArmL.zRot = 0.18F;
        upperForeR.xRot = 0.0F;
        upperForeL.xRot = 0.0F;
        lowerForeR.xRot = 0.0F;
        lowerForeL.xRot = 0.0F;
        root.xRot = 0.0F;

        // Yaw and pitch arrive in degrees and are assigned, not added, so they need no reset.
        head.yRot = yRot * DEG;
        head.xRot = xRot * DEG;

        final float drift = Mth.cos(age * 0.06F) * 0.08F;
        upperArmR.xRot += drift;
        upperArmL.xRot += drift;
        // The lower arms swing in opposition with the walk cycle, up to ±0.2 rad at full amount,
        // and drift against the upper arms at 60% strength.
        lowerArmR.xRot += -drift * 0.6F + Mth.cos(swing * 0.4F) * 0.2F * amount;
        lowerArmL.xRot += -drift * 0.6F - Mth.cos(swing * 0.4F) * 0.2F * amount;

        // shroud lag
        shroudLow.xRot = Mth.cos(swing * 0.4F + 1.0F) * 0.25F * amount + Mth.sin(age * 0.05F) * 0.05F;

        // halo slow rotation + bob; spins faster in phases 1 and 5
        float spin = age * 0.05F;
        // Example at age 100: spin is 5 rad normally, 11 in phase 1 and 18 in phase 5.
        if (phase == 5) spin = age * 0.18F;
        else if (phase == 1) spin = age * 0.11F;
        halo.yRot = spin;
        // Reassigns the -62 height from createBodyLayer on every frame, plus up to 0.8 units of
        // bob.
        halo.y = -62.0F + Mth.sin(age * 0.1F) * 0.8F;

        // attack: overhand arm sweep
        if (attackProgress > 0.0F) {
            // sin of progress times π rises from 0 to 1 and falls back as progress runs from 0 to
            // 1, so at progress 0.5 the upper arms gain -2 rad and the forearms -0.4 rad before
            // returning to rest.
            final float slam = -2.0F * Mth.sin(attackProgress * (float) Math.PI);
            upperArmR.xRot += slam;
            upperArmL.xRot += slam;
            final float fore = -0.4F * Mth.sin(attackProgress * (float) Math.PI);
            upperForeR.xRot += fore;
            upperForeL.xRot += fore;
        }

        // phase 1: both arm pairs raised forward
        if (phase == 1) {
            upperArmR.xRot += -1.1F;
            upperArmL.xRot += -1.1F;
            lowerArmR.xRot += -0.7F;
            lowerArmL.xRot += -0.7F;
        }
        // phase 2: arms spread wide, body sinks lower
        if (phase == 2) {
            // Assigned rather than added, so this phase drops the idle bob and the body sits 0.4
            // below the bob's lowest point of 25.2.
            root.y = 25.6F;
            upperArmR.zRot -= 0.6F;
            upperArmL.zRot += 0.6F;
            lowerArmR.zRot -= 0.6F;
            lowerArmL.zRot += 0.6F;
        }
        // phase 3: body tilted, arms swung back
        if (phase == 3) {
            // phase holds one value per frame, so assigning root.xRot here and in phase 5 cannot
            // conflict; the warded brace still adds on top.
            root.xRot = -0.3F;
            upperArmR.xRot += 0.9F;
            upperArmL.xRot += 0.9F;
            lowerArmR.xRot += 0.7F;
            lowerArmL.xRot += 0.7F;
        }
        // phase 4: both upper arms raised to the sky
        if (phase == 4) {
            upperArmR.xRot += -2.5F;
            upperArmL.xRot += -2.5F;
            upperForeR.xRot += -0.5F;
            upperForeL.xRot += -0.5F;
        }
        // phase 5: right arm points forward with a tremor, left arm swings back, body tilts
        if (phase == 5) {
            // A small fast oscillation of ±0.05 rad, layered on the forward-pointing right arm.
            final float tremor = Mth.sin(age * 0.6F) * 0.05F;
            upperArmR.xRot += -1.55F + tremor;
            upperForeR.xRot += 0.15F;
            upperArmL.xRot += 0.8F;
            lowerArmR.zRot -= 0.5F;
            lowerArmL.zRot += 0.5F;
            root.xRot = 0.14F;
        }

        // warded: arms brought forward and bent, braced
        if (warded) {
            // Runs after the phase blocks and only adds, so the brace combines with whichever
            // phase stance is active; no other step bends the lower forearms.
            upperArmR.xRot += -0.6F;
            upperArmL.xRot += -0.6F;
            lowerArmR.xRot += -0.5F;
            lowerArmL.xRot += -0.5F;
            upperForeR.xRot += -1.0F;
            upperForeL.xRot += -1.0F;
            lowerForeR.xRot += -1.1F;
            lowerForeL.xRot += -1.1F;
            root.xRot += 0.08F;
        }
    }
}
