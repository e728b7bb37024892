/*
 * Holds one entity id written as a single var-int; its bytes match the other id-only payloads, so
 * only its registered TYPE tells a receiver which handler applies.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record StartMechPilotPayload(int entityId) implements CustomPacketPayload {
    public static final Type<StartMechPilotPayload> TYPE = new Type<>(AwId.of("start_mech_pilot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StartMechPilotPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, StartMechPilotPayload::entityId, StartMechPilotPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
