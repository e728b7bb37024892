// Stand-in for NeoForge's PlayerTickEvent: around one player's tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.player.Player;

public abstract class PlayerTickEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    protected PlayerTickEvent(Player player) {
        super(player);
    }

    public static class Post extends net.neoforged.neoforge.event.tick.PlayerTickEvent {
        public Post(Player player) {
            super(player);
        }
    }
}
