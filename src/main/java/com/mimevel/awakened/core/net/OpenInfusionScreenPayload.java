package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: open the charged-infusion screen over the terminal at
 * {@code pos}. {@code tier} is the board difficulty, {@code chargeFraction}
 * the charge progress and {@code ready} whether the infusion is resolved.
 */
public record OpenInfusionScreenPayload(
        BlockPos pos,
        float chargeFraction,
        int tier,
        boolean ready
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenInfusionScreenPayload> TYPE =
            new CustomPacketPayload.Type<>(AwId.of("open_infusion_screen"));

    /**
     * Layout is pos as a packed long, chargeFraction as a raw float, tier as a VarInt and ready as
     * one byte. The constructor is fed positionally, so this order must match the record
     * components. The codec neither clamps chargeFraction nor bounds tier.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenInfusionScreenPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, OpenInfusionScreenPayload::pos,
                    ByteBufCodecs.FLOAT, OpenInfusionScreenPayload::chargeFraction,
                    ByteBufCodecs.VAR_INT, OpenInfusionScreenPayload::tier,
                    ByteBufCodecs.BOOL, OpenInfusionScreenPayload::ready,
                    OpenInfusionScreenPayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
