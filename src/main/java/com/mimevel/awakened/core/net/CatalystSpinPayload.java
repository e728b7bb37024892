/*
 * Carries the server's instruction for the client to play the catalyst spin. It holds the
 * resulting power id, a seed for the spin, and the pool of power ids shown during the spin.
 * SPIN_TICKS gives the spin length; at the standard 20 ticks per second, 92 ticks is 4.6 seconds.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → client: play the catalyst spin — final power, spin seed and the pool of power ids. */
public record CatalystSpinPayload(String powerId, long seed, List<String> poolIds)
        implements CustomPacketPayload {

    /**
     * Registered in AwakenedNetworking as a server-to-client type, paired with STREAM_CODEC.
     */
    public static final Type<CatalystSpinPayload> TYPE =
            new Type<>(AwId.of("catalyst_spin"));

    /** Length of the spin in ticks. */
    public static final int SPIN_TICKS = 92;

    /**
     * Fields are written and read in the listed order: powerId, then seed, then poolIds. The seed
     * uses variable-length long encoding. The pool is written as a count followed by each UTF-8
     * string, so an empty pool costs only the count. Reordering the fields breaks compatibility
     * with peers still on the old order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CatalystSpinPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, CatalystSpinPayload::powerId,
                    ByteBufCodecs.VAR_LONG, CatalystSpinPayload::seed,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()),
                    CatalystSpinPayload::poolIds,
                    CatalystSpinPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
