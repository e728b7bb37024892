/*
 * Defines an empty client-to-server packet whose arrival alone is the Boost request. The unit
 * codec writes no bytes and decodes to the shared instance below, so every send and every receive
 * uses that one object.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: fire the wearer's exo suit Boost. Carries no data.
 */
public record ExoBoostPayload() implements CustomPacketPayload {

    /**
     * Reused for every send, and handed back by the codec on decode, so callers need not build new
     * records.
     */
    public static final ExoBoostPayload INSTANCE = new ExoBoostPayload();

    public static final Type<ExoBoostPayload> TYPE = new Type<>(AwId.of("exo_boost"));

    /**
     * Writes nothing on encode and yields INSTANCE on decode, because a packet with no fields has
     * nothing to transfer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExoBoostPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
