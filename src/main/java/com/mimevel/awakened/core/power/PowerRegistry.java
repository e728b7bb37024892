package com.mimevel.awakened.core.power;

import com.mimevel.awakened.Awakened;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;

/**
 * Registry of all {@link Power} definitions, in registration order.
 */
public final class PowerRegistry {

    /**
     * Insertion order is kept, so all() and rollable() list powers in the order they were
     * registered.
     */
    private static final Map<String, Power> POWERS = new LinkedHashMap<>();

    private PowerRegistry() {
        // Static registry — no instances.
    }

    public static void register(Power power) {
        // putIfAbsent keeps the first power under an id. A later duplicate throws instead of
        // replacing it.
        if (POWERS.putIfAbsent(power.id(), power) != null) {
            throw new IllegalStateException("Duplicate power id: " + power.id());
        }
        Awakened.LOGGER.debug("Registered power '{}'.", power.id());
    }

    /** The power with the given id, or {@code null} if unknown. */
    public static Power get(String id) {
        return POWERS.get(id);
    }

    /** All registered powers (unmodifiable). */
    public static Collection<Power> all() {
        return Collections.unmodifiableCollection(POWERS.values());
    }

    public static boolean isEmpty() {
        return POWERS.isEmpty();
    }

    /** The registered powers that can be rolled. */
    public static List<Power> rollable() {
        // The list is recomputed on every call, so a change in a power's rollable() result takes
        // effect at once.
        return POWERS.values().stream().filter(Power::rollable).toList();
    }

    public static Power roll(RandomSource random) {
        List<Power> values = rollable();
        if (values.isEmpty()) {
            throw new IllegalStateException("No obtainable powers to roll from");
        }
        // Each rollable power is equally likely; with four candidates, each has a one in four
        // chance.
        return values.get(random.nextInt(values.size()));
    }
}
