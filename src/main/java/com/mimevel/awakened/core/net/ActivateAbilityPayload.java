/*
 * Sends a toolbar slot index from client to server as a custom payload, named by TYPE and written
 * by STREAM_CODEC as one variable-length int.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client -> server: the player pressed the ability key on toolbar slot {@code slot}.
 */
public record ActivateAbilityPayload(int slot) implements CustomPacketPayload {

    public static final Type<ActivateAbilityPayload> TYPE = new Type<>(AwId.of("activate_ability"));

    /**
     * The codec reads and writes only the slot field, so a new record component also needs an
     * entry here; VAR_INT keeps small slot numbers short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ActivateAbilityPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ActivateAbilityPayload::slot,
            ActivateAbilityPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
