/*
 * Keeps a player's attuned relic ids, a belt flag and per-relic levels, saved by a map codec and
 * sent to clients by a stream codec. Both codecs rebuild instances through the private
 * constructor, and setAttuned enforces the three-slot cap that hasFreeSlot reports.
 */
package com.mimevel.awakened.core.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Per-player relic state: the attuned relic ids, the belt, and per-relic
 * levels.
 */
public final class RelicData {

    /** Maximum attuned relics per player. */
    public static final int MAX_SLOTS = 3;

    public static final MapCodec<RelicData> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.listOf().optionalFieldOf("attuned", List.of())
                    .forGetter(d -> d.attuned),
            Codec.BOOL.optionalFieldOf("belt", false).forGetter(d -> d.belt),
            Codec.unboundedMap(Codec.STRING, Codec.INT)
                    .optionalFieldOf("levels", Map.of()).forGetter(d -> d.levels))
            .apply(i, RelicData::new));

    /**
     * Writes the belt first, then attuned ids, then levels, and decodes levels into a HashMap.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RelicData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, RelicData::hasBelt,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), RelicData::attuned,
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT),
            RelicData::levels,
            RelicData::create);

    private final List<String> attuned;
    private boolean belt;
    private final Map<String, Integer> levels;

    public RelicData() {
        this(List.of(), false, Map.of());
    }

    /**
     * Copies every input into mutable collections, so later edits work even when the codec or the
     * no-argument constructor passes immutable lists and maps.
     */
    private RelicData(List<String> attuned, boolean belt, Map<String, Integer> levels) {
        this.attuned = new ArrayList<>(attuned);
        this.belt = belt;
        this.levels = new HashMap<>(levels);
    }

    /**
     * Reorders the stream codec's values (belt, attuned, levels) into the constructor's order
     * (attuned, belt, levels).
     */
    private static RelicData create(boolean belt, List<String> attuned, Map<String, Integer> levels) {
        return new RelicData(attuned, belt, levels);
    }

    /** Level per relic id. */
    public Map<String, Integer> levels() { return levels; }

    public boolean hasBelt() { return belt; }

    public void setBelt(boolean belt) { this.belt = belt; }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<String> attuned() { return attuned; }

    public boolean isAttuned(String id) { return attuned.contains(id); }

    public boolean hasFreeSlot() { return attuned.size() < MAX_SLOTS; }

    /**
     * Replaces the attuned set. Capped at {@link #MAX_SLOTS}, null ids
     * dropped.
     */
    public void setAttuned(List<String> ids) {
        // Clearing first makes this a replacement rather than an append; the size check then stops
        // adding once three ids are kept, so input [a, null, b, c, d] yields [a, b, c], and
        // duplicates are kept as given.
        attuned.clear();
        for (String id : ids) {
            if (id != null && attuned.size() < MAX_SLOTS) attuned.add(id);
        }
    }

    /** Drops every attunement. */
    public void clearAttuned() { attuned.clear(); }
}
