package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client screen shake anchored at the world position {@code x, y, z}, with a
 * {@code radius}, a {@code magnitude}, a {@code duration} and a {@code fade}.
 */
public record ScreenShakePayload(double x, double y, double z, float radius, float magnitude, int duration, int fade)
        implements CustomPacketPayload {

    public static final Type<ScreenShakePayload> TYPE = new Type<>(AwId.of("screen_shake"));

    /**
     * Hand-written codec, so the writer and the reader must list fields in the same order. Java
     * evaluates constructor arguments left to right, so the reads happen in record order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ScreenShakePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The fixed part is 24 bytes of doubles plus 8 of floats. Each VAR_INT adds one
                // byte for values up to 127.
                buf.writeDouble(p.x);
                buf.writeDouble(p.y);
                buf.writeDouble(p.z);
                buf.writeFloat(p.radius);
                buf.writeFloat(p.magnitude);
                buf.writeVarInt(p.duration);
                buf.writeVarInt(p.fade);
            },
            buf -> new ScreenShakePayload(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(),
                    buf.readFloat(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
