// Stand-in for Minecraft's VertexFormatElement: one named vertex attribute and its byte size.
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
    public static final VertexFormatElement POSITION = new VertexFormatElement(0, "Position", 12);
    public static final VertexFormatElement COLOR = new VertexFormatElement(1, "Color", 4);
    public static final VertexFormatElement UV0 = new VertexFormatElement(2, "UV0", 8);
    public static final VertexFormatElement UV1 = new VertexFormatElement(3, "UV1", 4);
    public static final VertexFormatElement UV2 = new VertexFormatElement(4, "UV2", 4);
    public static final VertexFormatElement NORMAL = new VertexFormatElement(5, "Normal", 3);

    private final int id;
    private final String name;
    private final int byteSize;

    public VertexFormatElement(int id, String name, int byteSize) {
        this.id = id;
        this.name = name;
        this.byteSize = byteSize;
    }

    public int id() {
        return id;
    }

    public int byteSize() {
        return byteSize;
    }

    @Override
    public String toString() {
        return name;
    }
}
