/*
 * Server-to-client snapshot of every activated passive's state, given as a map from toggle key to
 * boolean. On the wire the map is a VarInt count followed by key and value pairs.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: the activated-passive states, keyed by toggle key.
 */
public record PassiveToggleSyncPayload(Map<String, Boolean> states) implements CustomPacketPayload {

    public static final Type<PassiveToggleSyncPayload> TYPE = new Type<>(AwId.of("passive_toggle_sync"));

    /**
     * Decoding builds a fresh HashMap through HashMap::new and fills it, so the received record
     * holds a mutable map. An empty map encodes as a single zero count, and entries are written in
     * the sender map's iteration order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PassiveToggleSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.BOOL),
                    PassiveToggleSyncPayload::states,
                    PassiveToggleSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
