package com.mimevel.awakened.core;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists whether the low-HP near-death awaken trigger is active for this world.
 *
 * <p>Defaults to <b>enabled</b> ({@link #enabled} after a load with no saved value). Per-world
 * (overworld {@link SavedData}).
 */
public final class NearDeathAwaken {
    private static final String DATA_ID = "awakened_low_hp_trigger";

    private NearDeathAwaken() {
    }

    /** Persisted boolean. Defaults to enabled. */
    public static final class State extends SavedData {
        /**
         * The default applies to a world with no saved data, through the no-arg constructor.
         */
        private boolean enabled = true;

        State() {
        }

        State(boolean enabled) {
            this.enabled = enabled;
        }

        static State load(CompoundTag tag, HolderLookup.Provider provider) {
            // A tag without the key loads as enabled, not as the false that getBoolean returns for
            // a missing key.
            return new State(tag.contains("enabled") ? tag.getBoolean("enabled") : true);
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
            // Only a real change marks the data dirty, so repeated sets of the same value cause no
            // save.
            if (value != this.enabled) {
                this.enabled = value;
                setDirty();
            }
        }
    }

    private static State state(MinecraftServer server) {
        // Stored in overworld storage, so there is one value per world whichever dimension the
        // caller is in.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(State::new, State::load, null),
                DATA_ID
        );
    }

    /** Whether the low-HP near-death awaken trigger is enabled. Defaults to {@code true} without a server. */
    public static boolean enabled(MinecraftServer server) {
        // A null server short-circuits to true without touching storage.
        return server == null || state(server).enabled();
    }

    /** Turns the low-HP near-death awaken trigger on or off for this world. */
    public static void set(MinecraftServer server, boolean enabled) {
        // Unlike enabled, this reads storage directly, so it needs a non-null server.
        state(server).set(enabled);
    }
}
