/*
 * Carries one boolean setting for realistic movement, written as a single byte.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SyncRealisticMovementPayload(boolean enabled) implements CustomPacketPayload {
    public static final Type<SyncRealisticMovementPayload> TYPE = new Type<>(AwId.of("sync_realistic_movement"));
    /**
     * The body is one byte: 1 for true and 0 for false.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncRealisticMovementPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, SyncRealisticMovementPayload::enabled, SyncRealisticMovementPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
