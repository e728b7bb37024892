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
 * The web-gauntlet cuff: one ring around the wrist, laid out in an arm's frame (shoulder pivot,
 * y down the arm). The same part is drawn on both arms. 32x16 texture.
 */
public final class GauntletModel {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(AwId.of("web_gauntlets"), "main");

    private GauntletModel() {
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // A 4x3x4 ring near the end of the 12-long arm (y 6..9), centred on the arm's axis and
        // grown slightly so it sits outside the sleeve.
        root.addOrReplaceChild("cuff",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, 6.0F, -2.0F, 4.0F, 3.0F, 4.0F,
                        new CubeDeformation(0.4F)),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 16);
    }
}
