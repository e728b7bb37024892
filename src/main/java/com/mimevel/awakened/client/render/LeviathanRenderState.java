/*
 * Living-entity snapshot carrying attack and phase progress, phase and escalation bytes, and
 * separate right and left cannon bytes.
 */
package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class LeviathanRenderState extends LivingEntityRenderState {
    public float attackProgress;
    public byte phase;
    public byte escalation;
    public float phaseProgress;
    public byte cannonR;
    public byte cannonL;
}
