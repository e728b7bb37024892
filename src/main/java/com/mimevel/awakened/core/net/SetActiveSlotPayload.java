/*
 * Tells the server which toolbar slot the client now has selected, as one var-int.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client -> server: record the player's currently selected toolbar slot. */
public record SetActiveSlotPayload(int slot) implements CustomPacketPayload {

    public static final Type<SetActiveSlotPayload> TYPE = new Type<>(AwId.of("set_active_slot"));

    /**
     * Same one-field var-int layout as ReleaseAbilityPayload; only their distinct TYPE ids tell
     * the two messages apart, not their content.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetActiveSlotPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SetActiveSlotPayload::slot,
            SetActiveSlotPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
