/*
 * Keeps one value per entity id, each stamped to expire a fixed number of game ticks after its
 * latest put. Expired entries are only dropped by tick, and get does not check expiry, so a value
 * stays readable until the next tick call.
 */
package com.mimevel.awakened.client;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

public final class ExpiringEntityValues<T> {

    private static final class Entry<T> {
        T value;
        long expiryTick;
    }

    private final Map<Integer, Entry<T>> entries = new ConcurrentHashMap<>();
    private final int expiryTicks;

    public ExpiringEntityValues(int expiryTicks) {
        this.expiryTicks = expiryTicks;
    }

    public void put(int entityId, T value) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, the expiry is counted from tick 0.
        long now = mc.level != null ? mc.level.getGameTime() : 0L;
        Entry<T> e = entries.computeIfAbsent(entityId, k -> new Entry<>());
        e.value = value;
        e.expiryTick = now + expiryTicks;
    }

    public T get(int entityId) {
        Entry<T> e = entries.get(entityId);
        return e == null ? null : e.value;
    }

    public void clear() {
        entries.clear();
    }

    /** Drop expired entries; cheap when empty. */
    public void tick() {
        if (entries.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // With no level, every entry counts as expired, so all of them are dropped. Removing
        // through the iterator is allowed because the map is a ConcurrentHashMap.
        long now = mc.level != null ? mc.level.getGameTime() : Long.MAX_VALUE;
        Iterator<Entry<T>> it = entries.values().iterator();
        while (it.hasNext()) {
            if (now >= it.next().expiryTick) it.remove();
        }
    }
}
