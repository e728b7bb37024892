// Stand-in for Minecraft's RegistryAccess: the built-in registries plus the data-driven ones (damage types, dimensions).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.HashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The data-driven registries (filled by whoever registers e.g. vanilla damage types); shared by every access. */
    Map<ResourceLocation, Registry<?>> DATA_REGISTRIES = new HashMap<>();
    RegistryAccess BUILTIN = fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    @Override default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    /** Data-driven registries of the given key (created empty on first use). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> Registry<E> dataRegistry(ResourceKey<? extends Registry<E>> key) {
        Registry<E> registry;
        synchronized (DATA_REGISTRIES) {
            registry = (Registry<E>) DATA_REGISTRIES.get(key.location());
            if (registry != null) return registry;
            registry = new MappedRegistry<>(key);
            DATA_REGISTRIES.put(key.location(), registry);
        }
        if (key == (Object) Registries.DAMAGE_TYPE) DamageTypes.bootstrap((Registry) registry);
        return registry;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> builtin = registries.get(key.location());
                if (builtin != null) return Optional.of((Registry<E>) builtin);
                // This lookup is never empty here, because an unknown key gets a new empty
                // registry. In Minecraft, a registry that is not present gives an empty Optional.
                return Optional.of((Registry<E>) dataRegistry((ResourceKey) key));
            }
        };
    }
}
