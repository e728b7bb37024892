// Stand-in for NeoForge's RegisterEvent: a mod-bus event fired once per registry, when deferred entries are created and added.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class RegisterEvent extends net.neoforged.bus.api.Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    /** The registry, typed, when this event is for {@code key}; otherwise null. */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key.location().equals(registryKey.location()) ? (Registry<T>) registry : null;
    }

    /** Registers one value when this event is for {@code key}. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> value) {
        Registry<T> target = getRegistry(key);
        if (target != null) Registry.register(target, name, value.get());
    }

    /**
     * For a host: posts one RegisterEvent per registry in {@link BuiltInRegistries#REGISTRY}, blocks first and items
     * second (as the game does, so block items can read their blocks), then the rest in registry order.
     */
    public static void postAll(IEventBus modBus) {
        NeoForgeRegistries.ATTACHMENT_TYPES.key();
        List<Registry<?>> order = new ArrayList<>();
        order.add(BuiltInRegistries.REGISTRY.get(Registries.BLOCK.location()));
        order.add(BuiltInRegistries.REGISTRY.get(Registries.ITEM.location()));
        for (Registry<?> r : BuiltInRegistries.REGISTRY) {
            if (!order.contains(r)) order.add(r);
        }
        for (Registry<?> r : order) {
            if (r != null) modBus.post(new RegisterEvent(r.key(), r));
        }
    }
}
