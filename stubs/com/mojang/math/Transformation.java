// Stand-in for Minecraft's Transformation: a display's transform, of which the scale is kept.
package com.mojang.math;

import javax.annotation.Nullable;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Transformation {
    private final Vector3f scale;

    public Transformation(@Nullable Vector3f translation, @Nullable Quaternionf leftRotation, @Nullable Vector3f scale,
                          @Nullable Quaternionf rightRotation) {
        // Translation and both rotations are discarded; Minecraft's Transformation keeps them.
        this.scale = scale != null ? new Vector3f(scale) : new Vector3f(1.0F, 1.0F, 1.0F);
    }

    public static Transformation identity() {
        return new Transformation(null, null, null, null);
    }

    public Vector3f getScale() { return new Vector3f(scale); }
}
