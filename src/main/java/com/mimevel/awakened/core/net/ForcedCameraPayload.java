package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → owning client: lock the camera for {@code ticks}.
 * <p>
 * {@code orbitEntityId} names an entity for the camera to orbit; {@code -1}
 * = no orbit target.
 */
public record ForcedCameraPayload(int ticks, int orbitEntityId) implements CustomPacketPayload {

    public static final Type<ForcedCameraPayload> TYPE = new Type<>(AwId.of("forced_camera"));

    /**
     * Shortcut for a lock with no orbit target; it fills orbitEntityId with the -1 sentinel.
     */
    public ForcedCameraPayload(int ticks) {
        this(ticks, -1);
    }

    /**
     * Both fields are VarInts. Ticks of 20 take one byte and 300 take two, but the -1 sentinel is
     * negative and always takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ForcedCameraPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ForcedCameraPayload::ticks,
                    ByteBufCodecs.VAR_INT, ForcedCameraPayload::orbitEntityId,
                    ForcedCameraPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
