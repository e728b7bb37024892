package com.mimevel.awakened.client.render.duelist;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Extraction-time snapshot of the fight state for the model.
 */
public class VarkosRenderState extends LivingEntityRenderState {

    /** Current move byte. */
    public byte action;
    /** Progress through the current {@link #action}. */
    public float actionProgress;
    /** Current windup ticks. */
    public int moveWindup;
    /** Current post-move recovery ticks. */
    public int moveRecover;
    /** Held weapon index. */
    public byte weapon;
    /** Escalation state. */
    public byte escalation;
}
