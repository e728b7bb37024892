package com.mimevel.awakened.core;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Temporary creative-style flight for abilities (Updraft, Exosavant hover). Only flight that was
 * granted here is taken away again, so a creative or spectator player keeps their own flight.
 */
public final class TempFlight {

    private static final Set<UUID> GRANTED = ConcurrentHashMap.newKeySet();

    private TempFlight() {}

    public static void grant(ServerPlayer player) {
        if (player.getAbilities().mayfly) return;
        GRANTED.add(player.getUUID());
        player.getAbilities().mayfly = true;
        player.onUpdateAbilities();
    }

    public static void revoke(ServerPlayer player) {
        revoke(player, true);
    }

    /** {@code sync} false leaves {@code onUpdateAbilities} to the caller, which sends it with its own changes. */
    public static void revoke(ServerPlayer player, boolean sync) {
        if (!GRANTED.remove(player.getUUID())) return;
        if (player.isCreative() || player.isSpectator()) return;
        player.getAbilities().mayfly = false;
        player.getAbilities().flying = false;
        if (sync) player.onUpdateAbilities();
    }
}
