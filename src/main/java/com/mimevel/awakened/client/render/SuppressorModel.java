package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.entity.SuppressorEntity;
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
 * The Suppressor: a hovering machine with a core housing and eye lens, a gyroscopic ring, and three prongs
 * hanging from an emitter pivot. 64x64 texture.
 */
public class SuppressorModel extends HierarchicalModel<SuppressorEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(AwId.of("suppressor"), "main");
    /**
     * Model part rotations are in radians, so degree values are multiplied by this before being
     * assigned.
     */
    private static final float DEG = ((float) Math.PI) / 180.0f;
    /** Baseline hover offset of the root part. */
    private static final float ROOT_Y = 14.0f;

    private final ModelPart root;
    private final ModelPart core;
    private final ModelPart eyeLens;
    private final ModelPart ring;
    private final ModelPart emitter;
    private final ModelPart prong0;
    private final ModelPart prong1;
    private final ModelPart prong2;

    /**
     * The child names looked up here must match those added in createBodyLayer, and the prongs
     * hang under emitter, not root.
     */
    public SuppressorModel(ModelPart root) {
        this.root = root;
        this.core = root.getChild("core");
        this.eyeLens = core.getChild("eye_lens");
        this.ring = root.getChild("ring");
        this.emitter = root.getChild("emitter");
        this.prong0 = emitter.getChild("prong0");
        this.prong1 = emitter.getChild("prong1");
        this.prong2 = emitter.getChild("prong2");
    }

    @Override
    public ModelPart root() {
        return root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Main housing: two stacked tiers.
        PartDefinition core = root.addOrReplaceChild("core",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4f, -4f, -4f, 8f, 4f, 8f) // upper tier
                        .texOffs(0, 16).addBox(-4f, 0f, -4f, 8f, 4f, 8f),  // lower tier
                PartPose.offset(0f, -2f, 0f));

        // Eye lens on the core's front.
        core.addOrReplaceChild("eye_lens", CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-3f, -3f, -4.5f, 6f, 6f, 1f),
                PartPose.offset(0f, 0f, 0f));

        // Gyroscopic ring: three flat slabs around the core's girth.
        root.addOrReplaceChild("ring", CubeListBuilder.create()
                        .texOffs(28, 0).addBox(-5f, -0.5f, 5f, 10f, 1f, 2f)  // front
                        .texOffs(28, 4).addBox(5f, -0.5f, -5f, 2f, 1f, 10f)  // right
                        .texOffs(28, 8).addBox(-7f, -0.5f, -5f, 2f, 1f, 10f), // left
                PartPose.offset(0f, 0f, 0f));

        // Empty emitter pivot that holds the prongs.
        PartDefinition emitter = root.addOrReplaceChild("emitter", CubeListBuilder.create(),
                PartPose.offset(0f, 6f, 0f));

        // Three prongs spaced 120 degrees apart.
        addProng(emitter, "prong0", 0.0f);
        addProng(emitter, "prong1", 120.0f);
        addProng(emitter, "prong2", 240.0f);

        // Texture size must match the texOffs used above and the 64x64 texture file.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Prong tilted 25 degrees outward, rotated yawDeg around Y. */
    private static void addProng(PartDefinition emitter, String name, float yawDeg) {
        // Converts to radians, e.g. 120 degrees is about 2.094 rad.
        float yaw = yawDeg * DEG;
        emitter.addOrReplaceChild(name, CubeListBuilder.create()
                        .texOffs(44, 0).addBox(-1f, 0f, -1f, 2f, 5f, 2f),
                PartPose.offsetAndRotation(0f, 0f, -2.0f, 25.0f * DEG, yaw, 0f));
    }

    @Override
    public void setupAnim(SuppressorEntity e, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        float age = ageInTicks;
        // ageInTicks carries the partial tick in its fraction, so frac(age) serves as the partial
        // tick for interpolation.
        float reach = e.getAttackProgress(Mth.frac(age));

        // Bobs 1.2 units around ROOT_Y, so y stays between 12.8 and 15.2, with a period of about
        // 35 ticks (2π / 0.18).
        root.y = ROOT_Y + Mth.cos(age * 0.18f) * 1.2f;
        // Tilt is capped at ±0.3 rad (about 17 degrees) however fast the entity moves sideways.
        root.zRot = Mth.clamp(e.getSidewaysSpeed(Mth.frac(age)), -0.3f, 0.3f);

        // Head yaw and pitch arrive in degrees and are applied to the core only, so the lens turns
        // with it.
        core.yRot = netHeadYaw * DEG;
        core.xRot = headPitch * DEG;

        // Ring spins slowly and turns further as the attack progresses.
        ring.yRot = age * 0.12f + reach * 6.0f;

        // Attack charge: prongs pull back and the emitter lifts as the attack builds.
        float converge = reach * 1.5f;
        // This replaces the -2 z offset baked in addProng, so a prong sits at z = -reach * 1.5: 0
        // at rest and -1.5 at full reach.
        prong0.z = -converge;
        prong1.z = -converge;
        prong2.z = -converge;
        // At rest this equals the baked emitter offset of 6, and it rises to 5 at reach 1.
        emitter.y = 6.0f - reach * 1.0f;
    }
}
