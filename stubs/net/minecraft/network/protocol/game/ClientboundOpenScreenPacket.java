// Stand-in for Minecraft's ClientboundOpenScreenPacket: tells the client which menu the server opened, and its title.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;

public record ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title)
        implements net.minecraft.network.protocol.Packet<Object> {
}
