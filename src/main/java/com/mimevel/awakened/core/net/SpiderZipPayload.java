/*
 * Describes a spider zip request as a slot, a mode from the five constants and a target entity id.
 * The factories fix the mode and use -1 as the target id whenever the mode has no entity target;
 * only yank passes a real id.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SpiderZipPayload(int slot, int mode, int targetId) implements CustomPacketPayload {
    public static final int TERRAIN = 0;
    public static final int LAUNCH = 1;
    public static final int YANK = 2;
    public static final int PULL = 3;
    public static final int STOP = 4;

    public static final Type<SpiderZipPayload> TYPE = new Type<>(AwId.of("spider_zip"));
    /**
     * All three fields are var-ints in slot, mode, targetId order; a target id of -1 takes five
     * bytes, because a var-int encodes the unsigned 32-bit pattern.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpiderZipPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SpiderZipPayload::slot,
            ByteBufCodecs.VAR_INT, SpiderZipPayload::mode,
            ByteBufCodecs.VAR_INT, SpiderZipPayload::targetId,
            SpiderZipPayload::new);

    public static SpiderZipPayload self(int slot, boolean launch) {
        // A single boolean picks the mode: true gives LAUNCH (1) and false gives TERRAIN (0), and
        // both send -1 as the target.
        return new SpiderZipPayload(slot, launch ? LAUNCH : TERRAIN, -1);
    }

    public static SpiderZipPayload yank(int slot, int targetId) {
        return new SpiderZipPayload(slot, YANK, targetId);
    }

    public static SpiderZipPayload pull(int slot) { return new SpiderZipPayload(slot, PULL, -1); }

    public static SpiderZipPayload stop(int slot) { return new SpiderZipPayload(slot, STOP, -1); }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
