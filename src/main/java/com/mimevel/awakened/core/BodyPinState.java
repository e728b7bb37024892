package com.mimevel.awakened.core;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which entities are currently pinned, tracked separately per side: the client
 * copy by entity id, the server copy by entity UUID.
 */
public final class BodyPinState {

    /**
     * Concurrent sets allow access without outside locking. The client and server copies never
     * share entries.
     */
    private static final Set<Integer> CLIENT = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> SERVER = ConcurrentHashMap.newKeySet();

    private BodyPinState() {}

    // --- Client ---

    public static void setClient(int entityId, boolean pinned) {
        // Adding an entity that is already pinned, or removing one that isn't, does nothing.
        if (pinned) CLIENT.add(entityId); else CLIENT.remove(entityId);
    }

    public static boolean clientPinned(int entityId) {
        return CLIENT.contains(entityId);
    }

    /** Drop the whole client set. */
    public static void clearClient() {
        // Only the client set is cleared; the server set has no bulk clear.
        CLIENT.clear();
    }

    // --- Server ---

    public static void setServer(UUID entityUuid, boolean pinned) {
        if (pinned) SERVER.add(entityUuid); else SERVER.remove(entityUuid);
    }

    public static boolean serverPinned(UUID entityUuid) {
        return SERVER.contains(entityUuid);
    }
}
