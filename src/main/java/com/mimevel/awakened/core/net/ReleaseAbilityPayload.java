/*
 * Reports to the server which toolbar slot's ability key was let go, as one var-int slot number.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client -> server: the player released the ability key on toolbar slot {@code slot}.
 */
public record ReleaseAbilityPayload(int slot) implements CustomPacketPayload {

    public static final Type<ReleaseAbilityPayload> TYPE = new Type<>(AwId.of("release_ability"));

    /**
     * No range is applied here, so any int decodes; slot numbers up to 127 fit in one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReleaseAbilityPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ReleaseAbilityPayload::slot,
            ReleaseAbilityPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
