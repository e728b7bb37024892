// Stand-in for Minecraft's ServerboundContainerClickPacket: a click on a slot of the client's open menu (which slot, which button, what kind of click).
package net.minecraft.network.protocol.game;

import net.minecraft.world.inventory.ClickType;

public class ServerboundContainerClickPacket implements net.minecraft.network.protocol.Packet<Object> {
    private final int containerId;
    private final int slotNum;
    private final int buttonNum;
    private final ClickType clickType;

    public ServerboundContainerClickPacket(int containerId, int slotNum, int buttonNum, ClickType clickType) {
        this.containerId = containerId;
        this.slotNum = slotNum;
        this.buttonNum = buttonNum;
        this.clickType = clickType;
    }

    public int getContainerId() { return containerId; }
    public int getSlotNum() { return slotNum; }
    public int getButtonNum() { return buttonNum; }
    public ClickType getClickType() { return clickType; }
}
