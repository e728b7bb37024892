/*
 * Mirrors RelicData as a belt flag, the attuned relic ids as a string list and the relic levels as
 * a string-to-int map. The of factory copies the list and the map into new collections, so the
 * payload holds its own containers rather than the ones inside data.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.data.RelicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The player's relic set: belt, attuned relics and relic levels. */
public record SyncRelicPayload(boolean belt, List<String> attuned, Map<String, Integer> levels)
        implements CustomPacketPayload {

    public static final Type<SyncRelicPayload> TYPE = new Type<>(AwId.of("sync_relics"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncRelicPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SyncRelicPayload::belt,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), SyncRelicPayload::attuned,
            ByteBufCodecs.map(size -> new HashMap<>(), ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT), SyncRelicPayload::levels,
            SyncRelicPayload::new);

    public static SyncRelicPayload of(RelicData data) {
        // Shallow copies: later adds or removals on data's collections do not reach this payload.
        return new SyncRelicPayload(data.hasBelt(), new ArrayList<>(data.attuned()), new HashMap<>(data.levels()));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
