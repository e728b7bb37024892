/*
 * Tells a client to play the Solar healing effect, using an empty message that carries only its
 * type.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client: play the Solar healing effect for this player. */
public record SolarHealthFxPayload() implements CustomPacketPayload {

    public static final Type<SolarHealthFxPayload> TYPE = new Type<>(AwId.of("solar_health_fx"));

    /**
     * The unit codec keeps its own instance and returns it on decode; any new SolarHealthFxPayload
     * equals it, as the record has no components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SolarHealthFxPayload> STREAM_CODEC = StreamCodec.unit(
            new SolarHealthFxPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
