package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class SunOrbRenderState extends EntityRenderState {
    /** Corona size in blocks. */
    public float radius = 4f;
    /** Total display lifetime in ticks. */
    public int lifetime = 600;
}
