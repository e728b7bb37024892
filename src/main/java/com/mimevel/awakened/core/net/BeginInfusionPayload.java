/*
 * Carries a client request to start an infusion, holding only the block position of the targeted
 * Infusion Tank. The codec encodes that position, and the registered handler passes it to
 * InfusionTankBlock.begin.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: begin an infusion at the given Infusion Tank position. */
public record BeginInfusionPayload(BlockPos pos) implements CustomPacketPayload {

    /**
     * The id is built from "begin_infusion" and must match on client and server.
     */
    public static final Type<BeginInfusionPayload> TYPE =
            new Type<>(AwId.of("begin_infusion"));

    /**
     * A single-field composite that encodes the position with BlockPos.STREAM_CODEC and decodes it
     * back through the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BeginInfusionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, BeginInfusionPayload::pos,
                    BeginInfusionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
