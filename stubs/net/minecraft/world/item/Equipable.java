// Stand-in for Minecraft's Equipable: an item worn in one equipment slot; using it swaps it into that slot.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(getEquipmentSlot());
        player.setItemSlot(getEquipmentSlot(), held.copy());
        player.setItemInHand(hand, worn.isEmpty() ? ItemStack.EMPTY : worn.copy());
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
}
