/*
 * Living-entity snapshot whose only addition is the pounce attack progress.
 */
package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class StalkerRenderState extends LivingEntityRenderState {
    /** Pounce arc 0..1. */
    public float attackProgress;
}
