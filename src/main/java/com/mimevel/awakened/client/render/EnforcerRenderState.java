/*
 * Reuses the overseer snapshot unchanged, so it shares that class's attackProgress and phase
 * fields.
 */
package com.mimevel.awakened.client.render;

public class EnforcerRenderState extends OverseerRenderState {
}
