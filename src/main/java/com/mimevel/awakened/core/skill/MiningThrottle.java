package com.mimevel.awakened.core.skill;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Caps how many activity-XP gains a single player can earn within one server tick.
 * The first {@code maxPerTick} actions of every tick are credited — only the overflow
 * is dropped.
 */
public final class MiningThrottle {

    private final int maxPerTick;
    /** Per-player: {@code [lastTick, count]} compared against the current server tick. */
    private final Map<UUID, long[]> state = new ConcurrentHashMap<>();

    public MiningThrottle(int maxPerTick) {
        this.maxPerTick = maxPerTick;
    }

    /** @return true if this action may still be credited this tick. */
    public boolean accept(ServerPlayer player) {
        long tick = player.serverLevel().getGameTime();
        // Long.MIN_VALUE marks "no tick seen yet", so the first call takes the reset branch and
        // starts counting at zero.
        long[] s = state.computeIfAbsent(player.getUUID(), k -> new long[]{Long.MIN_VALUE, 0});
        // The count restarts whenever the game time differs from the stored tick.
        if (s[0] != tick) { s[0] = tick; s[1] = 0; }
        // With a cap of 1, only the first action in a tick is credited and the count stops at the
        // cap.
        if (s[1] >= maxPerTick) return false;
        s[1]++;
        return true;
    }

    public void clear(UUID id) {
        state.remove(id);
    }
}
