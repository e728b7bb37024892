/*
 * Defines an empty client-to-server request to toggle the flight mode preference. Because no
 * target mode is sent, the receiver flips its stored preference, and the chosen mode can then be
 * reported back through ExoFlightPrefSyncPayload.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: toggle the exo flight mode preference. Carries no data.
 */
public record ExoFlightPrefPayload() implements CustomPacketPayload {

    /**
     * Single shared instance, reused for sending and handed back on decode.
     */
    public static final ExoFlightPrefPayload INSTANCE = new ExoFlightPrefPayload();

    public static final Type<ExoFlightPrefPayload> TYPE = new Type<>(AwId.of("exo_flight_pref"));

    /**
     * Writes no bytes; the packet's type id is the whole message.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExoFlightPrefPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
