package com.mimevel.awakened.core.quest;

import com.mimevel.awakened.core.skill.MiningThrottle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Game-event hooks that feed the context quest system: block breaks, crafting,
 * travel distance and elapsed days. Each is handed to {@link QuestSystem}, which
 * only counts it for quests of the player's active Power.
 *
 * All per-player tracking here is server-runtime and removed on logout;
 * nothing is persisted.
 */
public final class QuestActivityEvents {
    private QuestActivityEvents() {
    }

    /** Per-tick horizontal steps longer than this (in blocks) are treated as
     *  teleports and not counted as travel. */
    private static final double TELEPORT_CUTOFF = 16.0;
    /** One in-game day in ticks. */
    private static final long DAY_TICKS = 24_000L;

    /** Per-player server-runtime trackers, removed on logout. */
    private static final Map<UUID, Tracker> TRACKERS = new ConcurrentHashMap<>();

    /** Throttles how often block breaks are counted per player. */
    private static final MiningThrottle MINE_THROTTLE = new MiningThrottle(1);

    private static final class Tracker {
        private boolean hasLast;
        private double lastX;
        private double lastZ;
        private double distance;
        private boolean hasDay;
        private long lastDay;
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(QuestActivityEvents::onBlockBreak);
        gameBus.addListener(QuestActivityEvents::onCraft);
        gameBus.addListener(QuestActivityEvents::onPlayerTick);
        gameBus.addListener(QuestActivityEvents::onLogout);
    }

    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only breaks that MINE_THROTTLE accepts are counted, one block each.
        if (event.getPlayer() instanceof ServerPlayer player && MINE_THROTTLE.accept(player)) {
            QuestSystem.report(player, QuestTrigger.MINE_BLOCKS, 1);
        }
    }

    private static void onCraft(PlayerEvent.ItemCraftedEvent event) {
        // Empty results are skipped before the registry lookup; breadth tracking records the
        // item's registry key string.
        if (event.getEntity() instanceof ServerPlayer player && !event.getCrafting().isEmpty()) {
            QuestSystem.onItemCrafted(player, BuiltInRegistries.ITEM.getKey(event.getCrafting().getItem()).toString());
        }
    }

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Created on the first tick after login. With no previous position or day yet, that tick
        // only sets baselines.
        Tracker t = TRACKERS.computeIfAbsent(player.getUUID(), k -> new Tracker());
        ServerLevel level = player.serverLevel();

        Vec3 pos = player.position();
        if (t.hasLast) {
            double dx = pos.x - t.lastX;
            double dz = pos.z - t.lastZ;
            double step = Math.sqrt(dx * dx + dz * dz);
            // Standing still and jumps over 16 blocks add nothing. Only X and Z count, so falling
            // or climbing is not travel.
            if (step > 0.0 && step <= TELEPORT_CUTOFF) {
                t.distance += step;
                // Fractions carry over: steps of 0.6 and 0.6 report 1 block and keep 0.2.
                if (t.distance >= 1.0) {
                    int whole = (int) t.distance;
                    t.distance -= whole;
                    QuestSystem.report(player, QuestTrigger.TRAVEL_DISTANCE, whole);
                }
            }
        }
        // Updated even after a teleport, so the next step is measured from the new spot.
        t.lastX = pos.x;
        t.lastZ = pos.z;
        t.hasLast = true;

        // The day index comes from total game time: tick 50,000 is day 2.
        long dayIndex = level.getGameTime() / DAY_TICKS;
        if (!t.hasDay) {
            t.lastDay = dayIndex;
            t.hasDay = true;
        } else if (dayIndex > t.lastDay) {
            // Several days passing between ticks are reported in one call as the full difference.
            QuestSystem.report(player, QuestTrigger.SURVIVE_NIGHTS, (int) (dayIndex - t.lastDay));
            t.lastDay = dayIndex;
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // The next login starts fresh baselines, so offline time and distance are never counted.
        TRACKERS.remove(id);
        MINE_THROTTLE.clear(id);
    }
}
