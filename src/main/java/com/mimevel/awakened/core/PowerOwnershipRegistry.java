package com.mimevel.awakened.core;

import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side power ownership registry: records which power id each player holds and when it was
 * last set. Persisted per world (overworld {@link SavedData}).
 */
public final class PowerOwnershipRegistry {
    private static final String DATA_ID = "awakened_power_ownership";

    /**
     * Pass as {@code maxAgeMillis} to {@link #all} to return every recorded owner regardless of how
     * long ago they were last seen.
     */
    public static final long NO_MAX_AGE = 0L;

    private PowerOwnershipRegistry() {
    }

    public record Entry(String powerId, long lastSeenMillis) {
    }

    /** player uuid → power id + when it was last set. */
    public static final class State extends SavedData {
        /**
         * UUID keys are written as their string form.
         */
        private static final Codec<UUID> UUID_STRING_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

        private final Map<UUID, Entry> owners;

        State() {
            // Starts empty. The constructor below copies into a HashMap, so the state stays
            // mutable.
            this(Map.of());
        }

        State(Map<UUID, Entry> owners) {
            this.owners = new HashMap<>(owners);
        }

        static State load(CompoundTag tag, HolderLookup.Provider provider) {
            Map<UUID, Entry> owners = new HashMap<>();
            CompoundTag ownersTag = tag.getCompound("owners");
            for (String key : ownersTag.getAllKeys()) {
                CompoundTag entryTag = ownersTag.getCompound(key);
                // A key that is not a valid UUID makes UUID.fromString throw, which aborts the
                // load. A missing lastSeenMillis reads as 0, so that entry counts as very old.
                owners.put(UUID.fromString(key), new Entry(entryTag.getString("powerId"), entryTag.getLong("lastSeenMillis")));
            }
            return new State(owners);
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            CompoundTag ownersTag = new CompoundTag();
            owners.forEach((uuid, entry) -> {
                CompoundTag entryTag = new CompoundTag();
                entryTag.putString("powerId", entry.powerId());
                entryTag.putLong("lastSeenMillis", entry.lastSeenMillis());
                ownersTag.put(uuid.toString(), entryTag);
            });
            tag.put("owners", ownersTag);
            return tag;
        }

        void set(UUID player, String powerId) {
            // Always marks the data dirty, even for an unchanged power, because the timestamp is
            // refreshed with wall-clock time.
            owners.put(player, new Entry(powerId, System.currentTimeMillis()));
            setDirty();
        }

        void clear(UUID player) {
            // Marks the data dirty only when an entry was actually removed.
            if (owners.remove(player) != null) {
                setDirty();
            }
        }
    }

    private static State state(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(State::new, State::load, null),
                DATA_ID
        );
    }

    /** Record that {@code player} holds {@code powerId}, refreshing its last-seen time. */
    public static void set(MinecraftServer server, UUID player, String powerId) {
        state(server).set(player, powerId);
    }

    /** Forget an owner explicitly. */
    public static void clear(MinecraftServer server, UUID player) {
        state(server).clear(player);
    }

    /** Unmodifiable snapshot of every recorded owner, regardless of age. */
    public static Map<UUID, String> all(MinecraftServer server) {
        // Zero is the same as NO_MAX_AGE: nothing is filtered.
        return all(server, 0L);
    }

    /**
     * Unmodifiable snapshot. Entries not refreshed within {@code maxAgeMillis} are dropped; a
     * {@code maxAgeMillis} of zero or less keeps every entry. Empty without a server.
     */
    public static Map<UUID, String> all(MinecraftServer server, long maxAgeMillis) {
        if (server == null) {
            return Map.of();
        }
        // The live map is read directly. Only the filtered copy below leaves this method.
        Map<UUID, Entry> owners = state(server).owners;
        long now = System.currentTimeMillis();
        Map<UUID, String> result = new HashMap<>();
        owners.forEach((uuid, entry) -> {
            // The age limit is inclusive: with 60000, an entry exactly 60000 ms old is kept and
            // one at 60001 ms is dropped. If the clock moves backwards, the age goes negative and
            // the entry is kept.
            if (maxAgeMillis <= 0 || now - entry.lastSeenMillis() <= maxAgeMillis) {
                result.put(uuid, entry.powerId());
            }
        });
        // The copy is taken now, so later set or clear calls do not show through.
        return Collections.unmodifiableMap(result);
    }
}
