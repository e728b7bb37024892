/*
 * Snapshot of a shadow shape for drawing: shape kind, radius, height, color, opacity and age.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.shadow.ShadowShapeEntity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class ShadowShapeRenderState extends EntityRenderState {
    public ShadowShapeEntity.Shape shape = ShadowShapeEntity.Shape.SPHERE;
    public float radius = 1.0f;
    /**
     * A 24-bit RGB value with no alpha byte; opacity is held separately in alpha.
     */
    public int color = 0x8A4FFF;
    /**
     * Separate integer opacity defaulting to 150; nothing here clamps it.
     */
    public int alpha = 150;
    public float height = 0f;
    /** Drives the manifestation/dissipation ease. */
    public float age = 0f;
}
