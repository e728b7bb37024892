/*
 * Holds one entity id written as a single var-int; its layout is the same as the other single-id
 * payloads, so the TYPE registered under its own id is what separates it from them.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record StartPossessPayload(int entityId) implements CustomPacketPayload {
    public static final Type<StartPossessPayload> TYPE = new Type<>(AwId.of("start_possess"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StartPossessPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, StartPossessPayload::entityId, StartPossessPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
