package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class SuppressorRenderState extends LivingEntityRenderState {
    /**
     * Head yaw and pitch are captured with the other fields at extraction.
     */
    public float netHeadYaw;
    public float headPitch;
    public float attackProgress;
    // Lateral movement input captured at extract time.
    public float sidewaysSpeed;
}
