/*
 * Packs the client's camera angles, movement axes and two key flags into one fixed-size
 * client-to-server message.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client -> server possession drive input: the camera's {@code yaw/pitch}, the
 * {@code forward/strafe} movement axes and the jump and sprint keys.
 */
public record PossessInputPayload(float yaw, float pitch, float forward, float strafe,
        boolean jump, boolean sprint) implements CustomPacketPayload {

    public static final Type<PossessInputPayload> TYPE = new Type<>(AwId.of("possess_input"));

    /**
     * Writes the six fields in component order, four 4-byte floats then two 1-byte booleans, so
     * every message is 18 bytes; decoding reads them back in that same order, so reordering these
     * pairs changes the layout both ends rely on.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PossessInputPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, PossessInputPayload::yaw,
            ByteBufCodecs.FLOAT, PossessInputPayload::pitch,
            ByteBufCodecs.FLOAT, PossessInputPayload::forward,
            ByteBufCodecs.FLOAT, PossessInputPayload::strafe,
            ByteBufCodecs.BOOL, PossessInputPayload::jump,
            ByteBufCodecs.BOOL, PossessInputPayload::sprint,
            PossessInputPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
