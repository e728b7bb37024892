// Stand-in for NeoForge's AdvancementEvent: posted for a player's advancement; AdvancementEarnEvent when one is completed.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.world.entity.player.Player;

public abstract class AdvancementEvent extends PlayerEvent {
    private final AdvancementHolder advancement;

    protected AdvancementEvent(Player player, AdvancementHolder advancement) {
        super(player);
        this.advancement = advancement;
    }

    public AdvancementHolder getAdvancement() {
        return advancement;
    }

    public static class AdvancementEarnEvent extends AdvancementEvent {
        public AdvancementEarnEvent(Player player, AdvancementHolder advancement) {
            super(player, advancement);
        }
    }
}
