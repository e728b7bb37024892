/*
 * Empty client-to-server packet in which each arrival is one press of the seismic-sense toggle. It
 * carries no on or off value, so the receiver flips the wearer's current state.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: each press flips the wearer's seismic-sense toggle.
 */
public record GeoSeismicTogglePayload() implements CustomPacketPayload {

    /**
     * Shared instance that senders reuse for every press and that the codec returns on decode.
     */
    public static final GeoSeismicTogglePayload INSTANCE = new GeoSeismicTogglePayload();

    public static final Type<GeoSeismicTogglePayload> TYPE = new Type<>(AwId.of("geo_seismic_toggle"));

    /**
     * Writes no bytes, because a press needs no data beyond the type id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GeoSeismicTogglePayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
