/*
 * Asks the server to skip the catalyst spin with an empty message whose only content is its type
 * id.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client -> server request to skip the catalyst spin.
 */
public record SkipCatalystSpinPayload() implements CustomPacketPayload {

    public static final Type<SkipCatalystSpinPayload> TYPE = new Type<>(AwId.of("skip_catalyst_spin"));
    /**
     * The unit codec below writes no bytes and hands back this same instance on every decode.
     */
    public static final SkipCatalystSpinPayload INSTANCE = new SkipCatalystSpinPayload();

    public static final StreamCodec<RegistryFriendlyByteBuf, SkipCatalystSpinPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
