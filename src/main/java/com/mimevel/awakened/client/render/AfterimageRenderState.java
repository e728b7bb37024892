/*
 * Mutable per-frame snapshot for drawing an afterimage: owner id, facing yaw, lifetime and packed
 * light.
 */
package com.mimevel.awakened.client.render;

import java.util.UUID;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class AfterimageRenderState extends EntityRenderState {
    public UUID playerId = new UUID(0L, 0L);
    public float yawDeg;
    public float lifetime = 14.0f;
    public int light;
}
