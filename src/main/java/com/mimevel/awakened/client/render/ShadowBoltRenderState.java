package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class ShadowBoltRenderState extends EntityRenderState {
    /** Draws a crescent instead of the orb. */
    public boolean crescent;
    public float size = 0.4f;
    /** Travel direction. */
    public float yaw;
    /**
     * Pitch completes the travel direction that yaw starts.
     */
    public float pitch;
}
