package com.mimevel.awakened.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Boundary for translucent VFX: vertex emission and {@code RenderType} lookups go through here.
 *
 * <p>The {@link Sink} is {@code final} with a package-private constructor.
 */
final class VfxDraw {
    @FunctionalInterface
    interface Geometry {
        void build(PoseStack.Pose pose, VertexConsumer vc);
    }

    private VfxDraw() {}

    // Default additive render type: vanilla dragon rays.
    private static RenderType dragonRays() {
        return RenderType.dragonRays();
    }

    /**
     * Render context for one draw: an optional additive render type and the buffer source.
     * Fields are package-visible.
     */
    static final class Sink {
        /** The additive render type to draw with; null falls back to dragon rays. */
        RenderType additiveType;
        /** Buffer source that geometry is emitted into. */
        final MultiBufferSource buffers;
        /**
         * additiveType starts null, so additive draws use dragon rays until it is set.
         */
        Sink(MultiBufferSource buffers) { this.buffers = buffers; }
    }

    /** Emit geometry with the sink's additive render type, or dragon rays when none is set. */
    static void additive(PoseStack pose, Sink sink, Geometry g) {
        // The fallback is chosen on every call, so setting additiveType later still takes effect.
        custom(pose, sink, sink.additiveType != null ? sink.additiveType : dragonRays(), g);
    }

    // Emit geometry with an explicit render type into the sink's buffer source.
    static void custom(PoseStack pose, Sink sink, RenderType type, Geometry g) {
        // Geometry gets the pose on top of the stack at call time, so any push or translate must
        // happen before this call.
        g.build(pose.last(), sink.buffers.getBuffer(type));
    }

    /** Per-layer alpha: {@code baseAlpha} scaled by {@code intensity}. */
    static int ia(float baseAlpha, float intensity) { return (int) (baseAlpha * intensity); }
}
