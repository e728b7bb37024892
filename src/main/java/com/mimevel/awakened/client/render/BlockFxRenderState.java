package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockFxRenderState extends EntityRenderState {
    /**
     * The ice block is drawn unless extraction sets another block state.
     */
    public BlockState blockState = Blocks.ICE.defaultBlockState();
    /**
     * All three axes start at 1, so unset dimensions leave the shape unscaled.
     */
    public float sx = 1f;
    public float sy = 1f;
    public float sz = 1f;
    /** Total display lifetime in ticks. */
    public int lifetime = 20;
    public float yawDeg;
    public int light;
    /** Alpha multiplier. */
    public float alpha = 1f;
    /** RGB tint packed 0xRRGGBB; default white = no tint. */
    public int tint = 0xFFFFFF;
}
