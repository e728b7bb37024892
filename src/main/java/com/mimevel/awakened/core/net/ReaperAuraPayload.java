/*
 * Sends the server's hunger aura snapshot for one entity to the client as two var-ints and a
 * float.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client Reaper-hunger aura snapshot for the entity {@code entityId}: its hunger
 * {@code tier} and shown hunger percent.
 */
public record ReaperAuraPayload(int entityId, int tier, float shownPct) implements CustomPacketPayload {

    public static final Type<ReaperAuraPayload> TYPE = new Type<>(AwId.of("reaper_aura"));

    /**
     * Field order is entityId, tier, then shownPct; for example entity 300, tier 3 and any percent
     * encode as 2 + 1 + 4 = 7 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReaperAuraPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ReaperAuraPayload::entityId,
            ByteBufCodecs.VAR_INT, ReaperAuraPayload::tier,
            ByteBufCodecs.FLOAT, ReaperAuraPayload::shownPct,
            ReaperAuraPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
