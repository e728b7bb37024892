package com.mimevel.awakened.core;

import com.mimevel.awakened.core.net.SyncRealisticMovementPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The "Realistic Movement" world option. This class holds the world toggle (a {@link SavedData} on
 * the overworld), its sync to clients and the client-side mirror, and the server-side footing
 * tracking that {@link #blocksAirLaunch} uses to refuse abilities launched from mid-air.
 */
public final class RealisticMovement {

    private RealisticMovement() {}

    /** The persistent toggle — defaults off. */
    public static final class State extends SavedData {
        private boolean enabled;

        State() {}

        State(boolean enabled) {
            this.enabled = enabled;
        }

        static State load(CompoundTag tag, HolderLookup.Provider provider) {
            // A missing key reads as false, so old or empty data means off.
            return new State(tag.getBoolean("enabled"));
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            tag.putBoolean("enabled", enabled);
            return tag;
        }

        boolean enabled() {
            return enabled;
        }

        void set(boolean value) {
            // The state is only marked dirty on an actual change, so setting the same value causes
            // no save.
            if (value != enabled) {
                enabled = value;
                setDirty();
            }
        }
    }

    private static State state(MinecraftServer server) {
        // Stored once on the overworld, so the toggle is world-wide across dimensions. A fresh
        // world gets the default-off State.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(State::new, State::load, null),
                "awakened_realistic_movement");
    }

    /** Whether the world opted into realistic movement. */
    public static boolean enabled(MinecraftServer server) {
        // A null server reads as disabled.
        return server != null && state(server).enabled();
    }

    public static boolean enabled(ServerPlayer player) {
        return enabled(player.serverLevel().getServer());
    }

    /** Flips the toggle and pushes the new value to every online player. */
    public static void set(MinecraftServer server, boolean value) {
        state(server).set(value);
        // The requested value is broadcast even when it didn't change.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncTo(player, value);
        }
    }

    public static void syncTo(ServerPlayer player) {
        syncTo(player, enabled(player));
    }

    private static void syncTo(ServerPlayer player, boolean value) {
        PacketDistributor.sendToPlayer(player, new SyncRealisticMovementPayload(value));
    }

    // ---- server: footing ------------------------------------------------------------

    /** Last game-time tick each player had footing. Entries are dropped via {@link #forget}. */
    private static final Map<UUID, Long> LAST_FOOTED = new ConcurrentHashMap<>();

    /** Coyote time: ticks after leaving footing during which the player still counts as footed. */
    private static final int COYOTE_TICKS = 6;

    /** Refreshes the player's footing stamp if they currently have footing. */
    public static void trackFooting(ServerPlayer player) {
        if (onSolidFooting(player)) {
            // The stamp only moves forward while footed. hasFooting measures the gap from it.
            LAST_FOOTED.put(player.getUUID(), player.serverLevel().getGameTime());
        }
    }

    /** Drops a player's stamp, so the map can't accumulate stale keys. */
    public static void forget(UUID id) {
        LAST_FOOTED.remove(id);
    }

    /** Real footing: grounded, in water/lava, on a climbable, or riding something — plus a short
     *  coyote window after losing it. */
    public static boolean hasFooting(ServerPlayer player) {
        if (onSolidFooting(player)) {
            return true;
        }
        Long last = LAST_FOOTED.get(player.getUUID());
        // This relies on trackFooting refreshing the stamp. If the player was last footed at tick
        // 100, they count as footed through tick 106 and not from 107. A player never stamped has
        // no coyote window.
        return last != null && player.serverLevel().getGameTime() - last <= COYOTE_TICKS;
    }

    private static boolean onSolidFooting(ServerPlayer player) {
        return player.onGround() || player.isInWater() || player.isInLava()
                || player.onClimbable() || player.isPassenger();
    }

    /** The server-side predicate the ability layer consults: realistic movement is on AND
     *  the player has no footing to launch from. */
    public static boolean blocksAirLaunch(ServerPlayer player) {
        // The toggle is checked first, so footing is never consulted while the option is off.
        return enabled(player) && !hasFooting(player);
    }

    // ---- client: synced mirror --------------------------------------------------------

    private static volatile boolean clientEnabled;

    /** Pushed by {@link SyncRealisticMovementPayload}. */
    public static void setClient(boolean value) {
        // Volatile, so a value written on one thread is seen by reads on another.
        clientEnabled = value;
    }

    /** Whether this client's world opted into realistic movement, as last synced by the server. */
    public static boolean clientEnabled() {
        return clientEnabled;
    }
}
