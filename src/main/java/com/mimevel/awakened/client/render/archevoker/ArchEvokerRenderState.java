package com.mimevel.awakened.client.render.archevoker;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Extraction-time snapshot for the archevoker model. {@link #action} carries
 *  the raw action byte; {@code actionProgress} is the progress through the
 *  current action. */
public class ArchEvokerRenderState extends LivingEntityRenderState {

    public byte action;
    /**
     * Progress only has meaning alongside the action byte it was captured with.
     */
    public float actionProgress;
}
