// Stand-in for Minecraft's ServerboundSetCarriedItemPacket: the client's player selected another hotbar slot.
package net.minecraft.network.protocol.game;

public class ServerboundSetCarriedItemPacket implements net.minecraft.network.protocol.Packet<Object> {
    private final int slot;

    public ServerboundSetCarriedItemPacket(int slot) {
        this.slot = slot;
    }

    public int getSlot() { return slot; }
}
