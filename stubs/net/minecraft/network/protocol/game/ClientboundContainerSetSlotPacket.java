// Stand-in for Minecraft's ClientboundContainerSetSlotPacket: holds one slot update for a client's open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket implements net.minecraft.network.protocol.Packet<Object> {
    private final int containerId;
    /**
     * This stub has no getter for stateId, unlike Minecraft's getStateId.
     */
    private final int stateId;
    private final int slot;
    private final ItemStack itemStack;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        this.itemStack = itemStack.copy();
    }

    public int getContainerId() { return containerId; }
    public int getSlot() { return slot; }
    public ItemStack getItem() { return itemStack; }

    @Override
    public String toString() {
        return "ClientboundContainerSetSlotPacket[containerId=" + containerId + ", slot=" + slot + ", item=" + itemStack + "]";
    }
}
