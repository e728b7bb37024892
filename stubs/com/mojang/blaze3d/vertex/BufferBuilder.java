// Stand-in for Minecraft's BufferBuilder: a vertex sink that counts the vertices written to it and draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    public VertexFormat.Mode mode() { return mode; }
    public VertexFormat format() { return format; }
    public int vertexCount() { return vertices; }

    @Override public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }
    /**
     * Colour, UV, light, overlay and normal values are dropped here, while Minecraft writes them
     * into the vertex buffer.
     */
    @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
    @Override public VertexConsumer setUv(float u, float v) { return this; }
    @Override public VertexConsumer setUv1(int u, int v) { return this; }
    @Override public VertexConsumer setUv2(int u, int v) { return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
