/*
 * Signals a single aura-toggle press from client to server; the message carries no data, only its
 * type.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client -> server press of the Reaper aura toggle.
 */
public record ReaperToggleAuraPayload() implements CustomPacketPayload {

    /**
     * Any new ReaperToggleAuraPayload equals this one, since a record with no components compares
     * equal to every other.
     */
    public static final ReaperToggleAuraPayload INSTANCE = new ReaperToggleAuraPayload();

    public static final Type<ReaperToggleAuraPayload> TYPE = new Type<>(AwId.of("reaper_toggle_aura"));

    /**
     * A unit codec writes no bytes and returns INSTANCE on every read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReaperToggleAuraPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
