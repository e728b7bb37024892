/*
 * Stops players from being drawn by cancelling their pre-render event. A player is hidden when
 * their entity id is in the hidden set or when they ride a StoneMechEntity. The set is a
 * concurrent key set, so set and isHidden may be called from different threads.
 */
package com.mimevel.awakened.client;

import com.mimevel.awakened.content.earth.StoneMechEntity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

public final class MeldHidden {
    private static final Set<Integer> HIDDEN = ConcurrentHashMap.newKeySet();

    private MeldHidden() {}

    public static void register(net.neoforged.bus.api.IEventBus gameBus) {
        gameBus.addListener(MeldHidden::onRenderPlayer);
    }

    public static void set(int entityId, boolean hidden) {
        if (hidden) {
            HIDDEN.add(entityId);
        } else {
            HIDDEN.remove(entityId);
        }
    }

    public static boolean isHidden(int entityId) {
        return HIDDEN.contains(entityId);
    }

    public static boolean shouldHide(Entity entity) {
        // Riding a stone mech hides the rider whatever the set holds, so set(id, false) does not
        // unhide a mounted player.
        return isHidden(entity.getId()) || entity.getVehicle() instanceof StoneMechEntity;
    }

    private static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (shouldHide(event.getEntity())) event.setCanceled(true);
    }
}
