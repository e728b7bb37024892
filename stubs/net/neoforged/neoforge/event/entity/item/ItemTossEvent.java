// Stand-in for NeoForge's ItemTossEvent: a player dropped an item entity; cancelling takes the drop back.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public class ItemTossEvent extends net.neoforged.neoforge.event.entity.EntityEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final ItemEntity itemEntity;
    private final Player player;

    public ItemTossEvent(ItemEntity itemEntity, Player player) {
        super(itemEntity);
        this.itemEntity = itemEntity;
        this.player = player;
    }

    @Override
    public ItemEntity getEntity() {
        return itemEntity;
    }

    public Player getPlayer() {
        return player;
    }
}
