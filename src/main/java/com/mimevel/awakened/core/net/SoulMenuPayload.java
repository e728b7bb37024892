package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client -> server soul-menu edits. {@code action}: {@link #SET_ACTIVE} (set the selected type to
 * {@code soulType}), {@link #LOADOUT_DELTA} (change the loadout of that soul by {@code amount}),
 * {@link #DISCARD} (discard {@code amount} of that soul).
 */
public record SoulMenuPayload(int action, String soulType, int amount) implements CustomPacketPayload {

    /**
     * Action codes. Decoding accepts any int, so unknown codes can arrive.
     */
    public static final int SET_ACTIVE = 0;
    public static final int LOADOUT_DELTA = 1;
    public static final int DISCARD = 2;

    public static final Type<SoulMenuPayload> TYPE = new Type<>(AwId.of("soul_menu"));

    /**
     * Order is action, soulType, amount. VAR_INT is not zigzag-encoded, so a negative amount such
     * as -1 still round-trips but takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SoulMenuPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SoulMenuPayload::action,
            ByteBufCodecs.STRING_UTF8, SoulMenuPayload::soulType,
            ByteBufCodecs.VAR_INT, SoulMenuPayload::amount,
            SoulMenuPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
