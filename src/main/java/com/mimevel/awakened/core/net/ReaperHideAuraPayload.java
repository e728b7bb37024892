package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client->server: set whether the Reaper's hunger aura is hidden.
 * {@code hide=true} hides; {@code false} shows it again.
 */
public record ReaperHideAuraPayload(boolean hide) implements CustomPacketPayload {

    public static final Type<ReaperHideAuraPayload> TYPE = new Type<>(AwId.of("reaper_hide_aura"));

    /**
     * An absolute flag, unlike the toggle payload, so sending true again keeps the aura hidden
     * instead of flipping it. One byte on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReaperHideAuraPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ReaperHideAuraPayload::hide,
            ReaperHideAuraPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
