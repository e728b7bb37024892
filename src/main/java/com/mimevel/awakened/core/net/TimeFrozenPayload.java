/*
 * Defines a one-field network payload for the frozen flag, with a fixed TYPE id and a codec that
 * round-trips that single boolean.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Carries whether a player is currently time-frozen. */
public record TimeFrozenPayload(boolean frozen) implements CustomPacketPayload {
    public static final Type<TimeFrozenPayload> TYPE = new Type<>(AwId.of("time_frozen"));

    /**
     * Composite of one field: the frozen accessor supplies the bool when encoding, and the decoded
     * bool goes straight into the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TimeFrozenPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, TimeFrozenPayload::frozen,
            TimeFrozenPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
