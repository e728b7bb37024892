package com.mimevel.awakened.content.summoning;

import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Attachment types for Summoning: the player's {@link SoulData} and the minion marker. */
public final class SummonAttachments {
    /**
     * Every type here registers under the "awakened" namespace. The suppliers below resolve only
     * after register(modEventBus) has run.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "awakened");

    /** The player's captured-soul bank (counts-by-type + active selection). */
    public static final Supplier<AttachmentType<SoulData>> SOULS = ATTACHMENT_TYPES.register(
            "souls", () -> AttachmentType.builder(SoulData::new)
                    .serialize(SoulData.MAP_CODEC.codec())
                    .sync(SoulData.STREAM_CODEC)
                    .copyOnDeath()
                    .build());

    /** Marks a summoned mob with its owner and the owner-derived power bonus. */
    public static final Supplier<AttachmentType<MinionData>> MINION = ATTACHMENT_TYPES.register(
            "minion", () -> AttachmentType.builder(MinionData::new)
                    .serialize(MinionData.MAP_CODEC.codec())
                    .sync(MinionData.STREAM_CODEC)
                    .build());

    private SummonAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }

    /** The {@link SoulData} attached to a player, auto-created on first access. */
    public static SoulData souls(Player player) {
        // getData builds a fresh SoulData on first access, so this never returns null for a
        // player.
        return player.getData(SOULS);
    }

    /** The {@link MinionData} attached to a mob, or {@link MinionData#NONE} if untagged. */
    public static MinionData minion(Entity entity) {
        // Checking hasData first stops getData from creating an empty marker on every mob queried.
        // Untagged mobs share the NONE instance.
        return entity.hasData(MINION) ? entity.getData(MINION) : MinionData.NONE;
    }
}
