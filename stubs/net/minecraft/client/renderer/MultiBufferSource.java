// Stand-in for Minecraft's MultiBufferSource: hands out one vertex buffer per render type; the buffers draw nothing.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    public static class BufferSource implements net.minecraft.client.renderer.MultiBufferSource {
        private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return startedBuilders.computeIfAbsent(renderType, type -> new BufferBuilder(type.mode(), type.format()));
        }

        /** Ends (and so "draws") every started buffer. */
        public void endBatch() {
            startedBuilders.clear();
        }

        public void endBatch(RenderType renderType) {
            startedBuilders.remove(renderType);
        }
    }
}
