/*
 * Defines an empty client-to-server packet in which each arrival counts as one press of the flight
 * key. Nothing is encoded, so repeated presses arrive as repeated identical packets.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: one press of the exo suit flight key. Carries no data.
 */
public record ExoFlightPayload() implements CustomPacketPayload {

    /**
     * Shared instance that senders reuse and that the codec returns on decode.
     */
    public static final ExoFlightPayload INSTANCE = new ExoFlightPayload();

    public static final Type<ExoFlightPayload> TYPE = new Type<>(AwId.of("exo_flight"));

    /**
     * Encodes nothing; decoding always produces INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExoFlightPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
