/*
 * Lets the client push a new shown hunger percent for the Reaper aura straight to the server as
 * one float.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client->server: directly set the Reaper's shown hunger percent for the aura.
 */
public record ReaperSetAuraPayload(float shownPct) implements CustomPacketPayload {

    public static final Type<ReaperSetAuraPayload> TYPE = new Type<>(AwId.of("reaper_set_aura"));

    /**
     * The float is written as four bytes and decoded unchanged; the codec itself puts no range on
     * the percent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReaperSetAuraPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, ReaperSetAuraPayload::shownPct,
            ReaperSetAuraPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
