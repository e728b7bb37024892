// Stand-in for Minecraft's ItemLike: anything that stands for an item (items, blocks).
package net.minecraft.world.level;

public interface ItemLike {
    net.minecraft.world.item.Item asItem();
}
