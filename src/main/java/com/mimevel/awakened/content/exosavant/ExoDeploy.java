package com.mimevel.awakened.content.exosavant;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * The exo weapons' DEPLOY windows, tracked per player in game time: a short
 * hand-cannon deploy, and the barrage presentation, which spans the salvo plus
 * a short tail.
 */
public final class ExoDeploy {
    private ExoDeploy() {}

    private static final int HAND_CANNON_TICKS = 16;   // hand cannon deploy duration
    private static final int BARRAGE_TAIL_TICKS = 8;   // Barrage stays presented post-salvo

    private static final Map<UUID, Long> HAND_CANNON_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> BARRAGE_UNTIL = new ConcurrentHashMap<>();

    public static void deployHandCannon(ServerPlayer player) {
        // Stores an absolute game-time deadline; deploying reads true for the next 16 ticks.
        HAND_CANNON_UNTIL.put(player.getUUID(), player.serverLevel().getGameTime() + HAND_CANNON_TICKS);
    }

    public static boolean handCannonDeploying(ServerPlayer player) {
        Long until = HAND_CANNON_UNTIL.get(player.getUUID());
        // Expired entries are not removed here; they simply read false until overwritten or
        // cleared.
        return until != null && player.serverLevel().getGameTime() < until;
    }

    /**
     * A new deploy overwrites any running window. With a 50-tick salvo the barrage is presented
     * for 58 ticks.
     */
    public static void deployBarrage(ServerPlayer player, int salvoTicks) {
        // Hold through the whole salvo, then a short tail.
        BARRAGE_UNTIL.put(player.getUUID(),
                player.serverLevel().getGameTime() + salvoTicks + BARRAGE_TAIL_TICKS);
    }

    public static boolean barraging(ServerPlayer player) {
        Long until = BARRAGE_UNTIL.get(player.getUUID());
        return until != null && player.serverLevel().getGameTime() < until;
    }

    public static void clear(ServerPlayer player) {
        HAND_CANNON_UNTIL.remove(player.getUUID());
        BARRAGE_UNTIL.remove(player.getUUID());
    }
}
