/*
 * Server-to-client packet that pairs an entity's numeric network id with its current rage level.
 * The id is written as a VarInt and the rage as a fixed four-byte float.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → tracking clients: an enemy's live rage level.
 *
 * @param entityId the raging enemy
 * @param rage     the rage level
 */
public record GammaRagePayload(int entityId, float rage) implements CustomPacketPayload {

    public static final Type<GammaRagePayload> TYPE = new Type<>(AwId.of("gamma_rage"));

    /**
     * VarInt sizing shrinks small ids: id 100 takes one byte and id 300 takes two, while rage
     * always costs four bytes. The field order, entityId then rage, must match on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GammaRagePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, GammaRagePayload::entityId,
                    ByteBufCodecs.FLOAT, GammaRagePayload::rage,
                    GammaRagePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
