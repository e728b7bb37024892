/*
 * Client-to-server packet holding one boolean, live, used to steer the wearer's active fault
 * execution. Only that flag is sent, and the receiver decides what each value does.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: steer the wearer's active fault execution.
 */
public record FaultSteerPayload(boolean live) implements CustomPacketPayload {

    public static final Type<FaultSteerPayload> TYPE = new Type<>(AwId.of("fault_steer"));

    /**
     * One boolean byte is read through the live accessor on encode and passed back into the
     * constructor on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FaultSteerPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, FaultSteerPayload::live,
                    FaultSteerPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
