/*
 * Defines an empty client-to-server packet in which each arrival counts as one deploy press. The
 * unit codec writes no bytes, so the packet's type id alone tells the receiver what happened.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: one exo deploy press. Carries no data.
 */
public record ExoDeployPayload() implements CustomPacketPayload {

    /**
     * Shared instance that the codec returns on decode and that senders reuse for every press.
     */
    public static final ExoDeployPayload INSTANCE = new ExoDeployPayload();

    public static final Type<ExoDeployPayload> TYPE = new Type<>(AwId.of("exo_deploy"));

    /**
     * Encodes nothing; decoding always returns INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExoDeployPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
