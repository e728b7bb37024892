// Stand-in for NeoForge's PayloadRegistrar: records each payload type with its stream codec and handler, so a host can look them up by id.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public enum Direction {
        TO_SERVER,
        TO_CLIENT
    }

    /** One registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction,
            String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new LinkedHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, Direction.TO_SERVER);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, Direction.TO_CLIENT);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction) {
        synchronized (REGISTRATIONS) {
            if (REGISTRATIONS.containsKey(type.id())) {
                throw new IllegalStateException("Payload " + type.id() + " is already registered");
            }
            REGISTRATIONS.put(type.id(), new Registration<>(type, codec, handler, direction, version));
        }
        return this;
    }

    /** For a host: the registration for payload id {@code id}, or null. */
    public static Registration<?> get(ResourceLocation id) {
        synchronized (REGISTRATIONS) {
            return REGISTRATIONS.get(id);
        }
    }

    /** For a host: every registration, in registration order. */
    public static Map<ResourceLocation, Registration<?>> all() {
        synchronized (REGISTRATIONS) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(REGISTRATIONS));
        }
    }

    /** For a host starting over (e.g. a new game session): forgets every registration. */
    public static void clear() {
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.clear();
        }
    }
}
