/*
 * Sends one UTF-8 string key that names the activated passive to flip. The packet holds no target
 * state, so the receiver toggles whatever state it keeps for that key.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: flip one activated passive between its two states.
 *
 * @param key the passive's toggle key
 */
public record PassiveTogglePayload(String key) implements CustomPacketPayload {

    public static final Type<PassiveTogglePayload> TYPE = new Type<>(AwId.of("passive_toggle"));

    /**
     * STRING_UTF8 writes a VarInt byte-length prefix followed by the key's UTF-8 bytes, so keys of
     * any text length round-trip unchanged within the codec's length limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PassiveTogglePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, PassiveTogglePayload::key,
                    PassiveTogglePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
