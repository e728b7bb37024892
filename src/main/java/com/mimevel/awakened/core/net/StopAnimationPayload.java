/*
 * Holds one entity id as a single var-int under its own payload type.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record StopAnimationPayload(int entityId) implements CustomPacketPayload {
    public static final Type<StopAnimationPayload> TYPE = new Type<>(AwId.of("stop_animation"));
    /**
     * The id is the only field, so the packet body is just that one var-int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StopAnimationPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, StopAnimationPayload::entityId, StopAnimationPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
