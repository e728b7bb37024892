// Stand-in for Minecraft's VertexFormat: an ordered list of elements with their byte offsets.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final int[] offsets;
    private final int vertexSize;

    /**
     * The names given to the builder are dropped here, so unlike Minecraft's VertexFormat this one
     * cannot report its attribute names.
     */
    private VertexFormat(List<VertexFormatElement> elements, List<String> names) {
        this.elements = List.copyOf(elements);
        this.offsets = new int[elements.size()];
        int offset = 0;
        for (int i = 0; i < elements.size(); i++) {
            offsets[i] = offset;
            offset += elements.get(i).byteSize();
        }
        this.vertexSize = offset;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public boolean contains(VertexFormatElement element) {
        return elements.contains(element);
    }

    /** Byte offset of the element within a vertex, or -1 when the format lacks it. */
    public int getOffset(VertexFormatElement element) {
        int i = elements.indexOf(element);
        return i < 0 ? -1 : offsets[i];
    }

    public static class Builder {
        private final List<VertexFormatElement> elements = new ArrayList<>();
        private final List<String> names = new ArrayList<>();

        public Builder add(String name, VertexFormatElement element) {
            names.add(name);
            elements.add(element);
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(elements, names);
        }
    }

    public enum Mode {
        LINES(2),
        LINE_STRIP(2),
        DEBUG_LINES(2),
        DEBUG_LINE_STRIP(2),
        TRIANGLES(3),
        TRIANGLE_STRIP(3),
        TRIANGLE_FAN(3),
        QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
