package com.mimevel.awakened.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A registry of boundaries that a player's movement from one position to another must not cross.
 * Callers ask {@link #crosses} whether a segment {@code from→to} crosses any registered
 * {@link Boundary}.
 */
public final class TeleportGuard {

    private TeleportGuard() {}

    /** A guarded boundary: decides whether a player's segment {@code from→to} crosses it. */
    @FunctionalInterface
    public interface Boundary {
        boolean crosses(ServerPlayer player, Vec3 from, Vec3 to);
    }

    /** Copy-on-write so registration and iteration from different threads can't conflict. */
    private static final List<Boundary> BOUNDARIES = new CopyOnWriteArrayList<>();

    /** Registers a guarded boundary. */
    public static void register(Boundary boundary) {
        // There is no de-duplication, so a boundary registered twice is checked twice.
        BOUNDARIES.add(boundary);
    }

    /** Whether the segment {@code from→to} crosses any registered boundary for this player. */
    public static boolean crosses(ServerPlayer player, Vec3 from, Vec3 to) {
        if (BOUNDARIES.isEmpty()) {
            return false; // fast path when no boundaries are registered
        }
        // Boundaries are checked in registration order, and the first one that reports a crossing
        // ends the check.
        for (Boundary boundary : BOUNDARIES) {
            if (boundary.crosses(player, from, to)) {
                return true;
            }
        }
        return false;
    }
}
