/*
 * Defines an empty client-to-server packet that asks for the fall failsafe to be toggled. It sends
 * no on or off value, so the receiver must flip whatever failsafe state it keeps.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: the fall failsafe toggle. Carries no data.
 */
public record ExoFailsafePayload() implements CustomPacketPayload {

    /**
     * Single shared instance, reused for sending and returned by the codec on decode.
     */
    public static final ExoFailsafePayload INSTANCE = new ExoFailsafePayload();

    public static final Type<ExoFailsafePayload> TYPE = new Type<>(AwId.of("exo_failsafe"));

    /**
     * Writes no bytes, because the type id already says everything this packet means.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExoFailsafePayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
