package com.mimevel.awakened.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * The mod's own render types for VFX geometry. All take position + colour triangles, the same
 * geometry the additive dragon-rays pass takes, and draw both faces:
 * <ul>
 *   <li>{@link #ADDITIVE_NO_DEPTH}: additive glow with no depth test, so it shows through world
 *   geometry.</li>
 *   <li>{@link #DARK_TRIANGLES}: alpha-blended (darkening) fill, depth-tested but not writing depth,
 *   so later translucent passes still show through it.</li>
 *   <li>{@link #DARK_TRIANGLES_DEPTH}: the same fill that also writes depth, so it hides what is
 *   drawn behind it afterwards.</li>
 * </ul>
 * Extends {@link RenderType} only to reach the protected state shards; it is never instantiated.
 */
public final class ModRenderTypes extends RenderType {

    public static final RenderType ADDITIVE_NO_DEPTH = RenderType.create("awakened_additive_no_depth",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLES, 1536, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(NO_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    public static final RenderType DARK_TRIANGLES = RenderType.create("awakened_dark_triangles",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLES, 1536, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    public static final RenderType DARK_TRIANGLES_DEPTH = RenderType.create("awakened_dark_triangles_depth",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLES, 1536, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .createCompositeState(false));

    private ModRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                           boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }
}
