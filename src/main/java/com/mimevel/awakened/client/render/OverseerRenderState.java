/*
 * Living-entity snapshot with attack progress and a phase byte; the enforcer state extends it
 * unchanged.
 */
package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class OverseerRenderState extends LivingEntityRenderState {
    public float attackProgress;
    public byte phase;
}
