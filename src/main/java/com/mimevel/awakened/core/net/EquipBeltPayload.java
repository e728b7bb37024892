package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: move the Descended Belt between the main inventory and its
 * wear position. Carries only the target state.
 */
public record EquipBeltPayload(boolean equip) implements CustomPacketPayload {

    public static final Type<EquipBeltPayload> TYPE = new Type<>(AwId.of("equip_belt"));

    /**
     * One BOOL byte carrying the wanted state: true wears the belt, false returns it to the main
     * inventory. The server is told which way to move, not just to flip.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EquipBeltPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, EquipBeltPayload::equip,
                    EquipBeltPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
