// Stand-in for Minecraft's ServerboundContainerClosePacket: the client closed its open menu.
package net.minecraft.network.protocol.game;

public class ServerboundContainerClosePacket implements net.minecraft.network.protocol.Packet<Object> {
    private final int containerId;

    public ServerboundContainerClosePacket(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() { return containerId; }
}
