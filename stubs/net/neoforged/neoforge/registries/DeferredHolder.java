// Stand-in for NeoForge's DeferredHolder: a registry entry named ahead of time, bound when its registry is filled.
package net.neoforged.neoforge.registries;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R,T extends R> implements net.minecraft.core.Holder<R>, java.util.function.Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    void bind(T newValue) {
        this.value = newValue;
    }

    /** The bound value; an entry not created by a DeferredRegister is looked up in its registry by key. */
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        if (value == null) {
            Registry<R> registry = registry();
            R found = registry == null ? null : registry.get(key);
            if (found == null) throw new IllegalStateException("Trying to access unbound value: " + key);
            value = (T) found;
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    /** Tags live on the registry's own entry for this key. */
    @Override
    public boolean is(TagKey<R> tag) {
        Registry<R> registry = registry();
        return registry != null && registry.getHolder(key).map(h -> h.is(tag)).orElse(false);
    }

    @SuppressWarnings("unchecked")
    private Registry<R> registry() {
        return (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeferredHolder<?, ?> other && other.key == key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
