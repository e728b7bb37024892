/*
 * Carries the Drift toggle from client to server as one boolean, so entering and cancelling share
 * a single message type.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client->server: Reaper Drift. {@code drifting=true} enters Drift; {@code false} cancels it.
 */
public record ReaperDriftPayload(boolean drifting) implements CustomPacketPayload {

    public static final Type<ReaperDriftPayload> TYPE = new Type<>(AwId.of("reaper_drift"));

    /**
     * A boolean encodes as one byte, so the message body is always a single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReaperDriftPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ReaperDriftPayload::drifting,
            ReaperDriftPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
