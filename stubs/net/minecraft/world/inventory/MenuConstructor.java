// Stand-in for Minecraft's MenuConstructor: builds a container menu for a player (used by SimpleMenuProvider).
package net.minecraft.world.inventory;

@FunctionalInterface
public interface MenuConstructor {
    AbstractContainerMenu createMenu(int containerId, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.world.entity.player.Player player);
}
