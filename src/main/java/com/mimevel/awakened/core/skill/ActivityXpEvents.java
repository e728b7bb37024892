package com.mimevel.awakened.core.skill;

import com.mimevel.awakened.core.data.AwakenedAttachments;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Rewards the two building activities with character XP: breaking blocks (mining /
 * harvesting) and placing blocks (building). Each action grants a small amount, accrued in
 * a fractional pending bucket and flushed to the {@link SkillSystem} in whole points so the
 * sub-1-XP values still add up over a session.
 *
 * <p>Block place goes through {@link net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent}
 * and is only credited when the placing entity is a server player.
 */
public final class ActivityXpEvents {

    /**
     * Each block break is worth half a point, so ten throttle-accepted breaks reach the flush
     * threshold.
     */
    private static final double XP_PER_MINE  = 0.5;
    /**
     * Thirteen placements accrue about 5.2, which flushes 5 and keeps about 0.2 pending.
     */
    private static final double XP_PER_PLACE = 0.4;

    /** Minimum accrued XP before a flush to the skill system. */
    private static final double FLUSH_AT = 5.0;

    private static final Map<UUID, Double> PENDING = new ConcurrentHashMap<>();

    /** Per-player throttle: one gain per tick. */
    private static final MiningThrottle MINE_THROTTLE  = new MiningThrottle(1);
    private static final MiningThrottle PLACE_THROTTLE = new MiningThrottle(1);

    private ActivityXpEvents() {
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(ActivityXpEvents::onBlockBreak);
        gameBus.addListener(ActivityXpEvents::onBlockPlace);
        gameBus.addListener(ActivityXpEvents::onLogout);
    }

    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The throttle slot is used before the awakened check in accrue, so it is consumed even
        // when no XP is granted.
        if (event.getPlayer() instanceof ServerPlayer player && MINE_THROTTLE.accept(player)) {
            accrue(player, XP_PER_MINE);
        }
    }

    private static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && PLACE_THROTTLE.accept(player)) {
            accrue(player, XP_PER_PLACE);
        }
    }

    private static void accrue(ServerPlayer player, double amount) {
        // Checked before merging, so unawakened players never build up a pending balance.
        if (!AwakenedAttachments.get(player).awakened()) return; // unawakened players don't level
        double pending = PENDING.merge(player.getUUID(), amount, Double::sum);
        if (pending >= FLUSH_AT) {
            // Truncates to whole points and carries the fraction forward, e.g. 5.3 awards 5 and
            // leaves 0.3 pending.
            int whole = (int) pending;
            PENDING.put(player.getUUID(), pending - whole);
            SkillSystem.award(player, whole);
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        PENDING.remove(id);      // sub-threshold remainder is lost on logout
        // Drops per-player throttle entries so the maps do not keep players who have left.
        MINE_THROTTLE.clear(id);
        PLACE_THROTTLE.clear(id);
    }
}
