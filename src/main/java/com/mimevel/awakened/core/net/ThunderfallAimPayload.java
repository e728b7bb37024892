/*
 * Defines a network payload holding one boolean flag. STREAM_CODEC writes the flag as a single
 * bool and reads it back through the record constructor, and type() hands out the shared TYPE id.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Carries whether the Thunderfall aim is currently held. */
public record ThunderfallAimPayload(boolean aiming) implements CustomPacketPayload {

    /**
     * The id built by AwId.of names this payload on the wire, so sender and receiver must register
     * under the same id.
     */
    public static final Type<ThunderfallAimPayload> TYPE = new Type<>(AwId.of("thunderfall_aim"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ThunderfallAimPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    ThunderfallAimPayload::aiming,
                    ThunderfallAimPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
