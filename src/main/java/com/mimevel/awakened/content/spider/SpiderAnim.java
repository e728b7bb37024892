package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.core.PowerService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks whether the next shot is the left or right web launcher so the
 * arm-throw animation alternates between paws within a short combo window.
 */
public final class SpiderAnim {

    private static final Map<UUID, Boolean> nextLeft = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastThrow = new ConcurrentHashMap<>();

    /** Consecutive throws within this window alternate arms. */
    private static final long RESET_TICKS = 40L;

    private SpiderAnim() {
    }

    /** Begins the tracked throw animation and returns whether this shot uses the left paw. */
    public static boolean playThrow(ServerPlayer player) {
        UUID id = player.getUUID();
        long now = player.serverLevel().getGameTime();
        Long last = lastThrow.get(id);
        boolean left = last != null && now - last <= RESET_TICKS
                && Boolean.TRUE.equals(nextLeft.get(id));
        nextLeft.put(id, !left);
        lastThrow.put(id, now);
        PowerService.playAnimation(player, left ? "web_shot_left" : "web_shot");
        return left;
    }

    public static void clear(ServerPlayer player) {
        nextLeft.remove(player.getUUID());
        lastThrow.remove(player.getUUID());
    }
}
