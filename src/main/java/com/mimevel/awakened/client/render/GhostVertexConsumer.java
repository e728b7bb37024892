package com.mimevel.awakened.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Wraps a vertex consumer and multiplies every vertex colour by a tint and an alpha before passing
 * it on, so a block model can be drawn as a tinted, fading ghost. Everything else goes straight to
 * the wrapped consumer. Each channel is clamped to 0..255 after scaling.
 */
class GhostVertexConsumer implements VertexConsumer {
    protected final VertexConsumer inner;
    protected final float alpha;
    protected final float red;
    protected final float green;
    protected final float blue;

    GhostVertexConsumer(VertexConsumer inner, float alpha, float red, float green, float blue) {
        this.inner = inner;
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        inner.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        inner.setColor(channel(r * red), channel(g * green), channel(b * blue), channel(a * alpha));
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        inner.setUv(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        inner.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        inner.setUv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        inner.setNormal(x, y, z);
        return this;
    }

    private static int channel(float value) {
        int v = (int) value;
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
