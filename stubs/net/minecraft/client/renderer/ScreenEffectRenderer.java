// Stand-in for Minecraft's ScreenEffectRenderer: the full-screen overlays (fire, water, in-wall), which draw nothing here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;

public class ScreenEffectRenderer {
    public static void renderScreenEffect(Minecraft minecraft, PoseStack poseStack) {
    }
}
