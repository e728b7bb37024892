/*
 * Sends the client the rig's pose flags and an anchor point given as three doubles, in one fixed
 * 27-byte message.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * S->C rig-pose state: {@code swinging} with its {@code anchor} and {@code leftArm}, and
 * {@code hanging}. {@link #IDLE} has everything off.
 */
public record SpiderStatePayload(boolean swinging, boolean hanging,
                                 double anchorX, double anchorY, double anchorZ, boolean leftArm)
        implements CustomPacketPayload {

    public static final Type<SpiderStatePayload> TYPE = new Type<>(AwId.of("spider_state"));

    /**
     * Ready-made all-off state with the anchor at 0, 0, 0; the int literals widen to doubles, and
     * since records compare by value, any payload with these six values equals IDLE.
     */
    public static final SpiderStatePayload IDLE = new SpiderStatePayload(false, false, 0, 0, 0, false);

    /**
     * Layout is swinging, hanging, the three anchor doubles, then leftArm, so 1 + 1 + 24 + 1
     * bytes; the anchor is sent even when both flags are false.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpiderStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SpiderStatePayload::swinging,
            ByteBufCodecs.BOOL, SpiderStatePayload::hanging,
            ByteBufCodecs.DOUBLE, SpiderStatePayload::anchorX,
            ByteBufCodecs.DOUBLE, SpiderStatePayload::anchorY,
            ByteBufCodecs.DOUBLE, SpiderStatePayload::anchorZ,
            ByteBufCodecs.BOOL, SpiderStatePayload::leftArm,
            SpiderStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
