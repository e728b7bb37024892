// Stand-in for Minecraft's MappedRegistry: a plain registry keeping entries in registration order.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** Lookups by id make sure the vanilla entries have been registered first (lookups by value need not). */
    private void ready() { BuiltInRegistries.bootstrap(); }

    /**
     * Only a taken id is refused here: the same value under a second id silently replaces its
     * byValue and ids entries, and entries can be added at any time. Minecraft's MappedRegistry
     * throws on a duplicate value and once the registry is frozen.
     */
    @Override public synchronized Holder.Reference<T> registerEntry(ResourceKey<T> entryKey, T value) {
        if (byLocation.containsKey(entryKey.location())) throw new IllegalStateException("Duplicate registration in " + key.location() + ": " + entryKey.location());
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        ids.put(value, byId.size());
        byId.add(ref);
        return ref;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }
    @Override public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? IdMap.DEFAULT : id;
    }
    @Override public T byId(int id) {
        ready();
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }
    @Override public int size() { ready(); return byId.size(); }
    @Override public T get(ResourceLocation id) {
        ready();
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        return ref == null ? null : ref.value();
    }
    @Override public T get(ResourceKey<T> entryKey) { return entryKey == null ? null : get(entryKey.location()); }
    @Override public boolean containsKey(ResourceLocation id) { ready(); return byLocation.containsKey(id); }
    @Override public Set<ResourceLocation> keySet() { ready(); return Collections.unmodifiableSet(new LinkedHashSet<>(byLocation.keySet())); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        ready();
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId) out.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        return out;
    }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        ready();
        return Optional.ofNullable(byLocation.get(entryKey.location()));
    }
    @Override public Iterator<T> iterator() {
        ready();
        List<T> values = new ArrayList<>();
        for (Holder.Reference<T> ref : byId) values.add(ref.value());
        return values.iterator();
    }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
