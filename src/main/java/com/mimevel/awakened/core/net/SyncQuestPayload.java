/*
 * Sends quest states as a list of entries, each holding an id, progress, a completion flag, a
 * completion count and an xp-claimed flag. Each entry has its own codec, and the list codec wraps
 * it to write the entry count first and then each entry.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Quest states, one entry per quest. */
public record SyncQuestPayload(List<Entry> entries) implements CustomPacketPayload {

    /**
     * Fields encode in declaration order: id as UTF-8, progress and timesCompleted as var-ints,
     * and complete and xpClaimed as one byte each.
     */
    public record Entry(String id, int progress, boolean complete, int timesCompleted, boolean xpClaimed) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Entry::id,
                ByteBufCodecs.VAR_INT, Entry::progress,
                ByteBufCodecs.BOOL, Entry::complete,
                ByteBufCodecs.VAR_INT, Entry::timesCompleted,
                ByteBufCodecs.BOOL, Entry::xpClaimed,
                Entry::new);
    }

    public static final Type<SyncQuestPayload> TYPE = new Type<>(AwId.of("sync_quests"));
    /**
     * The list size goes first as a var-int, so an empty list encodes as that size alone with no
     * entries after it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncQuestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    Entry.STREAM_CODEC.apply(ByteBufCodecs.list()), SyncQuestPayload::entries,
                    SyncQuestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
