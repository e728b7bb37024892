/*
 * Living-entity snapshot of the mech's current action byte, its progress, and an assembling flag.
 */
package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class StoneMechRenderState extends LivingEntityRenderState {
    public byte action;
    public float actionProgress;
    /** Mirrored from entity data. */
    public boolean assembling;
}
