package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;

/**
 * Registry of composite VFX drawers, one per {@link VfxEntity.Kind}.
 *
 * <p>To add an effect: write a {@link Drawer} and {@code register} it for its kind.
 */
public final class VfxComposites {
    /**
     * EnumMap holds one drawer per kind, and registering a kind again replaces its drawer. The map
     * is not thread-safe.
     */
    private static final Map<VfxEntity.Kind, Drawer> REGISTRY = new EnumMap<>(VfxEntity.Kind.class);

    private VfxComposites() {}

    /** Draws one VFX instance from its render state at time {@code t}. */
    @FunctionalInterface
    public interface Drawer {
        void draw(PoseStack pose, VfxDraw.Sink sink, VfxRenderState s, float t);
    }

    public static void register(VfxEntity.Kind kind, Drawer drawer) {
        REGISTRY.put(kind, drawer);
    }

    static Drawer get(VfxEntity.Kind kind) {
        // Returns null for a kind with no registered drawer, so callers must handle that.
        return REGISTRY.get(kind);
    }
}
