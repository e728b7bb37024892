package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client spider-sense tingle: the incoming direction as a bearing in degrees, an
 * {@code intensity}, whether the tingle is {@code directional}, and the {@code kind} and
 * {@code masteryLevel} the client uses to present it.
 */
public record SpiderSenseTinglePayload(
        int bearingDeg, float intensity, boolean directional, int kind, int masteryLevel)
        implements CustomPacketPayload {

    public static final Type<SpiderSenseTinglePayload> TYPE = new Type<>(AwId.of("spider_sense_tingle"));

    /**
     * bearingDeg is a VAR_INT: 0 to 127 fits in one byte, 128 to 359 in two, and a negative
     * bearing takes five. Order is bearing, intensity, directional, kind, masteryLevel, and the
     * client reads by position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpiderSenseTinglePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SpiderSenseTinglePayload::bearingDeg,
            ByteBufCodecs.FLOAT, SpiderSenseTinglePayload::intensity,
            ByteBufCodecs.BOOL, SpiderSenseTinglePayload::directional,
            ByteBufCodecs.VAR_INT, SpiderSenseTinglePayload::kind,
            ByteBufCodecs.VAR_INT, SpiderSenseTinglePayload::masteryLevel,
            SpiderSenseTinglePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
