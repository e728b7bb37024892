// Stand-in for NeoForge's attachment sync payload: the new value of a synced attachment, sent to the player who holds it.
package net.neoforged.neoforge.network.payload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public record SyncAttachmentPayload(AttachmentType<?> attachment, Object value) implements CustomPacketPayload {
    public static final Type<SyncAttachmentPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("neoforge", "sync_attachment"));

    @Override
    public Type<SyncAttachmentPayload> type() {
        return TYPE;
    }
}
