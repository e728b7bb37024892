/*
 * Bootstraps the mod when NeoForge constructs it. The constructor registers the common config,
 * hands the mod event bus to each content and attachment register, and adds the networking and
 * common-setup listeners to that bus. It also attaches gameplay, command, path, quest, XP and
 * cinematic listeners to the global NeoForge bus. Later, during common setup, powers, quests and
 * relics are registered and balance keys logged on the main thread.
 */
package com.mimevel.awakened;

import com.mimevel.awakened.content.AwakenedBlockEntities;
import com.mimevel.awakened.content.AwakenedBlocks;
import com.mimevel.awakened.content.AwakenedEffects;
import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.content.AwakenedMenus;
import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.content.AwakenedPowers;
import com.mimevel.awakened.content.AwakenedQuests;
import com.mimevel.awakened.content.AwakenedRecipes;
import com.mimevel.awakened.content.AwakenedRelics;
import com.mimevel.awakened.content.AwakenedSounds;
import com.mimevel.awakened.content.earth.EarthEvents;
import com.mimevel.awakened.content.exosavant.ExoGearDrops;
import com.mimevel.awakened.content.pocket.RiftAttachments;
import com.mimevel.awakened.content.reaper.ReaperAttachments;
import com.mimevel.awakened.content.reaper.ReaperEvents;
import com.mimevel.awakened.content.summoning.SummonAttachments;
import com.mimevel.awakened.content.summoning.SummonEvents;
import com.mimevel.awakened.core.awaken.AwakeningCinematic;
import com.mimevel.awakened.core.command.FailsafeCommand;
import com.mimevel.awakened.core.command.GammaPreviewCommand;
import com.mimevel.awakened.core.command.MasteryCommand;
import com.mimevel.awakened.core.command.NearDeathAwakenCommand;
import com.mimevel.awakened.core.command.PortalPreviewCommand;
import com.mimevel.awakened.core.command.PowerCommand;
import com.mimevel.awakened.core.command.RealisticMovementCommand;
import com.mimevel.awakened.core.command.SkillCommand;
import com.mimevel.awakened.core.command.UniquePowersCommand;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.event.AwakenedGameEvents;
import com.mimevel.awakened.core.net.AwakenedNetworking;
import com.mimevel.awakened.core.progression.AbilityBalanceKeys;
import com.mimevel.awakened.core.quest.QuestActivityEvents;
import com.mimevel.awakened.core.skill.ActivityXpEvents;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Mod entrypoint. Wires config, deferred registers and event listeners.
 */
@Mod(Awakened.MOD_ID)
public final class Awakened {

    public static final String MOD_ID = "awakened";
    /**
     * LogUtils.getLogger names the logger after the calling class. It is public static so other
     * classes can log through the same instance.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge injects this mod's own event bus and container. modEventBus carries lifecycle and
     * registration events for this mod only, while NeoForge.EVENT_BUS, used further down, carries
     * in-game events such as commands and ticks.
     */
    public Awakened(IEventBus modEventBus, ModContainer modContainer) {
        // Config.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Deferred registers.
        AwakenedAttachments.register(modEventBus);
        // These registers run inside the constructor so their listeners are on the mod bus before
        // that bus fires its registration events; calling them later would miss those events.
        RiftAttachments.register(modEventBus);
        SummonAttachments.register(modEventBus);
        ReaperAttachments.register(modEventBus);
        AwakenedEntities.register(modEventBus);
        AwakenedBlocks.register(modEventBus);
        AwakenedBlockEntities.register(modEventBus);
        AwakenedItems.register(modEventBus);
        AwakenedEffects.register(modEventBus);
        AwakenedParticles.register(modEventBus);
        AwakenedSounds.register(modEventBus);
        AwakenedRecipes.register(modEventBus);
        AwakenedMenus.register(modEventBus);

        // Networking.
        modEventBus.addListener(AwakenedNetworking::register);

        // commonSetup is not run here. It is queued as a listener and fires after registration,
        // once FMLCommonSetupEvent is posted.
        modEventBus.addListener(this::commonSetup);

        // NeoForge event bus — gameplay listeners.
        AwakenedGameEvents.register(NeoForge.EVENT_BUS);

        // Commands.
        RealisticMovementCommand.register(NeoForge.EVENT_BUS);
        // Each command class is handed the game bus rather than the mod bus, because command
        // registration is a game-bus event.
        NearDeathAwakenCommand.register(NeoForge.EVENT_BUS);
        FailsafeCommand.register(NeoForge.EVENT_BUS);
        PowerCommand.register(NeoForge.EVENT_BUS);
        UniquePowersCommand.register(NeoForge.EVENT_BUS);
        MasteryCommand.register(NeoForge.EVENT_BUS);
        SkillCommand.register(NeoForge.EVENT_BUS);
        PortalPreviewCommand.register(NeoForge.EVENT_BUS);
        GammaPreviewCommand.register(NeoForge.EVENT_BUS);
        // Exosavant gear drops.
        ExoGearDrops.register(NeoForge.EVENT_BUS);
        // Summoning path events.
        SummonEvents.register(NeoForge.EVENT_BUS);
        // Reaper path events.
        ReaperEvents.register(NeoForge.EVENT_BUS);
        // Earth path events.
        EarthEvents.register(NeoForge.EVENT_BUS);
        // Quest activity events.
        QuestActivityEvents.register(NeoForge.EVENT_BUS);
        // Leveling: activity XP.
        ActivityXpEvents.register(NeoForge.EVENT_BUS);
        // Awakening cinematic.
        AwakeningCinematic.register(NeoForge.EVENT_BUS);

        // Logged only after every register and listener call above has returned without throwing.
        LOGGER.info("Awakened: bootstrapping mod '{}'.", MOD_ID);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // Common setup can run in parallel across mods; enqueueWork defers this block to the main
        // thread so the static registries it fills are not touched concurrently.
        event.enqueueWork(() -> {
            AwakenedPowers.registerAll();
            AwakenedQuests.registerAll();
            AwakenedRelics.registerAll();
            // Runs after the three registerAll calls in the same queued block, so any keys they
            // add are already present when logged.
            AbilityBalanceKeys.logAll();
        });
    }
}
