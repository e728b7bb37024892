// Stand-in for Minecraft's GameRules: named rules with values, starting at their defaults.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory", () -> new BooleanValue(false));
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", () -> new BooleanValue(true));

    private final Map<Key<?>, Object> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.defaultValue.get());
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    /**
     * Keys compare by identity here, so only the same constant finds its rule; the game's keys are
     * equal when their ids match.
     */
    public static final class Key<T> {
        private final String id;
        private final java.util.function.Supplier<T> defaultValue;

        public Key(String id, java.util.function.Supplier<T> defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class BooleanValue {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }
}
