// Stand-in for Minecraft's ItemUtils: swapping one item of a stack for a filled result.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public class ItemUtils {
    public static ItemStack createFilledResult(ItemStack emptyStack, Player player, ItemStack filledStack, boolean preventDuplicates) {
        boolean creative = player.getAbilities().instabuild;
        if (preventDuplicates && creative) {
            if (!player.getInventory().contains(filledStack)) player.getInventory().add(filledStack);
            return emptyStack;
        }
        emptyStack.consume(1, player);
        if (emptyStack.isEmpty()) return filledStack;
        if (!player.getInventory().add(filledStack)) player.drop(filledStack, false);
        return emptyStack;
    }

    public static ItemStack createFilledResult(ItemStack emptyStack, Player player, ItemStack filledStack) {
        return createFilledResult(emptyStack, player, filledStack, true);
    }
}
