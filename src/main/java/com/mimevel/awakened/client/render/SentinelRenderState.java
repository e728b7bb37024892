/*
 * Living-entity snapshot of the sentinel's current action and progress, escalation, absorbedMask
 * and three stance flags.
 */
package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class SentinelRenderState extends LivingEntityRenderState {
    public byte action;
    public float actionProgress;
    /**
     * Defaults to 1 rather than 0 until extraction fills it.
     */
    public byte escalation = 1;
    public int absorbedMask;
    public boolean staggered;
    public boolean shielded;
    public boolean hovering;
}
