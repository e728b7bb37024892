package com.mimevel.awakened.content.reaper;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Reaper player attachments: the soul ledger, saved, synced to the client and
 * kept through death.
 */
public final class ReaperAttachments {

    private ReaperAttachments() {}

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
        DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "awakened");

    /** The reaper's soul ledger. {@code copyOnDeath()} carries it through death. */
    public static final Supplier<AttachmentType<ReaperSoulData>> REAPER_SOULS = ATTACHMENT_TYPES.register(
        "reaper_souls",
        () -> AttachmentType.builder(ReaperSoulData::new)
            .serialize(ReaperSoulData.MAP_CODEC.codec())
            .sync(ReaperSoulData.STREAM_CODEC)
            .copyOnDeath()
            .build());

    /** Register the attachment types against the mod bus. */
    public static void register(IEventBus modEventBus) {
        // Must run while the mod bus is being set up, before registration events fire, or
        // REAPER_SOULS never resolves.
        ATTACHMENT_TYPES.register(modEventBus);
    }

    /** The player's live soul ledger. */
    public static ReaperSoulData souls(Player player) {
        // getData creates a default ReaperSoulData when the player has none yet, so this never
        // returns null.
        return player.getData(REAPER_SOULS);
    }

    /** Add {@code n} collected souls and write the attachment back. */
    public static void add(Player player, long n) {
        ReaperSoulData data = player.getData(REAPER_SOULS);
        data.add(n);
        // The ledger is mutated in place; writing it back through setData is what lets the synced
        // attachment push the change to the client.
        player.setData(REAPER_SOULS, data);
    }

    /** Withdraw {@code n} souls and write the attachment back. */
    public static void withdraw(Player player, long n) {
        ReaperSoulData data = player.getData(REAPER_SOULS);
        data.withdraw(n);
        player.setData(REAPER_SOULS, data);
    }

    /** Force the soul count and write the attachment back so the new value
     *  syncs and persists. */
    public static void set(Player player, long n) {
        ReaperSoulData data = player.getData(REAPER_SOULS);
        data.set(n);
        player.setData(REAPER_SOULS, data);
    }
}
