/*
 * Sends a stat id and a point delta from client to server, with a statId equal to RESPEC marking a
 * respec instead of an allocation.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: allocate {@code delta} points into a stat, or a respec (see {@link #RESPEC}). */
public record AllocateStatPayload(int statId, int delta) implements CustomPacketPayload {
	public static final Type<AllocateStatPayload> TYPE = new Type<>(AwId.of("allocate_stat"));
	/** statId sentinel: respec. */
	public static final int RESPEC = -1;
    /**
     * Both fields use fixed four-byte INT, so the sentinel -1 and any negative delta take exactly
     * four bytes each, where a VAR_INT would spread them over five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AllocateStatPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, AllocateStatPayload::statId,
            ByteBufCodecs.INT, AllocateStatPayload::delta,
            AllocateStatPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
