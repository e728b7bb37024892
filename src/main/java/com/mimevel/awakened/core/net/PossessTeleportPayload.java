/*
 * Identifies the target host to the server only by its numeric entity id, encoded as one var-int.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client -> server request to teleport to the possessable host with the given {@code entityId}.
 */
public record PossessTeleportPayload(int entityId) implements CustomPacketPayload {

    public static final Type<PossessTeleportPayload> TYPE = new Type<>(AwId.of("possess_teleport"));

    /**
     * As a var-int, ids 0 to 127 take one byte and 300 takes two, while a negative id would take
     * five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PossessTeleportPayload> STREAM_CODEC = StreamCodec
            .composite(
                    ByteBufCodecs.VAR_INT, PossessTeleportPayload::entityId,
                    PossessTeleportPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
