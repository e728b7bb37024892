/*
 * Sends the remaining length of the Haunt possession window from server to client as one var-int
 * tick count.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client Reaper Haunt focus state, carrying the {@code remainingTicks} of the possession
 * window.
 */
public record ReaperHauntPayload(int remainingTicks) implements CustomPacketPayload {

    public static final Type<ReaperHauntPayload> TYPE = new Type<>(AwId.of("reaper_haunt"));

    /**
     * At the standard 20 ticks per second, 100 remaining ticks is five seconds and still fits one
     * var-int byte, while 200 takes two.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReaperHauntPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ReaperHauntPayload::remainingTicks,
            ReaperHauntPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
