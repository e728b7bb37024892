/*
 * Server-to-owning-client packet with one boolean telling whether held input is currently steering
 * Root. Each packet carries the full current value, so a lost or repeated packet does not invert
 * the state.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → owning client: whether the carrier's held input is steering Root.
 */
public record HeldRootPayload(boolean rooted) implements CustomPacketPayload {

    public static final Type<HeldRootPayload> TYPE = new Type<>(AwId.of("held_root"));

    /**
     * Encodes rooted as a single boolean byte and rebuilds the record from that one value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HeldRootPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, HeldRootPayload::rooted,
                    HeldRootPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
