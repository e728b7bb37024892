// Stand-in for Minecraft's ClientboundSetTitleTextPacket: holds the title text.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetTitleTextPacket(Component text) implements net.minecraft.network.protocol.Packet<Object> {
}
