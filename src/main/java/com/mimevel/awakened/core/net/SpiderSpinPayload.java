/*
 * Tells the client how long to spin the rig and how fast, as a var-int tick count and a float yaw
 * step.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * S->C rig spin: {@code ticks} of spin at {@code yawPerTick}.
 */
public record SpiderSpinPayload(int ticks, float yawPerTick) implements CustomPacketPayload {

    public static final Type<SpiderSpinPayload> TYPE = new Type<>(AwId.of("spider_spin"));

    /**
     * Encoded as ticks then yawPerTick; for example 20 ticks fits one var-int byte and the float
     * adds four, making a five-byte message.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpiderSpinPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SpiderSpinPayload::ticks,
            ByteBufCodecs.FLOAT, SpiderSpinPayload::yawPerTick,
            SpiderSpinPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
