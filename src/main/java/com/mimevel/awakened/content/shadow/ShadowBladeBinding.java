package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.content.AwakenedItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Keeps the blade bound to its wielder: it cannot be tossed, exist as an item
 *  entity, or stay in a non-player container slot. */
@EventBusSubscriber(modid = "awakened")
public final class ShadowBladeBinding {
    private ShadowBladeBinding() {}

    private static boolean isBlade(ItemStack stack) {
        return stack.is(AwakenedItems.SHADOW_BLADE.get());
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        // Binding is enforced on the server only.
        if (event.getPlayer().level().isClientSide()) return;
        if (!isBlade(event.getEntity().getItem())) return;
        Player player = event.getPlayer();
        ItemStack blade = event.getEntity().getItem();
        // Cancelling stops the item entity from being spawned, so the stack is handed back to the
        // player.
        event.setCanceled(true);                     // the discard never happens
        // With a full inventory, the blade is forced into the main hand and whatever was there is
        // dropped.
        if (!player.getInventory().add(blade)) {
            ItemStack previous = player.getMainHandItem();
            player.setItemInHand(InteractionHand.MAIN_HAND, blade);
            if (!previous.isEmpty()) player.drop(previous, false);
        }
    }

    /** No item entity may ever carry the blade. */
    @SubscribeEvent
    public static void onItemEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        // This covers every item entity carrying the blade, whatever created it, not only tosses.
        if (event.getEntity() instanceof ItemEntity item && isBlade(item.getItem())) {
            event.setCanceled(true);
        }
    }

    /** A blade placed in a non-player slot of the open menu is moved back into the
     *  player's inventory. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) return;
        boolean changed = false;
        for (Slot slot : menu.slots) {
            // Player-inventory slots are skipped so the blade can still move freely around the
            // player's own inventory.
            if (slot.container != player.getInventory() && slot.hasItem() && isBlade(slot.getItem())) {
                ItemStack blade = slot.getItem();
                slot.set(ItemStack.EMPTY);
                slot.setChanged();
                player.getInventory().add(blade);
                changed = true;
            }
        }
        // The menu is resynced only when a blade was actually pulled out of a slot.
        if (changed) menu.broadcastChanges();
    }
}
