/*
 * Stores one boolean in the overworld's saved-data storage under a fixed id and reads or writes it
 * through the running server. Both public helpers go through state(), which returns the stored
 * State or creates a default one on first use, so no setup call is needed before either helper.
 */
package com.mimevel.awakened.core;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide unique-power-roll flag, persisted as saved data of the overworld so it survives restart.
 */
public final class UniquePowerRoll {
    private static final String DATA_ID = "awakened_unique_power_roll";

    private UniquePowerRoll() {}

    public static final class State extends SavedData {
        private boolean enabled;

        State() {}

        State(boolean enabled) {
            this.enabled = enabled;
        }

        static State load(CompoundTag tag, HolderLookup.Provider provider) {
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
            // Only a real change marks the data dirty, so setting the same value again schedules
            // no save.
            if (value != enabled) {
                enabled = value;
                setDirty();
            }
        }
    }

    /**
     * When nothing is stored yet, computeIfAbsent builds State with the no-argument constructor,
     * so the flag starts false; otherwise load rebuilds it from the saved tag.
     */
    private static State state(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(State::new, State::load, null), DATA_ID);
    }

    public static boolean enabled(MinecraftServer server) {
        // A null server reads as disabled instead of reaching the storage lookup.
        return server != null && state(server).enabled();
    }

    public static void set(MinecraftServer server, boolean value) {
        state(server).set(value);
    }
}
