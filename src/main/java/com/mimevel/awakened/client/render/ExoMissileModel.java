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
 * Exosavant missile model: a single part "RightMissile" on a 32x32 texture, pivoted at
 * ({@link #PIVOT_X}, {@link #PIVOT_Y}, {@link #PIVOT_Z}) and turned -90° about X.
 */
public final class ExoMissileModel {
    private ExoMissileModel() {}

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(
                    AwId.of("exo_missile"), "main");

    /** Name of the missile part. */
    public static final String BONE = "RightMissile";

    /** Pivot of the missile part, in model pixels. */
    public static final float PIVOT_X = 0.5f, PIVOT_Y = 24f, PIVOT_Z = 0f;

    public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// A negative CubeDeformation shrinks each box on every side. For example, 2 wide with
		// -0.66 becomes 2 - 1.32 = 0.68 wide. The part rotation of -1.5708 rad is the -90° about
		// X.
		root.addOrReplaceChild(BONE, CubeListBuilder.create().texOffs(10, 5).addBox(-1.324F, -0.449F, -1.351F, 2.0F, 4.0F, 2.0F, new CubeDeformation(-0.66F))
		.texOffs(0, 11).addBox(-1.3375F, 2.1125F, -1.3375F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.75F))
		.texOffs(0, 0).addBox(-1.325F, -0.9998F, -2.0542F, 2.0F, 3.0F, 3.0F, new CubeDeformation(-0.955F))
		.texOffs(0, 6).addBox(-1.65F, -1.0105F, -1.3075F, 3.0F, 3.0F, 2.0F, new CubeDeformation(-0.95F))
		.texOffs(10, 0).addBox(-2.0F, -1.0105F, -1.3075F, 3.0F, 3.0F, 2.0F, new CubeDeformation(-0.951F)), PartPose.offsetAndRotation(0.5F, 24.0F, 0.0F, -1.5708F, 0.0F, 0.0F));
		// The 32x32 size sets the UV scale for the texOffs above and must match the texture file.
		return LayerDefinition.create(mesh, 32, 32);
	}
}
