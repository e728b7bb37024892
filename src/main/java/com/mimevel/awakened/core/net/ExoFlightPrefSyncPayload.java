/*
 * Carries the flight mode preference from server to client as one boolean. The value true selects
 * jet flight and false selects the other mode, and each packet sends the full current value rather
 * than a change.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: the exo flight mode preference. {@code jet} true selects
 * jet flight.
 */
public record ExoFlightPrefSyncPayload(boolean jet) implements CustomPacketPayload {

    /**
     * The id this payload travels under; both sides must register this same type for the packet to
     * decode.
     */
    public static final Type<ExoFlightPrefSyncPayload> TYPE =
            new Type<>(AwId.of("exo_flight_pref_sync"));

    /**
     * Single-field composite: it writes jet as one boolean byte and passes the decoded value
     * straight to the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExoFlightPrefSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, ExoFlightPrefSyncPayload::jet,
                    ExoFlightPrefSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
