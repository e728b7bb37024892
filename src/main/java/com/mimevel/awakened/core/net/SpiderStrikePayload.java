/*
 * Carries one spider strike event as a slot, an action code, a target entity id and a speed.
 * Callers build it with the start or hit factories, which set the action code and zero any field
 * the event does not carry, and the codec rebuilds the record through the canonical constructor.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SpiderStrikePayload(int slot, int action, int targetId, double speed) implements CustomPacketPayload {
    public static final int START = 0;
    public static final int HIT = 1;

    public static final Type<SpiderStrikePayload> TYPE = new Type<>(AwId.of("spider_strike"));
    /**
     * Fields go on the wire in this order: slot, action and targetId as var-ints, then speed as an
     * 8-byte double, and reading follows the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpiderStrikePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,    SpiderStrikePayload::slot,
            ByteBufCodecs.VAR_INT,    SpiderStrikePayload::action,
            ByteBufCodecs.VAR_INT,    SpiderStrikePayload::targetId,
            ByteBufCodecs.DOUBLE,     SpiderStrikePayload::speed,
            SpiderStrikePayload::new);

    public static SpiderStrikePayload start(int slot) {
        // A start event has no target or speed, so both are sent as zero and only the action field
        // marks it as START.
        return new SpiderStrikePayload(slot, START, 0, 0.0);
    }

    public static SpiderStrikePayload hit(int slot, int targetId, double speed) {
        return new SpiderStrikePayload(slot, HIT, targetId, speed);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
