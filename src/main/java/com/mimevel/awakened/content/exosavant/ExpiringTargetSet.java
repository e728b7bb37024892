package com.mimevel.awakened.content.exosavant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player sets of target→expiry entries, with expiry measured in server game ticks. Entries are pruned once
 * expired, once the target is gone or dead, or once it is farther than the configured distance from the player.
 */
public final class ExpiringTargetSet {
    /** Per-player map of target UUID → expiry server-tick. */
    private final Map<UUID, Map<UUID, Long>> sets = new ConcurrentHashMap<>();

    /** Squared distance beyond which a target is pruned. */
    private final double maxDistanceSqr;

    public ExpiringTargetSet(double maxDistance) {
        // Stored squared so pruning compares without a square root. A distance of 8 keeps targets
        // within 64.
        this.maxDistanceSqr = maxDistance * maxDistance;
    }

    /** Tags {@code target} for {@code lifetimeTicks} from now, on {@code player}'s server level. */
    public void add(ServerPlayer player, LivingEntity target, int lifetimeTicks) {
        // Re-adding overwrites the expiry, so the latest call refreshes or shortens a tag. Added
        // at tick 100 for 40 ticks, it expires at 140.
        long expiry = player.serverLevel().getGameTime() + lifetimeTicks;
        sets.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>()).put(target.getUUID(), expiry);
    }

    /** Whether {@code target} is tagged by {@code player} and its tag has not yet expired. */
    public boolean contains(ServerPlayer player, Entity target) {
        if (player == null || target == null) return false;
        Map<UUID, Long> mine = sets.get(player.getUUID());
        if (mine == null) return false;
        Long expiry = mine.get(target.getUUID());
        // The comparison is strict, so a tag expiring at 140 is live through tick 139. Only expiry
        // is checked here, not distance or whether the target is alive.
        return expiry != null && player.serverLevel().getGameTime() < expiry;
    }

    /** Prunes, then returns the living targets {@code player} still has tagged. */
    public List<LivingEntity> live(ServerPlayer player) {
        prune(player);
        List<LivingEntity> out = new ArrayList<>();
        Map<UUID, Long> mine = sets.get(player.getUUID());
        if (mine == null) return out;
        ServerLevel level = player.serverLevel();
        // Lookup uses the player's current level, so a target in another dimension is skipped.
        for (UUID id : mine.keySet()) {
            if (level.getEntity(id) instanceof LivingEntity living && living.isAlive()) {
                out.add(living);
            }
        }
        return out;
    }

    /** Removes expired/dead/too-far entries and reclaims empty sets. */
    public void prune(ServerPlayer player) {
        Map<UUID, Long> mine = sets.get(player.getUUID());
        if (mine == null) return;
        long now = player.serverLevel().getGameTime();
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position();
        Iterator<Map.Entry<UUID, Long>> it = mine.entrySet().iterator();
        // Removes through the iterator of a concurrent map. Entries added meanwhile may or may not
        // be visited.
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            if (now >= e.getValue()) {
                it.remove();
                continue;
            }
            // A target that is not found in the player's level counts as gone.
            if (!(level.getEntity(e.getKey()) instanceof LivingEntity living)
                    || !living.isAlive()
                    || living.distanceToSqr(center) > maxDistanceSqr) {
                it.remove();
            }
        }
        // Empty per-player maps are dropped, so a player with no tags holds no entry.
        if (mine.isEmpty()) {
            sets.remove(player.getUUID());
        }
    }

    /** Drops the player's whole set. */
    public void clear(ServerPlayer player) {
        sets.remove(player.getUUID());
    }
}
