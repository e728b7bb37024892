/*
 * Tints vertices on their way to an inner consumer by multiplying each channel of the vertex
 * colour by the alpha, red, green and blue factors kept in GhostVertexConsumer. It also covers
 * Sodium's bulk path, where whole batches of vertices arrive as raw memory. push rewrites the
 * colour attribute of each vertex in place and then forwards the batch to the inner writer.
 */
package com.mimevel.awakened.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import net.caffeinemc.mods.sodium.api.util.ColorABGR;
import net.caffeinemc.mods.sodium.api.vertex.attributes.common.ColorAttribute;
import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter;

import org.lwjgl.system.MemoryStack;

final class SodiumGhostVertexConsumer extends GhostVertexConsumer implements VertexBufferWriter {
	private final boolean canUseIntrinsics;

	SodiumGhostVertexConsumer(VertexConsumer inner, float alpha, float red, float green, float blue) {
		super(inner, alpha, red, green, blue);
		// Intrinsics are reported only when the inner consumer itself accepts Sodium bulk writes,
		// because push forwards to it.
		this.canUseIntrinsics = VertexBufferWriter.tryOf(inner) != null;
	}

	@Override
	public boolean canUseIntrinsics() {
		return this.canUseIntrinsics;
	}

	@Override
	public void push(MemoryStack stack, long ptr, int count, VertexFormat format) {
		int colorOffset = format.getOffset(VertexFormatElement.COLOR);

		// Formats without a colour element pass through untouched.
		if (colorOffset >= 0) {
			long stride = format.getVertexSize();

			for (int i = 0; i < count; i++) {
				// Vertex i starts i strides past ptr, where stride is the vertex size in bytes,
				// and its colour sits at colorOffset.
				long colorPtr = ptr + i * stride + colorOffset;
				int color = ColorAttribute.get(colorPtr);
				ColorAttribute.set(colorPtr, this.scale(color));
			}
		}

		VertexBufferWriter.of(this.inner).push(stack, ptr, count, format);
	}

	private int scale(int abgr) {
		int red = clamp((int) (ColorABGR.unpackRed(abgr) * this.red));
		int green = clamp((int) (ColorABGR.unpackGreen(abgr) * this.green));
		int blue = clamp((int) (ColorABGR.unpackBlue(abgr) * this.blue));
		int alpha = clamp((int) (ColorABGR.unpackAlpha(abgr) * this.alpha));

		// Repacks in ABGR order; clamping stops factors above 1 from spilling into the next
		// channel, so 200 × 1.5 gives 255.
		return alpha << 24 | blue << 16 | green << 8 | red;
	}

	private static int clamp(int channel) {
		return channel < 0 ? 0 : channel > 255 ? 255 : channel;
	}
}
