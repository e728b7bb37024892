package com.mimevel.awakened.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Hard freeze: while an entity is held, its entity tick is cancelled. Holds are counted per entity, so
 * any number of independent freezes can hold the same entity; it stays frozen until every hold is released.
 * {@link #isFrozen} lets other code check the state directly.
 */
@EventBusSubscriber(modid = "awakened")
public final class TickFreeze {
    // entityId -> hold count. In-memory only.
    private static final Map<Integer, Integer> HELD = new ConcurrentHashMap<>();

    private TickFreeze() {}

    /** Takes one hold on {@code entity}; it stays frozen until every hold is {@link #release}d. */
    public static void freeze(Entity entity) {
        // Starts the count at 1 or adds 1, atomically on the concurrent map.
        HELD.merge(entity.getId(), 1, Integer::sum);
    }

    /** Releases one hold on {@code entity}; it unthaws once its last hold is released. */
    public static void release(Entity entity) {
        // Returning null removes the key, so a present key always means at least one hold.
        // Releasing an entity with no holds does nothing, so counts never go below 1.
        HELD.computeIfPresent(entity.getId(), (id, count) -> count <= 1 ? null : count - 1);
    }

    /** Whether {@code entity} is currently held by at least one freeze. */
    public static boolean isFrozen(Entity entity) {
        // Keyed by runtime entity id, so holds do not survive a restart.
        return HELD.containsKey(entity.getId());
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();
        // Players are never frozen.
        if (entity instanceof Player) {
            return;
        }
        if (HELD.containsKey(entity.getId())) {
            // The cancelled tick would not count these down, so clear them by hand.
            entity.invulnerableTime = 0;
            if (entity instanceof LivingEntity living) {
                living.hurtTime = 0;
            }
            // Cancelling Pre skips the whole entity tick, including movement and AI.
            event.setCanceled(true);
        }
    }
}
