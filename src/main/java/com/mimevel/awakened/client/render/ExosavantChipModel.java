/*
 * Defines the chip's mesh as a single root part made of five overlapping boxes and returns it as a
 * layer definition; LAYER names the model layer this definition belongs to.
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
 * Modelo del chip {@code exosavant_chip}.
 */
public final class ExosavantChipModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(AwId.of("exosavant_chip"), "main");
    /** Nombre de la parte raíz del modelo. */
    public static final String CHIP = "Chip";

    /**
     * Private so the class is never instantiated; all of its members are static.
     */
    private ExosavantChipModel() {
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition partDefinition = meshDefinition.getRoot();

        // Negative deformation shrinks each box on every side, so the first 6×5×3 box renders as
        // 4.5×3.5×1.5. The 0.01 difference between 0.75 and 0.76 keeps the faces of overlapping
        // boxes out of a shared plane.
        partDefinition.addOrReplaceChild(CHIP,
                CubeListBuilder.create()
                        .texOffs(0, 6).addBox(-3.0F, 1.0F, -2.25F, 6.0F, 5.0F, 3.0F, new CubeDeformation(-0.75F))
                        .texOffs(14, 14).addBox(-2.0F, 4.0F, -2.25F, 4.0F, 3.0F, 3.0F, new CubeDeformation(-0.76F))
                        .texOffs(0, 14).addBox(-2.0F, 1.0F, -2.5F, 4.0F, 5.0F, 3.0F, new CubeDeformation(-0.76F))
                        .texOffs(18, 6).addBox(-2.0F, 0.0F, -2.25F, 4.0F, 3.0F, 3.0F, new CubeDeformation(-0.76F))
                        .texOffs(0, 0).addBox(-4.0F, 2.0F, -2.25F, 8.0F, 3.0F, 3.0F, new CubeDeformation(-0.76F)),
                PartPose.offset(0.0F, 0.0F, -1.0F));
        // Every texOffs region above has to fit inside this 32×32 texture.
        return LayerDefinition.create(meshDefinition, 32, 32);
    }
}
