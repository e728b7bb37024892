package com.mimevel.awakened.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide, world-persistent registry of <b>unique power</b> ownership.
 *
 * <p>Each unique power is held by at most one player at a time. This class records the
 * current holder of each unique power, stored once, server-side, in the overworld's
 * {@code DataStorage}.</p>
 */
public final class UniquePowerRegistry {
    private UniquePowerRegistry() {}

    private static final String DATA_ID = "awakened_unique_powers";

    /** NBT-persisted owner map: powerId → owning player UUID. */
    public static final class State extends SavedData {
        private final Map<String, UUID> owners = new HashMap<>();

        State() {}

        State(Map<String, UUID> owners) {
            this.owners.putAll(owners);
        }

        Map<String, UUID> owners() {
            return owners;
        }

        static State load(CompoundTag tag, HolderLookup.Provider registries) {
            State state = new State();
            String joined = tag.getString("owners");
            // A missing "owners" key reads as an empty string and gives an empty registry.
            if (joined == null || joined.isEmpty()) return state;
            // Entries are cut at commas and then at the first colon, so a powerId must contain
            // neither ',' nor ':' to survive a save and load round trip.
            for (String entry : joined.split(",")) {
                int sep = entry.indexOf(':');
                // Skips entries with no colon or an empty powerId, such as ":uuid".
                if (sep <= 0) continue;
                String powerId = entry.substring(0, sep);
                UUID player = UUID.fromString(entry.substring(sep + 1));
                state.owners.put(powerId, player);
            }
            return state;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // Stored as comma-joined "powerId:uuid" pairs in a single string.
            StringBuilder sb = new StringBuilder();
            owners.forEach((powerId, owner) -> {
                // Commas go only between entries, matching the split in load.
                if (sb.length() > 0) sb.append(',');
                sb.append(powerId).append(':').append(owner);
            });
            tag.putString("owners", sb.toString());
            return tag;
        }

        UUID owner(String powerId) {
            return owners.get(powerId);
        }

        /** Assigns {@code player} as the holder of {@code powerId}, replacing any prior holder. */
        void claim(String powerId, UUID player) {
            // put returns the previous holder, so dirty is set only on a real change; a first
            // claim counts, since equals(null) is false.
            if (!player.equals(owners.put(powerId, player))) setDirty();
        }

        /** Removes {@code player} as holder of {@code powerId} — no-op unless they are the
         *  current holder. */
        void release(String powerId, UUID player) {
            // Only the current holder can release; any other player leaves the map and dirty flag
            // untouched.
            if (player.equals(owners.get(powerId))) {
                owners.remove(powerId);
                setDirty();
            }
        }
    }

    private static State state(MinecraftServer server) {
        // Keyed off the overworld: one shared ownership pool for the whole server.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(State::new, State::load, null), DATA_ID);
    }

    /** The player currently holding the unique power {@code powerId}, or {@code null} if unclaimed. */
    public static UUID owner(MinecraftServer server, String powerId) {
        // With no server there is no storage, so the power reads as unclaimed.
        return server == null ? null : state(server).owner(powerId);
    }

    public static void claim(MinecraftServer server, String powerId, UUID player) {
        if (server != null) state(server).claim(powerId, player);
    }

    public static void release(MinecraftServer server, String powerId, UUID player) {
        if (server != null) state(server).release(powerId, player);
    }
}
