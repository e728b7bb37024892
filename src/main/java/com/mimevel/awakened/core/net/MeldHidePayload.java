/*
 * Server-to-client packet naming an entity by its network id and saying whether that entity is now
 * hidden. The id is sent as a VarInt and the flag as one byte.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → clients: the MELD gateway toggled a combatant's visibility.
 */
public record MeldHidePayload(int entityId, boolean hidden) implements CustomPacketPayload {

    public static final Type<MeldHidePayload> TYPE = new Type<>(AwId.of("meld_hide"));

    /**
     * Fields go in the order entityId then hidden, and decoding must read them in that same order
     * for the constructor to get matching values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MeldHidePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, MeldHidePayload::entityId,
                    ByteBufCodecs.BOOL, MeldHidePayload::hidden,
                    MeldHidePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
