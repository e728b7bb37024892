// Stand-in for Minecraft's ScreenEffectRenderer: the full-screen overlays (fire, water, in-wall), which draw nothing here; it counts the frames it was called for.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;

public class ScreenEffectRenderer {
    private static int drawn;

    public static void renderScreenEffect(Minecraft minecraft, PoseStack poseStack) {
        drawn++;
    }

    /** How many times the overlays were drawn since the last call (the host reads it back). */
    public static int takeDrawn() {
        int n = drawn;
        drawn = 0;
        return n;
    }
}
