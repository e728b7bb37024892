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
 * The relic belt: a band around the player's waist and three gem pips on its front. Laid out in the
 * player body's frame (body pivot at the neck, y down), so it is drawn after the body transform.
 * 32x16 texture.
 */
public final class BeltModel {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(AwId.of("relic_belt"), "main");

    /** Number of gem pips on the band. */
    private static final int GEMS = 3;

    private BeltModel() {
    }

    /** Name of the i-th gem part. */
    public static String gem(int i) {
        return "gem" + i;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The band wraps the 8x4 torso at waist height (y 9..11), just outside the skin's jacket
        // layer.
        root.addOrReplaceChild("band",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, 9.0F, -2.0F, 8.0F, 2.0F, 4.0F,
                        new CubeDeformation(0.5F)),
                PartPose.ZERO);

        // Gems sit on the band's front face, 2 px apart, centred.
        for (int i = 0; i < GEMS; i++) {
            float x = -2.5F + i * 2.0F;
            root.addOrReplaceChild(gem(i),
                    CubeListBuilder.create().texOffs(i * 4, 8).addBox(x, 9.5F, -2.75F, 1.0F, 1.0F, 1.0F),
                    PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, 32, 16);
    }
}
