package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.joml.Vector3f;

public class IceShardRenderState extends EntityRenderState {
    /** Direction of travel — drives the shard's orientation. */
    public final Vector3f velocity = new Vector3f(0, 0, 1);
    /** Packed lightmap value captured at extraction time. */
    public int light;
}
