package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: reroll the carrier's Path choice into a new roster of
 * picks. {@code offHand} selects the hand; {@code powerIds} is the current
 * roster.
 */
public record FocusedRerollPayload(boolean offHand, List<String> powerIds) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FocusedRerollPayload> TYPE = new CustomPacketPayload.Type<>(
            AwId.of("focused_reroll")
    );

    /**
     * Wire order is the offHand byte, then a VarInt count, then each id as a length-prefixed UTF-8
     * string of at most 32767 characters. The list keeps its sent order, and an empty roster is a
     * lone zero count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FocusedRerollPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, FocusedRerollPayload::offHand,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), FocusedRerollPayload::powerIds,
                    FocusedRerollPayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
