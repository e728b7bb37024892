// Stand-in for NeoForge's ModConfigSpec: named config values that answer their defaults, what their config file holds, or what was set.
package net.neoforged.neoforge.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

/**
 * In NeoForge, ConfigValue.get throws until the config is loaded, and set stores the given value
 * in the loaded config. Here, a value returns its default until acceptConfig runs. This stub's set
 * never writes to a config, and it replaces any value the validator rejects with the default. The
 * stub ignores the newElementSupplier of defineListAllowEmpty, which NeoForge uses when adding
 * list elements.
 */
public class ModConfigSpec {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Puts each value into the config read from a file: a missing one gets its default, one this spec rejects (out of
     * range or of another type) is corrected to its default with a warning, and each gets its comment. Answers whether
     * the config changed, so the file is to be written again.
     */
    public boolean correct(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> value : values.values()) {
            Object read = config.get(value.path);
            if (read == null || !value.validator.test(read)) {
                if (read != null) {
                    LOGGER.warn("Config value {} = {} is out of range or of the wrong type; corrected to its default {}",
                            value.path, read, value.defaultValue);
                }
                config.set(value.path, value.defaultValue);
                changed = true;
            }
            if (value.comment != null && !value.comment.equals(config.getComment(value.path))) {
                config.setComment(value.path, value.comment);
                changed = true;
            }
        }
        return changed;
    }

    /** From now on each value answers what the (corrected) config holds. */
    @SuppressWarnings("unchecked")
    public void acceptConfig(UnmodifiableConfig config) {
        for (ConfigValue<?> value : values.values()) ((ConfigValue<Object>) value).set(config.get(value.path));
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String pendingComment;

        public Builder() {
        }

        public Builder comment(String comment) {
            pendingComment = pendingComment == null ? comment : pendingComment + "\n" + comment;
            return this;
        }

        private <V extends ConfigValue<?>> V add(String path, V value) {
            value.path = path;
            value.comment = pendingComment;
            pendingComment = null;
            if (values.put(path, value) != null) throw new IllegalArgumentException("Duplicate config value: " + path);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(path, new ConfigValue<>(defaultValue, v -> v != null && defaultValue.getClass().isInstance(v)));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<>(defaultValue,
                    v -> v instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;
        String path;
        String comment;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return value;
        }

        /** Sets the value; a value the spec would reject falls back to the default. */
        public void set(T newValue) {
            value = validator.test(newValue) ? newValue : defaultValue;
        }
    }

    public static class BooleanValue extends net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<Boolean> implements java.util.function.BooleanSupplier {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, v -> v instanceof Boolean);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<Integer> implements java.util.function.IntSupplier {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<Double> implements java.util.function.DoubleSupplier {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, v -> v instanceof Double d && d >= min && d <= max);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }
}
