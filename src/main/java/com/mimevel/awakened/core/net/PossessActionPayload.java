/*
 * Carries a single possession action code from client to server, written on the wire as one
 * var-int.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client -> server possession actions:
 *  {@link #ATTACK} a strike; {@link #EXIT} exit; {@link #CYCLE} cycle host.
 */
public record PossessActionPayload(int action) implements CustomPacketPayload {

    /**
     * The codec does not limit action to these three values, so any int decodes; 0, 1 and 2 each
     * take one var-int byte.
     */
    public static final int ATTACK = 0;
    public static final int EXIT = 1;
    public static final int CYCLE = 2;

    public static final Type<PossessActionPayload> TYPE = new Type<>(AwId.of("possess_action"));

    /**
     * Reads the var-int straight back into the record constructor, so each of these actions costs
     * one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PossessActionPayload> STREAM_CODEC = StreamCodec
            .composite(
                    ByteBufCodecs.VAR_INT, PossessActionPayload::action,
                    PossessActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
