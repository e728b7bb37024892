package com.mimevel.awakened.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class StoneConstructRenderState extends EntityRenderState {
    /**
     * Stone is drawn until extraction supplies a different block state for the construct.
     */
    public BlockState blockState = Blocks.STONE.defaultBlockState();
    public float width = 1f;
    public float height = 1f;
    /** Total lifetime in ticks. */
    public int lifetime = 20;
    /** Yaw of the direction the construct was cast toward. */
    public float yawDeg;
    public int light;
}
