/*
 * Sends the forward, backward and jump control states to the server as three booleans, one byte
 * each. Every packet is a full snapshot of all three keys, so the receiver can replace its stored
 * input in one step instead of tracking separate presses.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: the three inputs the exo flight model reads off the client
 * controls — forward, backward and jump.
 */
public record ExoInputPayload(boolean forward, boolean backward, boolean jump)
        implements CustomPacketPayload {

    public static final Type<ExoInputPayload> TYPE = new Type<>(AwId.of("exo_input"));

    /**
     * Fields are written and read in the listed order: forward, backward, jump. This order matches
     * the record constructor, so reordering one side without the other would silently swap the
     * inputs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExoInputPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, ExoInputPayload::forward,
                    ByteBufCodecs.BOOL, ExoInputPayload::backward,
                    ByteBufCodecs.BOOL, ExoInputPayload::jump,
                    ExoInputPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
