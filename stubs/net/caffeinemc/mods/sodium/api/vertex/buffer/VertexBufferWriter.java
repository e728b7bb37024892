// Stand-in for Sodium's VertexBufferWriter: a vertex consumer that can take raw vertex data from native memory.
package net.caffeinemc.mods.sodium.api.vertex.buffer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.lwjgl.system.MemoryStack;

/**
 * Lets callers get a raw-memory writer from a vertex consumer; of throws where tryOf gives null.
 */
public interface VertexBufferWriter {
    static VertexBufferWriter of(VertexConsumer consumer) {
        VertexBufferWriter writer = tryOf(consumer);
        if (writer == null) {
            throw new IllegalArgumentException("Not a VertexBufferWriter with intrinsics: " + consumer);
        }
        return writer;
    }

    static VertexBufferWriter tryOf(VertexConsumer consumer) {
        return consumer instanceof VertexBufferWriter writer && writer.canUseIntrinsics() ? writer : null;
    }

    void push(MemoryStack stack, long ptr, int count, VertexFormat format);

    default boolean canUseIntrinsics() {
        return true;
    }
}
