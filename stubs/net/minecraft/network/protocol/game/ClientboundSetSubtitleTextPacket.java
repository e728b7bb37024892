// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: holds the subtitle text.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetSubtitleTextPacket(Component text) implements net.minecraft.network.protocol.Packet<Object> {
}
