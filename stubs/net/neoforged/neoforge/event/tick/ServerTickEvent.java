// Stand-in for NeoForge's ServerTickEvent: around one server tick.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

public abstract class ServerTickEvent extends net.neoforged.bus.api.Event {
    private final MinecraftServer server;

    /**
     * haveTime is dropped in this stub, while NeoForge's ServerTickEvent offers hasTime.
     */
    protected ServerTickEvent(BooleanSupplier haveTime, MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public static class Post extends net.neoforged.neoforge.event.tick.ServerTickEvent {
        public Post(BooleanSupplier haveTime, MinecraftServer server) {
            super(haveTime, server);
        }
    }
}
