/*
 * Living-entity render snapshot adding attack progress, a phase byte and a warded flag.
 */
package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class ArbiterRenderState extends LivingEntityRenderState {
    public float attackProgress;
    public byte phase;
    public boolean warded;
}
