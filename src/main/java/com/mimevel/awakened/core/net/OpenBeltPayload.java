/*
 * Empty client-to-server packet that signals a keybind request to open the wearer's belt. Nothing
 * is encoded, so the packet's type id is the whole message.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: the keybind intent to open the wearer's belt.
 */
public record OpenBeltPayload() implements CustomPacketPayload {

    /**
     * Single shared instance, reused for sending and returned on decode.
     */
    public static final OpenBeltPayload INSTANCE = new OpenBeltPayload();

    public static final Type<OpenBeltPayload> TYPE = new Type<>(AwId.of("open_belt"));

    /**
     * Encodes nothing; decoding always yields INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenBeltPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
