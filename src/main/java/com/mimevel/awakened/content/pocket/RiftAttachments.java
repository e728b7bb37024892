package com.mimevel.awakened.content.pocket;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Deferred registration for the rift's player attachments. */
public final class RiftAttachments {

    /**
     * Entries exist only after register has attached this register to the mod event bus.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "awakened");

    /** The rift stash, serialized and copied on death. */
    public static final Supplier<AttachmentType<RiftStashData>> STASH = ATTACHMENT_TYPES.register(
            "pocket_stash",
            () -> AttachmentType.builder(RiftStashData::new)
                    .serialize(RiftStashData.MAP_CODEC.codec())
                    .copyOnDeath()
                    .build());

    private RiftAttachments() { }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }

    /** The player's rift stash — one inventory for the overworld and the rift alike. */
    public static RiftStashData stash(Player player) {
        // The attachment is created empty on first access. copyOnDeath carries the stash across
        // respawn.
        return player.getData(STASH);
    }
}
