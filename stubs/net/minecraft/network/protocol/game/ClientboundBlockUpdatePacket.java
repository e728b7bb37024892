// Stand-in for Minecraft's ClientboundBlockUpdatePacket: one block of a level changed; the client's level takes the new state.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundBlockUpdatePacket implements net.minecraft.network.protocol.Packet<Object> {
    private final BlockPos pos;
    private final BlockState blockState;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) {
        this.pos = pos.immutable();
        this.blockState = blockState;
    }

    public BlockPos getPos() { return pos; }
    public BlockState getBlockState() { return blockState; }
}
