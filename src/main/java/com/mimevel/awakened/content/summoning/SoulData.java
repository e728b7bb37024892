package com.mimevel.awakened.content.summoning;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A player's collected summon souls: how many of each {@code soul_type} they
 * carry, plus their currently-active summon type and a per-type spawn
 * {@link #loadout}. Souls are banked into the pool via {@link #add}, which
 * respects a cap.
 */
public final class SoulData {
    /**
     * All three fields are optional: missing keys load as empty maps and an empty active type.
     */
    public static final MapCodec<SoulData> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("souls", Map.of()).forGetter(d -> d.souls),
            Codec.STRING.optionalFieldOf("active", "").forGetter(d -> d.active),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("loadout", Map.of()).forGetter(d -> d.loadout)
    ).apply(instance, SoulData::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, SoulData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(i -> new LinkedHashMap<>(), ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT), d -> d.souls,
            ByteBufCodecs.STRING_UTF8, d -> d.active,
            ByteBufCodecs.map(i -> new LinkedHashMap<>(), ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT), d -> d.loadout,
            SoulData::new);

    /** {@code soul_type} → count. */
    private final Map<String, Integer> souls;
    private String active;
    /** Spawn loadout: {@code soul_type} → configured count. */
    private final Map<String, Integer> loadout;

    public SoulData() {
        this(Map.of(), "", Map.of());
    }

    private SoulData(Map<String, Integer> souls, String active, Map<String, Integer> loadout) {
        // The maps are copied into mutable LinkedHashMaps, since inputs such as Map.of() are
        // immutable and add, spendOne and discard modify them in place.
        this.souls = new LinkedHashMap<>(souls);
        this.active = active;
        this.loadout = new LinkedHashMap<>(loadout);
    }

    /**
     * Returns the live map; callers' changes write through.
     */
    public Map<String, Integer> souls() {
        return souls;
    }

    public Map<String, Integer> loadout() {
        return loadout;
    }

    public int total() {
        int t = 0;
        for (int n : souls.values()) t += n;
        return t;
    }

    public int count(String type) {
        return souls.getOrDefault(type, 0);
    }

    /** Add up to {@code amount} souls of {@code type}, respecting the pool {@code cap}. @return how many were actually stored. */
    public int add(String type, int amount, int cap) {
        // Example: cap 10, total 8, amount 5 gives room 2, so 2 are stored. A total at or above
        // the cap gives room 0.
        int room = Math.max(0, cap - total());
        int stored = Math.min(amount, room);
        if (stored > 0) {
            souls.merge(type, stored, Integer::sum);
            if (active.isEmpty()) {
                active = type;   // first soul with nothing active auto-selects
            }
        }
        return stored;
    }

    /** Spend one soul of {@code type}. @return true if one was available. */
    public boolean spendOne(String type) {
        int have = souls.getOrDefault(type, 0);
        if (have <= 0) return false;
        // The key is removed at zero, so this method never leaves a zero count behind.
        if (have == 1) {
            souls.remove(type);
        } else {
            souls.put(type, have - 1);
        }
        return true;
    }

    public String active() {
        return active;
    }

    public void setActive(String type) {
        // The empty string means no active type; it is never stored as null here.
        this.active = type == null ? "" : type;
    }

    /**
     * Discard {@code amount} souls of {@code type} for good ({@code <= 0} discards
     * all of them). If none remain, the type's loadout is removed and the active
     * pointer cleared if it pointed at it. @return true if any were held.
     */
    public boolean discard(String type, int amount) {
        int have = souls.getOrDefault(type, 0);
        if (have <= 0) return false;
        // Example: holding 5, discarding 2 leaves 3. Discarding 7, or any amount of 0 or less,
        // removes the type.
        int left = amount <= 0 ? 0 : Math.max(0, have - amount);
        if (left <= 0) {
            souls.remove(type);
            loadout.remove(type);
            // The active type is cleared only when the type is gone entirely, not on a partial
            // discard.
            if (type.equals(active)) active = "";
        } else {
            souls.put(type, left);
        }
        return true;
    }

    /** Set the spawn count for {@code type}. {@code <= 0} clears it. */
    public void setLoadout(String type, int count) {
        if (count <= 0) {
            loadout.remove(type);
        } else {
            loadout.put(type, count);
        }
    }

    /** Spawn count for {@code type} actually honoured: the configured loadout capped to what's carried. */
    public int effectiveLoadout(String type) {
        // Example: loadout 5 while carrying 3 gives 3.
        return Math.min(loadout.getOrDefault(type, 0), count(type));
    }
}
