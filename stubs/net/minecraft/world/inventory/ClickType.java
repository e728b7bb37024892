// Stand-in for Minecraft's ClickType: how a container click moves stacks (a plain left or right click picks up or puts down; a shift-click moves quickly).
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
