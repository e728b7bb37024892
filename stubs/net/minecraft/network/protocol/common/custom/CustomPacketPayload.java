// Stand-in for Minecraft's CustomPacketPayload: a mod network payload named by its Type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    public record Type<T extends net.minecraft.network.protocol.common.custom.CustomPacketPayload>(ResourceLocation id) {
    }
}
