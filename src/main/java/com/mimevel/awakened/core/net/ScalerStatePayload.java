/*
 * Pushes three of the caller's state flags from server to client in one fixed three-byte message.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: the caller's ray-shift / seized / seizing flags.
 */
public record ScalerStatePayload(boolean rayShifted, boolean seized, boolean seizing) implements CustomPacketPayload {

    public static final Type<ScalerStatePayload> TYPE = new Type<>(AwId.of("scaler_state"));

    /**
     * Flags go out and come back in the order rayShifted, seized, seizing, one byte each; the
     * bytes carry no names, so swapping two pairs would read one flag's value into another.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ScalerStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ScalerStatePayload::rayShifted,
            ByteBufCodecs.BOOL, ScalerStatePayload::seized,
            ByteBufCodecs.BOOL, ScalerStatePayload::seizing,
            ScalerStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
