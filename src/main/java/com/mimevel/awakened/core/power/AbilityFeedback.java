package com.mimevel.awakened.core.power;

import com.mimevel.awakened.core.net.AbilityFeedbackPayload;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Relays ability failure reasons to the activating player. */
public final class AbilityFeedback {
    /**
     * Holds the ids of players who were sent a failure reason since their last beginActivation. A
     * concurrent set keeps adds and removes from different threads consistent.
     */
    private static final Set<UUID> SPOKEN = ConcurrentHashMap.newKeySet();

    private AbilityFeedback() {
    }

    /** Sends the player a failure reason and marks that a reason was given. */
    public static void fail(ServerPlayer player, String langKey, Object... args) {
        SPOKEN.add(player.getUUID());
        PacketDistributor.sendToPlayer(player, AbilityFeedbackPayload.reason(langKey, args));
    }

    /**
     * Clears the mark before an activation, so a reason sent during an earlier attempt is not
     * counted again.
     */
    public static void beginActivation(ServerPlayer player) {
        SPOKEN.remove(player.getUUID());
    }

    /** Returns and clears whether an ability already provided its own failure reason. */
    public static boolean consumeSpoken(ServerPlayer player) {
        // Set.remove returns true only if the id was present, so the check and the clear happen in
        // one step.
        return SPOKEN.remove(player.getUUID());
    }
}
