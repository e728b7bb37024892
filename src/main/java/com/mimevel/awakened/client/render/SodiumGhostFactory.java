/*
 * Builds the Sodium-aware ghost vertex consumer, which wraps an inner consumer with alpha and RGB
 * multipliers.
 */
package com.mimevel.awakened.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

final class SodiumGhostFactory {
	private SodiumGhostFactory() {
	}

	static GhostVertexConsumer create(VertexConsumer inner, float alpha, float red, float green, float blue) {
		return new SodiumGhostVertexConsumer(inner, alpha, red, green, blue);
	}
}
