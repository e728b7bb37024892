package com.mimevel.awakened.core.relic;

import com.mimevel.awakened.content.relic.RelicItem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.Vec3;

/**
 * Rolls and spawns relic drops. The drop table is every registered non-signature relic within the
 * requested rarity range, weighted by rarity.
 */
public final class RelicDrops {

    private RelicDrops() {}

    /** Weight per rarity ordinal; lower rarity weighs more unless {@code favorHigh} reverses the table. */
    private static final int[] LOW_WEIGHTS = {8, 5, 3, 1};

    private static int weight(Rarity rarity, boolean favorHigh) {
        int ord = rarity.ordinal();
        // For example, RARE (ordinal 2) weighs 3 normally and 5 with favorHigh.
        return favorHigh ? LOW_WEIGHTS[LOW_WEIGHTS.length - 1 - ord] : LOW_WEIGHTS[ord];
    }

    /**
     * Pick a relic id with rarity between {@code floor} and {@code ceil} inclusive, weighted by
     * rarity. Returns null when no relic falls in that range.
     */
    public static String roll(RandomSource random, Rarity floor, Rarity ceil, boolean favorHigh) {
        // Build weighted pool from every relic within the rarity range.
        List<Relic> pool = new ArrayList<>();
        int total = 0;
        for (Relic relic : RelicRegistry.all()) {
            if (relic.isSignature()) continue;      // signature relics are only dropped by id.
            int ord = relic.rarity().ordinal();
            // A floor above the ceiling skips every relic, leaving the pool empty so the method
            // returns null.
            if (ord < floor.ordinal()) continue;
            if (ord > ceil.ordinal()) continue;
            pool.add(relic);
            total += weight(relic.rarity(), favorHigh);
        }
        if (pool.isEmpty()) return null;
        // The total is positive here because the pool is non-empty and every weight is at least 1,
        // and nextInt needs a positive bound.
        int pick = random.nextInt(total);
        // Walks cumulative weights. For a pool of COMMON (8) then EPIC (1), the total is 9. Picks
        // 0..7 land on the common relic and 8 on the epic.
        for (Relic relic : pool) {
            pick -= weight(relic.rarity(), favorHigh);
            if (pick < 0) return relic.id();
        }
        // Only reached if the loop runs out, which the pick < total bound prevents. It completes
        // the return path.
        return pool.get(pool.size() - 1).id();
    }

    /** Spawn a rolled relic at {@code pos}. Returns null when no relic could be rolled. */
    @Nullable
    public static ItemEntity dropAt(ServerLevel level, Vec3 pos, RandomSource random,
                                    Rarity floor, Rarity ceil, boolean favorHigh) {
        String id = roll(random, floor, ceil, favorHigh);
        return id == null ? null : spawn(level, pos, id);
    }

    /** Spawn a specific relic at {@code pos}, by id. Returns null when the id is not registered. */
    @Nullable
    public static ItemEntity dropSignature(ServerLevel level, Vec3 pos, String relicId) {
        // Only registration is checked, so a non-signature id also spawns here.
        if (RelicRegistry.get(relicId) == null) return null;
        return spawn(level, pos, relicId);
    }

    /** Shared item-entity spawn with a small upward pop + extended lifetime. */
    private static ItemEntity spawn(ServerLevel level, Vec3 pos, String relicId) {
        ItemEntity drop = new ItemEntity(level, pos.x, pos.y, pos.z, RelicItem.of(relicId));
        drop.setDeltaMovement(0.0, 0.2, 0.0);
        drop.setExtendedLifetime();
        level.addFreshEntity(drop);
        return drop;
    }
}
