/*
 * Snapshot of a floating rock drawn as a block, with its scale, spin angle and packed light.
 */
package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class HoverRockRenderState extends EntityRenderState {
    /**
     * Stays stone unless extraction assigns another block.
     */
    public BlockState blockState = Blocks.STONE.defaultBlockState();
    public float size = 1f;
    public float spin;
    public int light;
}
