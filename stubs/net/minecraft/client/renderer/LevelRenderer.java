// Stand-in for Minecraft's LevelRenderer: draws the world (nothing here) and answers the packed light at a position.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final RenderBuffers renderBuffers;

    public LevelRenderer(Minecraft minecraft, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.renderBuffers = renderBuffers;
    }

    public static int getLightColor(Level level, BlockPos pos) {
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = level.getBrightness(LightLayer.BLOCK, pos);
        return LightTexture.pack(block, sky);
    }
}
