package com.mimevel.awakened.core.data;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Data attachment types. Those with a codec are saved with their holder; those marked
 * {@code copyOnDeath()} are kept across player death.
 */
public final class AwakenedAttachments {

    /**
     * Every type lives in the "awakened" namespace. Its supplier resolves only after register()
     * has added this DeferredRegister to the mod bus.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "awakened");

    /**
     * Each holder gets its own PowerData from the factory. The codec saves it, and copyOnDeath
     * carries it to the respawned player.
     */
    public static final Supplier<AttachmentType<PowerData>> POWER_DATA =
            ATTACHMENT_TYPES.register("power_data", () -> AttachmentType.builder(PowerData::new)
                    .serialize(PowerData.MAP_CODEC.codec())
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<ProgressData>> PROGRESS_DATA =
            ATTACHMENT_TYPES.register("progress_data", () -> AttachmentType.builder(ProgressData::new)
                    .serialize(ProgressData.MAP_CODEC.codec())
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<SkillData>> SKILL_DATA =
            ATTACHMENT_TYPES.register("skill_data", () -> AttachmentType.builder(SkillData::new)
                    .serialize(SkillData.MAP_CODEC.codec())
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<QuestData>> QUEST_DATA =
            ATTACHMENT_TYPES.register("quest_data", () -> AttachmentType.builder(QuestData::new)
                    .serialize(QuestData.MAP_CODEC.codec())
                    .copyOnDeath()
                    .build());

    /**
     * Of the saved types, this is the only one also synced to clients through its stream codec.
     */
    public static final Supplier<AttachmentType<RelicData>> RELIC_DATA =
            ATTACHMENT_TYPES.register("relic_data", () -> AttachmentType.builder(RelicData::new)
                    .serialize(RelicData.MAP_CODEC.codec())
                    .sync(RelicData.STREAM_CODEC)
                    .copyOnDeath()
                    .build());

    /** Spider visual state, synced to clients and never saved. */
    public static final Supplier<AttachmentType<SpiderVisual>> SPIDER_VISUAL =
            ATTACHMENT_TYPES.register("spider_visual", () -> AttachmentType.builder(() -> SpiderVisual.NONE)
                    .sync(SpiderVisual.STREAM_CODEC)
                    .build());

    /**
     * Live Exo Suit state the client animates from, synced to clients. One bit-packed attachment
     * instead of many separate booleans.
     */
    public static final Supplier<AttachmentType<ExoVisual>> EXO_VISUAL =
            ATTACHMENT_TYPES.register("exo_visual", () -> AttachmentType.builder(() -> ExoVisual.STOWED)
                    .sync(ExoVisual.STREAM_CODEC)
                    .build());

    /**
     * The six stored Exo gear pieces (gauntlets, boots, chest, leggings, helm, chip). Saved and kept
     * on death, but not synced.
     */
    public static final Supplier<AttachmentType<ExoGear>> EXO_GEAR =
            ATTACHMENT_TYPES.register("exo_gear", () -> AttachmentType.builder(ExoGear::new)
                    .serialize(ExoGear.MAP_CODEC.codec())
                    .copyOnDeath()
                    .build());

    /**
     * Defaults to 0. It is saved under the field "at" but is not copyOnDeath, so it reads 0 again
     * after a death.
     */
    public static final Supplier<AttachmentType<Long>> DISCORD_LAST_SHOWN =
            ATTACHMENT_TYPES.register("discord_last_shown", () -> AttachmentType.builder(() -> 0L)
                    .serialize(Codec.LONG.fieldOf("at").codec())
                    .build());

    private AwakenedAttachments() {}

    /**
     * This must get the mod event bus. The command classes instead take the game bus.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }

    /**
     * getData creates the default instance on first access, so these accessors never return null.
     */
    public static PowerData get(Player player) {
        return player.getData(POWER_DATA);
    }

    public static ProgressData progress(Player player) {
        return player.getData(PROGRESS_DATA);
    }

    public static SkillData skill(Player player) {
        return player.getData(SKILL_DATA);
    }

    public static QuestData quests(Player player) {
        return player.getData(QUEST_DATA);
    }

    public static RelicData relics(Player player) {
        return player.getData(RELIC_DATA);
    }

    /**
     * Damage ledger keyed by UUID. It has no codec, so it is runtime state only and never written
     * to disk.
     */
    public static final Supplier<AttachmentType<Map<UUID, Float>>> DAMAGE_LEDGER =
            ATTACHMENT_TYPES.register("damage_ledger", () -> AttachmentType.<Map<UUID, Float>>builder(
                            () -> new HashMap<>())
                    .build());

}
