// Stand-in for Minecraft's Packet: a marker for the vanilla packets the mod sends (plain data holders).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
