/*
 * Carries a spider swing state change: an action code from the constants below, a slot, a
 * three-part double vector (ax, ay, az) and a left flag. The eight codes share the single action
 * field. The of factory builds the payload for actions that carry only a code and a slot.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SpiderSwingPayload(int action, int slot, double ax, double ay, double az, boolean left) implements CustomPacketPayload {
    public static final int START = 0;
    public static final int HANG = 1;
    public static final int UNHANG = 2;
    public static final int END_RELEASE = 3;
    public static final int END_DIVE = 4;
    public static final int START_HANG = 5;

    /**
     * The wing codes continue the same numbering, so all eight actions share one var-int field and
     * each value must stay distinct.
     */
    public static final int WINGS_START = 6;
    public static final int WINGS_END = 7;

    public static final Type<SpiderSwingPayload> TYPE = new Type<>(AwId.of("spider_swing"));
    /**
     * Six fields are encoded in declaration order: two var-ints, three 8-byte doubles and one
     * boolean byte, and the decoder passes them to the constructor in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpiderSwingPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SpiderSwingPayload::action,
            ByteBufCodecs.VAR_INT, SpiderSwingPayload::slot,
            ByteBufCodecs.DOUBLE,  SpiderSwingPayload::ax,
            ByteBufCodecs.DOUBLE,  SpiderSwingPayload::ay,
            ByteBufCodecs.DOUBLE,  SpiderSwingPayload::az,
            ByteBufCodecs.BOOL,    SpiderSwingPayload::left,
            SpiderSwingPayload::new);

    public static SpiderSwingPayload of(int action, int slot) {
        // Zeroes the vector and sets left to false.
        return new SpiderSwingPayload(action, slot, 0, 0, 0, false);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
