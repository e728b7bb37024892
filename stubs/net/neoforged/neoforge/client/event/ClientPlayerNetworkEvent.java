// Stand-in for NeoForge's ClientPlayerNetworkEvent: client connection events carrying the local player.
package net.neoforged.neoforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;

public class ClientPlayerNetworkEvent extends net.neoforged.bus.api.Event {
    @Nullable
    private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(@Nullable LocalPlayer player) {
        this.player = player;
    }

    @Nullable
    public LocalPlayer getPlayer() {
        return player;
    }

    /** Fired when the client leaves a world. */
    public static class LoggingOut extends net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer player) {
            super(player);
        }
    }
}
