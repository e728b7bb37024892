/*
 * Defines an empty client-to-server request to re-seed the HUD visor. The unit codec sends no
 * bytes, so only the packet's arrival carries meaning.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: re-seed the exo HUD visor. Carries no data.
 */
public record ExoVisorPayload() implements CustomPacketPayload {

    /**
     * Shared instance that senders reuse and that the codec returns on decode.
     */
    public static final ExoVisorPayload INSTANCE = new ExoVisorPayload();

    public static final Type<ExoVisorPayload> TYPE = new Type<>(AwId.of("exo_visor"));

    /**
     * Encodes nothing; decoding always yields INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExoVisorPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
