/*
 * Defines a one-field network payload for the active flag, with a fixed TYPE id and a codec that
 * round-trips that single boolean.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Turns the time-stop effect on or off. */
public record TimeStopFxPayload(boolean active) implements CustomPacketPayload {
    public static final Type<TimeStopFxPayload> TYPE = new Type<>(AwId.of("time_stop_fx"));

    /**
     * Composite of one field: the active accessor supplies the bool when encoding, and the decoded
     * bool goes straight into the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TimeStopFxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, TimeStopFxPayload::active,
            TimeStopFxPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
