package com.mimevel.awakened.client.render.archevoker;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Render state for the vexplode minion; no extra fields beyond {@link LivingEntityRenderState}.
 */
public class VexplodeRenderState extends LivingEntityRenderState {
}
