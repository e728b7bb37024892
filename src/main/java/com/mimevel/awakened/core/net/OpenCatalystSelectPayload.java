/*
 * Carries three values for the Path-Catalyst picker: the number of choices and the XP price as
 * VarInts, and a flag that selects the off hand. Picks and xpCost travel in the same encoding, so
 * they share its sizes and ranges.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Opens the Path-Catalyst picker with {@code picks} choices at an XP price of
 * {@code xpCost}; {@code offHand} selects the hand.
 */
public record OpenCatalystSelectPayload(int picks, int xpCost, boolean offHand)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenCatalystSelectPayload> TYPE =
            new CustomPacketPayload.Type<>(AwId.of("catalyst_select"));

    /**
     * Decoding follows the listed order: picks, xpCost, offHand. As VarInts, an xpCost of 30 fits
     * in one byte and 200 needs two, while any negative value takes the full five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCatalystSelectPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    OpenCatalystSelectPayload::picks,
                    ByteBufCodecs.VAR_INT,
                    OpenCatalystSelectPayload::xpCost,
                    ByteBufCodecs.BOOL,
                    OpenCatalystSelectPayload::offHand,
                    OpenCatalystSelectPayload::new);

    /**
     * Returns the shared type constant, so every instance reports the same id.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
