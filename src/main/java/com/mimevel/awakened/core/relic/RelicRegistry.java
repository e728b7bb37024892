package com.mimevel.awakened.core.relic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Registry of all known relics, keyed by id in registration order. */
public final class RelicRegistry {

    /**
     * Insertion order is kept, which fixes the order in which drop rolls walk the pool.
     */
    private static final Map<String, Relic> RELICS = new LinkedHashMap<>();

    private RelicRegistry() {}

    /** Registers a relic; throws when its id is already taken. */
    public static void register(Relic relic) {
        // On a duplicate the first relic stays registered and the map is unchanged before the
        // throw.
        if (RELICS.putIfAbsent(relic.id(), relic) != null) {
            throw new IllegalStateException("Duplicate relic id: " + relic.id());
        }
    }

    /** Returns the relic with the given id, or {@code null} if none is registered under that id. */
    public static Relic get(String id) {
        // A null id returns null without a lookup.
        return id == null ? null : RELICS.get(id);
    }

    /** All registered relics. */
    public static Collection<Relic> all() {
        // A live view, not a copy. Registering a relic while a caller iterates this view throws
        // ConcurrentModificationException. ids() returns a copy instead.
        return RELICS.values();
    }

    /** All registered relic ids. */
    public static List<String> ids() {
        return new ArrayList<>(RELICS.keySet());
    }

    public static boolean isEmpty() {
        return RELICS.isEmpty();
    }

    public static int count() {
        return RELICS.size();
    }
}
