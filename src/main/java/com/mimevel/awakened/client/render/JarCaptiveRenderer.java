/*
 * Holds no state or behaviour; the private constructor blocks instantiation.
 */
package com.mimevel.awakened.client.render;

public final class JarCaptiveRenderer {
    private JarCaptiveRenderer() {}
}
