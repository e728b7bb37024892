package com.mimevel.awakened.client.render.archevoker;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Render state for the evogator; no extra fields beyond {@link LivingEntityRenderState}.
 */
public class EvogatorRenderState extends LivingEntityRenderState {
}
