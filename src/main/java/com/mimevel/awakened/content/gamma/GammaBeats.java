package com.mimevel.awakened.content.gamma;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Schedules callbacks to fire a given number of server ticks from now, so an effect can play as a
 * timed sequence instead of a single burst. Callbacks run from the player's tick and are dropped if the
 * player instance or level has changed. Cheap: a per-player list drained in {@link #tick}.
 */
public final class GammaBeats {
    private GammaBeats() {}

    private record Beat(long at, ServerPlayer who, ServerLevel level, Runnable fx) {}

    private static final Map<UUID, List<Beat>> PENDING = new ConcurrentHashMap<>();

    public static void schedule(ServerPlayer player, int delayTicks, Runnable fx) {
        // Negative delays are clamped to 0, so the beat fires on the next drain.
        long at = player.serverLevel().getGameTime() + Math.max(0, delayTicks);
        PENDING.computeIfAbsent(player.getUUID(), k -> new ArrayList<>())
                .add(new Beat(at, player, player.serverLevel(), fx));
    }

    /** Drain due beats for this player; drop any whose context is no longer valid. */
    public static void tick(ServerPlayer player) {
        List<Beat> list = PENDING.get(player.getUUID());
        if (list == null || list.isEmpty()) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        List<Runnable> due = new ArrayList<>();
        Iterator<Beat> it = list.iterator();
        while (it.hasNext()) {
            Beat b = it.next();
            // Identity checks catch a respawned player object or a changed level. Those beats are
            // dropped, not run.
            if (b.who() != player || b.level() != player.serverLevel()) {
                it.remove(); // the scene moved on (also covers death and dimension change)
                continue;
            }
            if (now >= b.at()) {
                it.remove();
                due.add(b.fx());
            }
        }
        // Empty lists are removed so players with nothing pending cost one map lookup.
        if (list.isEmpty()) {
            PENDING.remove(player.getUUID());
        }
        // Callbacks run after the loop, so one can schedule new beats without changing the list
        // during iteration. A new beat lands in a fresh list if this one was removed.
        due.forEach(Runnable::run);
    }

    public static void clear(UUID playerId) {
        PENDING.remove(playerId);
    }
}
