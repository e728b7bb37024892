// Stand-in for Minecraft's BlockParticleOption: a block-textured particle (its type and the block state).
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements net.minecraft.core.particles.ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    /** Written as the block's registry name (the block's default state comes back). */
    public static MapCodec<BlockParticleOption> codec(ParticleType<BlockParticleOption> type) {
        // Minecraft's codec writes the full block state, properties included, whereas this one
        // keeps only the block, so any state properties are lost on a round trip.
        return BuiltInRegistries.BLOCK.byNameCodec()
                .xmap(b -> new BlockParticleOption(type, b.defaultBlockState()), o -> o.state.getBlock())
                .fieldOf("block_state");
    }
    public static StreamCodec<? super RegistryFriendlyByteBuf, BlockParticleOption> streamCodec(ParticleType<BlockParticleOption> type) {
        // The network form also sends only the block's numeric id, so the receiver gets the
        // default state; Minecraft's stream codec sends the whole block state.
        return ByteBufCodecs.VAR_INT.map(
                id -> new BlockParticleOption(type, BuiltInRegistries.BLOCK.byId(id).defaultBlockState()),
                o -> BuiltInRegistries.BLOCK.getId(o.state.getBlock()));
    }

    @Override public ParticleType<BlockParticleOption> getType() { return type; }
    public BlockState getState() { return state; }
}
