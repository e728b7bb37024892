/*
 * Client-side setup for the "awakened" mod. The constructor runs once when the loader builds the
 * mod. It registers a client config and its config screen, and adds seven listeners to the mod
 * event bus for one-time registration events: keybinds, menu screens, HUD layers, entity
 * renderers, model layer definitions, player render layers and particle providers. It hands the
 * game event bus to dozens of feature classes so they can add their own in-game handlers. It also
 * adds a per-tick listener and installs the predicate that decides which effect entities stay
 * hidden. The registration methods do not call one another. The loader invokes each one when it
 * fires the matching event, and addEntityLayers bakes model layers that registerLayerDefinitions
 * must already have registered under the same keys.
 */
package com.mimevel.awakened;

import com.mimevel.awakened.client.AwakenScreenFx;
import com.mimevel.awakened.client.AwakenedAnimations;
import com.mimevel.awakened.client.AwakenedKeybinds;
import com.mimevel.awakened.client.BreakSpeedClient;
import com.mimevel.awakened.client.ClientConfig;
import com.mimevel.awakened.client.ClientFreeze;
import com.mimevel.awakened.client.ClientInputHandler;
import com.mimevel.awakened.client.EarthRockInput;
import com.mimevel.awakened.client.EarthUpheaveInput;
import com.mimevel.awakened.client.ExoBeamRenderer;
import com.mimevel.awakened.client.ExoFlightFov;
import com.mimevel.awakened.client.ExoFlightHint;
import com.mimevel.awakened.client.ExoJetSound;
import com.mimevel.awakened.client.ExoSuitHide;
import com.mimevel.awakened.client.ExosavantHud;
import com.mimevel.awakened.client.ForcedCamera;
import com.mimevel.awakened.client.GammaRageHud;
import com.mimevel.awakened.client.GammaRageState;
import com.mimevel.awakened.client.InfusionLie;
import com.mimevel.awakened.client.MeldHidden;
import com.mimevel.awakened.client.PhaseFog;
import com.mimevel.awakened.client.PossessCamera;
import com.mimevel.awakened.client.PossessGuardianBeamFx;
import com.mimevel.awakened.client.PossessJumpBarHud;
import com.mimevel.awakened.client.PossessTetherFx;
import com.mimevel.awakened.client.ReaperAuraState;
import com.mimevel.awakened.client.ReaperHauntFx;
import com.mimevel.awakened.client.ReaperSelfAura;
import com.mimevel.awakened.client.RevealClient;
import com.mimevel.awakened.client.ScalerClientHooks;
import com.mimevel.awakened.client.ScalerFov;
import com.mimevel.awakened.client.ScalerWobble;
import com.mimevel.awakened.client.ScreenShakeFx;
import com.mimevel.awakened.client.SentinelArsenalHud;
import com.mimevel.awakened.client.SentinelMusic;
import com.mimevel.awakened.client.ShadowDarknessHud;
import com.mimevel.awakened.client.ShadowFov;
import com.mimevel.awakened.client.ShadowMeldFx;
import com.mimevel.awakened.client.ShadowMeldGlide;
import com.mimevel.awakened.client.SoulHud;
import com.mimevel.awakened.client.SpiderCamera;
import com.mimevel.awakened.client.SpiderFov;
import com.mimevel.awakened.client.SpiderGlidePreview;
import com.mimevel.awakened.client.SpiderHangRender;
import com.mimevel.awakened.client.SpiderHud;
import com.mimevel.awakened.client.SpiderSenseFx;
import com.mimevel.awakened.client.SpiderSpin;
import com.mimevel.awakened.client.SpiderSwingController;
import com.mimevel.awakened.client.SpiderWebRenderer;
import com.mimevel.awakened.client.SpiderWindSound;
import com.mimevel.awakened.client.StaminaHud;
import com.mimevel.awakened.client.StoneMechPilot;
import com.mimevel.awakened.client.SunFov;
import com.mimevel.awakened.client.TelekinesisInput;
import com.mimevel.awakened.client.TimeStopFx;
import com.mimevel.awakened.client.music.BossNoteSequencer;
import com.mimevel.awakened.client.particle.NukeFxParticle;
import com.mimevel.awakened.client.particle.SunMoteParticle;
import com.mimevel.awakened.client.particle.WarpMistParticle;
import com.mimevel.awakened.client.render.AfterimageRenderer;
import com.mimevel.awakened.client.render.ArbiterModel;
import com.mimevel.awakened.client.render.ArbiterRenderer;
import com.mimevel.awakened.client.render.BeltModel;
import com.mimevel.awakened.client.render.BeltRenderLayer;
import com.mimevel.awakened.client.render.BlockFxRenderer;
import com.mimevel.awakened.client.render.EnforcerRenderer;
import com.mimevel.awakened.client.render.ExoFirstPersonArm;
import com.mimevel.awakened.client.render.ExoMissileModel;
import com.mimevel.awakened.client.render.ExoMissileRenderer;
import com.mimevel.awakened.client.render.ExoThrusterLayer;
import com.mimevel.awakened.client.render.ExosavantChipModel;
import com.mimevel.awakened.client.render.ExosavantSuitLayer;
import com.mimevel.awakened.client.render.ExosavantSuitModel;
import com.mimevel.awakened.client.render.GammaSkinLayer;
import com.mimevel.awakened.client.render.GauntletModel;
import com.mimevel.awakened.client.render.GauntletRenderLayer;
import com.mimevel.awakened.client.render.HoverRockRenderer;
import com.mimevel.awakened.client.render.IceShardRenderer;
import com.mimevel.awakened.client.render.InvisibleProjectileRenderer;
import com.mimevel.awakened.client.render.KineticProjectileRenderer;
import com.mimevel.awakened.client.render.LeviathanModel;
import com.mimevel.awakened.client.render.LeviathanRenderer;
import com.mimevel.awakened.client.render.NuclearComposites;
import com.mimevel.awakened.client.render.OverheatRenderLayer;
import com.mimevel.awakened.client.render.OverseerModel;
import com.mimevel.awakened.client.render.OverseerRenderer;
import com.mimevel.awakened.client.render.ReaperFlameLayer;
import com.mimevel.awakened.client.render.SentinelModel;
import com.mimevel.awakened.client.render.SentinelRenderer;
import com.mimevel.awakened.client.render.ShadowBoltRenderer;
import com.mimevel.awakened.client.render.ShadowShapeRenderer;
import com.mimevel.awakened.client.render.StalkerModel;
import com.mimevel.awakened.client.render.StalkerRenderer;
import com.mimevel.awakened.client.render.StoneConstructRenderer;
import com.mimevel.awakened.client.render.StoneMechModel;
import com.mimevel.awakened.client.render.StoneMechRenderer;
import com.mimevel.awakened.client.render.SunOrbRenderer;
import com.mimevel.awakened.client.render.SuppressorModel;
import com.mimevel.awakened.client.render.SuppressorRenderer;
import com.mimevel.awakened.client.render.VfxOwnerHide;
import com.mimevel.awakened.client.render.VfxRenderer;
import com.mimevel.awakened.client.render.WarhammerThrowRenderer;
import com.mimevel.awakened.client.render.archevoker.ArchEvokerCloneRenderer;
import com.mimevel.awakened.client.render.archevoker.ArchEvokerModel;
import com.mimevel.awakened.client.render.archevoker.ArchEvokerRenderer;
import com.mimevel.awakened.client.render.archevoker.EvogatorModel;
import com.mimevel.awakened.client.render.archevoker.EvogatorRenderer;
import com.mimevel.awakened.client.render.archevoker.VexplodeModel;
import com.mimevel.awakened.client.render.archevoker.VexplodeRenderer;
import com.mimevel.awakened.client.render.duelist.VarkosModel;
import com.mimevel.awakened.client.render.duelist.VarkosRenderer;
import com.mimevel.awakened.client.screen.RelicBeltScreen;
import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.AwakenedMenus;
import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.core.AwId;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * With dist set to CLIENT, the loader builds this class only on a physical client. The many
 * client-only classes it references therefore never load on a dedicated server.
 */
@Mod(value = "awakened", dist = Dist.CLIENT)
public final class AwakenedClient {
    /**
     * Two buses are in play. Listeners added to modEventBus handle loading-time registration
     * events, and each addListener call infers the event type from the method's single parameter.
     * NeoForge.EVENT_BUS carries the in-game events, such as ticks, rendering and input, that the
     * feature classes react to for the whole session.
     */
    public AwakenedClient(IEventBus modEventBus, ModContainer container) {
        // The CLIENT type keeps these settings local to each client. Passing
        // ConfigurationScreen::new as the screen factory gives the mod list a generic settings
        // screen built from the registered specs, with no custom screen class.
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // Key mappings are registered through a mod-bus event, so the keybind registration goes
        // here rather than on the game bus.
        modEventBus.addListener(AwakenedKeybinds::register);
        modEventBus.addListener(AwakenedClient::registerMenuScreens);
        modEventBus.addListener(AwakenedClient::registerGuiLayers);
        modEventBus.addListener(AwakenedClient::registerRenderers);
        modEventBus.addListener(AwakenedClient::registerLayerDefinitions);
        modEventBus.addListener(AwakenedClient::addEntityLayers);
        modEventBus.addListener(AwakenedClient::registerParticleProviders);
        // Each register call receives the game bus and adds its own listeners. Listeners with the
        // same priority run in the order they were added, so reordering these lines can change
        // which feature handles a shared event first.
        ClientInputHandler.register(NeoForge.EVENT_BUS);
        BreakSpeedClient.register(NeoForge.EVENT_BUS);
        PossessCamera.register(NeoForge.EVENT_BUS);
        StoneMechPilot.register(NeoForge.EVENT_BUS);
        AwakenScreenFx.register(NeoForge.EVENT_BUS);
        SpiderSenseFx.register(NeoForge.EVENT_BUS);
        ScreenShakeFx.register(NeoForge.EVENT_BUS);
        TimeStopFx.register(NeoForge.EVENT_BUS);
        ClientFreeze.register(NeoForge.EVENT_BUS);
        ShadowFov.register(NeoForge.EVENT_BUS);
        SunFov.register(NeoForge.EVENT_BUS);
        ScalerFov.register(NeoForge.EVENT_BUS);
        ExoFlightFov.register(NeoForge.EVENT_BUS);
        ExoJetSound.register(NeoForge.EVENT_BUS);
        ExoBeamRenderer.register(NeoForge.EVENT_BUS);
        PossessGuardianBeamFx.register(NeoForge.EVENT_BUS);
        SpiderFov.register(NeoForge.EVENT_BUS);
        SpiderCamera.register(NeoForge.EVENT_BUS);
        SpiderWebRenderer.register(NeoForge.EVENT_BUS);
        SpiderSwingController.register(NeoForge.EVENT_BUS);
        SpiderHangRender.register(NeoForge.EVENT_BUS);
        SpiderGlidePreview.register(NeoForge.EVENT_BUS);
        MeldHidden.register(NeoForge.EVENT_BUS);
        ExoSuitHide.register(NeoForge.EVENT_BUS);
        ExoFirstPersonArm.register(NeoForge.EVENT_BUS);
        ShadowMeldGlide.register(NeoForge.EVENT_BUS);
        PhaseFog.register(NeoForge.EVENT_BUS);
        // ClientTickEvent.Post fires once per client tick, after the client's own tick work for
        // that tick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> {
            // aura and rage state only advance while the game is not paused
            Minecraft mc = Minecraft.getInstance();
            // isPaused is true, for example, while the pause menu is open in single player.
            // Ticking is then skipped for the two state classes only.
            if (!mc.isPaused()) {
                ReaperAuraState.tick();
                GammaRageState.tick();
            }
            // These three calls sit outside the pause check, so they run on every client tick,
            // paused or not. The hidden flag read by the VFX predicate below is served by
            // ReaperSelfAura.
            ReaperSelfAura.tick();
            RevealClient.refresh();
            ExoFlightHint.tick();
        });
        // hide the local player's own VFX while the reaper self-hide is active
        VfxOwnerHide.set(ownerId -> {
            LocalPlayer p = Minecraft.getInstance().player;
            // The predicate answers false when no player exists, such as on the title screen, so
            // nothing is hidden then. Otherwise only effects owned by the local player's entity id
            // match. For example, with local id 42 and hidden() true, owner 42 is hidden while
            // owner 57 still renders.
            return p != null && ownerId == p.getId() && ReaperSelfAura.hidden();
        });
        // These registrations follow the tick listener and the predicate, so their listeners are
        // added to the game bus after the tick listener.
        ReaperHauntFx.register(NeoForge.EVENT_BUS);
        InfusionLie.register(NeoForge.EVENT_BUS);
        TelekinesisInput.register(NeoForge.EVENT_BUS);
        EarthRockInput.register(NeoForge.EVENT_BUS);
        EarthUpheaveInput.register(NeoForge.EVENT_BUS);
        SentinelMusic.register(NeoForge.EVENT_BUS);
        BossNoteSequencer.register(NeoForge.EVENT_BUS);
        ScalerClientHooks.register(NeoForge.EVENT_BUS);
        ForcedCamera.register(NeoForge.EVENT_BUS);
        SpiderSpin.register(NeoForge.EVENT_BUS);
        SpiderWindSound.register(NeoForge.EVENT_BUS);
        ScalerWobble.register(NeoForge.EVENT_BUS);
        // Unlike the calls above, this one takes no bus argument.
        AwakenedAnimations.register();
    }

    /**
     * Ties the relic belt menu type to its screen constructor. When that menu is opened for this
     * client, a RelicBeltScreen is built to display it.
     */
    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(AwakenedMenus.RELIC_BELT.get(),
                RelicBeltScreen::new);
    }

    /**
     * Each layer gets an id in the mod's namespace through AwId.of, and these ids must not clash
     * with one another. The anchor passed to registerAbove picks the vanilla layer that the new
     * one is placed over.
     */
    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // The stamina, darkness and rage bars, and later the soul, jump and spider HUDs, are all
        // anchored to the vanilla hotbar layer.
        event.registerAbove(VanillaGuiLayers.HOTBAR, AwId.of("stamina_bar"), new StaminaHud());
        event.registerAbove(VanillaGuiLayers.HOTBAR, AwId.of("shadow_darkness"), new ShadowDarknessHud());
        event.registerAbove(VanillaGuiLayers.HOTBAR, AwId.of("gamma_rage_bar"), new GammaRageHud());
        // screen FX overlays draw above the whole HUD, in registration order
        event.registerAboveAll(AwId.of("awaken_screen_fx"), new AwakenScreenFx.Overlay());
        event.registerAboveAll(AwId.of("spider_sense_fx"), new SpiderSenseFx.Overlay());
        event.registerAboveAll(AwId.of("time_stop_fx"), new TimeStopFx.Overlay());
        event.registerAboveAll(AwId.of("shadow_meld_fx"), new ShadowMeldFx.Overlay());
        event.registerAboveAll(AwId.of("reaper_haunt_fx"), new ReaperHauntFx.Overlay());
        // Unlike the other bars, the arsenal HUD is anchored to the boss overlay layer rather than
        // the hotbar.
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY, AwId.of("sentinel_arsenal"), new SentinelArsenalHud());
        // These are registered after the above-all overlays but are anchored to the hotbar, so
        // they are placed in the stack relative to it, not relative to the overlays.
        event.registerAbove(VanillaGuiLayers.HOTBAR, AwId.of("soul_hud"), new SoulHud());
        event.registerAbove(VanillaGuiLayers.HOTBAR, AwId.of("possess_jump_bar"), new PossessJumpBarHud());
        event.registerAboveAll(AwId.of("possess_tether_fx"), new PossessTetherFx.Overlay());
        event.registerAbove(VanillaGuiLayers.HOTBAR, AwId.of("spider_loaded"), new SpiderHud());
        // Following the ordering noted at the first above-all registration, the visor is the last
        // above-all layer added here and so draws after all the others.
        event.registerAboveAll(AwId.of("exosavant_visor"), new ExosavantHud());
    }

    /**
     * Each entity type is paired with a renderer factory. The framework calls the factory later
     * with a renderer context when it builds renderers, so no renderer is constructed at this
     * point.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AwakenedEntities.KINETIC_CHARGE.get(), KineticProjectileRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.ICE_SHARD.get(), IceShardRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.EXO_MISSILE.get(), ExoMissileRenderer::new);
        // The web shot reuses InvisibleProjectileRenderer instead of a renderer of its own.
        event.registerEntityRenderer(AwakenedEntities.WEB_SHOT.get(), InvisibleProjectileRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.EXO_WARHAMMER.get(), WarhammerThrowRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.VFX.get(), VfxRenderer::new);
        // This is a plain static call placed among the renderer registrations. It is not handed
        // the event.
        NuclearComposites.register();
        event.registerEntityRenderer(AwakenedEntities.BLOCK_FX.get(), BlockFxRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.STONE_CONSTRUCT.get(), StoneConstructRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.HOVER_ROCK.get(), HoverRockRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.STONE_MECH.get(), StoneMechRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.SUN_ORB.get(), SunOrbRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.SHADOW_BOLT.get(), ShadowBoltRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.SHADOW_SHAPE.get(), ShadowShapeRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.AFTERIMAGE.get(), AfterimageRenderer::new);
        // Every entity type that can appear on the client needs a renderer entry, or the render
        // dispatcher has nothing to draw it with. NoopRenderer fills that slot and draws nothing,
        // and it is used here for the soul orb, soul bolt and grip anchor.
        event.registerEntityRenderer(AwakenedEntities.SOUL_ORB.get(), NoopRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.SOUL_BOLT.get(), NoopRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.GRIP_ANCHOR.get(), NoopRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.SUPPRESSOR.get(), SuppressorRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.STALKER.get(), StalkerRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.ENFORCER.get(), EnforcerRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.OVERSEER.get(), OverseerRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.ARBITER.get(), ArbiterRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.SENTINEL.get(), SentinelRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.LEVIATHAN.get(), LeviathanRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.VARKOS.get(), VarkosRenderer::new);
        // The ArchEvoker, its clone, the Evogator and the Vexplode each get a distinct renderer
        // from the archevoker render package.
        event.registerEntityRenderer(AwakenedEntities.ARCHEVOKER.get(), ArchEvokerRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.ARCHEVOKER_CLONE.get(), ArchEvokerCloneRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.EVOGATOR.get(), EvogatorRenderer::new);
        event.registerEntityRenderer(AwakenedEntities.VEXPLODE.get(), VexplodeRenderer::new);
    }

    /**
     * registerSpriteSet links each particle type to the sprite set loaded for it. The factory then
     * receives that SpriteSet and returns the provider that creates particles of this type.
     */
    private static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // the nuke FX particle types share one provider, told apart by kind
        event.registerSpriteSet(AwakenedParticles.FLARE.get(),
                sprites -> new NukeFxParticle.Provider(sprites, NukeFxParticle.FLARE));
        event.registerSpriteSet(AwakenedParticles.BURST.get(),
                sprites -> new NukeFxParticle.Provider(sprites, NukeFxParticle.BURST));
        event.registerSpriteSet(AwakenedParticles.BEAM.get(),
                sprites -> new NukeFxParticle.Provider(sprites, NukeFxParticle.BEAM));
        event.registerSpriteSet(AwakenedParticles.SHOCK.get(),
                sprites -> new NukeFxParticle.Provider(sprites, NukeFxParticle.SHOCK));
        event.registerSpriteSet(AwakenedParticles.EMBER.get(),
                sprites -> new NukeFxParticle.Provider(sprites, NukeFxParticle.EMBER));
        event.registerSpriteSet(AwakenedParticles.SMOKE.get(),
                sprites -> new NukeFxParticle.Provider(sprites, NukeFxParticle.SMOKE));
        event.registerSpriteSet(AwakenedParticles.SPARK.get(),
                sprites -> new NukeFxParticle.Provider(sprites, NukeFxParticle.SPARK));
        event.registerSpriteSet(AwakenedParticles.FALLOUT.get(),
                sprites -> new NukeFxParticle.Provider(sprites, NukeFxParticle.FALLOUT));
        // Warp mist and sun mote have their own provider classes, whose constructors take only the
        // sprite set, so a constructor reference is enough.
        event.registerSpriteSet(AwakenedParticles.WARP_MIST.get(), WarpMistParticle.Provider::new);
        event.registerSpriteSet(AwakenedParticles.SUN_MOTE.get(), SunMoteParticle.Provider::new);
    }

    /**
     * Each LAYER key is paired with a supplier of its mesh definition. addEntityLayers and the
     * listed renderers bake parts by these keys, and baking a key that was never registered here
     * fails.
     */
    private static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(SuppressorModel.LAYER, SuppressorModel::createBodyLayer);
        event.registerLayerDefinition(StalkerModel.LAYER, StalkerModel::createBodyLayer);
        event.registerLayerDefinition(OverseerModel.LAYER, OverseerModel::createBodyLayer);
        event.registerLayerDefinition(ArbiterModel.LAYER, ArbiterModel::createBodyLayer);
        event.registerLayerDefinition(BeltModel.LAYER, BeltModel::createBodyLayer);
        event.registerLayerDefinition(GauntletModel.LAYER, GauntletModel::createBodyLayer);
        event.registerLayerDefinition(ExosavantSuitModel.LAYER, ExosavantSuitModel::createBodyLayer);
        event.registerLayerDefinition(ExosavantChipModel.LAYER, ExosavantChipModel::createBodyLayer);
        event.registerLayerDefinition(ExoMissileModel.LAYER, ExoMissileModel::createBodyLayer);
        event.registerLayerDefinition(SentinelModel.LAYER, SentinelModel::createBodyLayer);
        event.registerLayerDefinition(StoneMechModel.LAYER, StoneMechModel::createBodyLayer);
        event.registerLayerDefinition(LeviathanModel.LAYER, LeviathanModel::createBodyLayer);
        event.registerLayerDefinition(VarkosModel.LAYER, VarkosModel::createBodyLayer);
        event.registerLayerDefinition(ArchEvokerModel.LAYER, ArchEvokerModel::createBodyLayer);
        event.registerLayerDefinition(EvogatorModel.LAYER, EvogatorModel::createBodyLayer);
        event.registerLayerDefinition(VexplodeModel.LAYER, VexplodeModel::createBodyLayer);
    }

    /**
     * The loop runs once per player skin model the event reports, such as wide and slim arms, so
     * both kinds of player renderer get the same extra layers.
     */
    private static void addEntityLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            // getSkin can return null for a skin model with no player renderer. That skin is
            // skipped rather than given layers.
            if (renderer != null) {
                // The parts are baked inside the loop, so each skin's renderer receives its own
                // ModelPart trees instead of sharing one tree across renderers.
                ModelPart belt = event.getEntityModels().bakeLayer(BeltModel.LAYER);
                renderer.addLayer(new BeltRenderLayer(renderer, belt));
                ModelPart gauntlets = event.getEntityModels().bakeLayer(GauntletModel.LAYER);
                renderer.addLayer(new GauntletRenderLayer(renderer, gauntlets));
                ModelPart exoSuit = event.getEntityModels().bakeLayer(ExosavantSuitModel.LAYER);
                ModelPart exoChip = event.getEntityModels().bakeLayer(ExosavantChipModel.LAYER);
                // The suit layer takes two baked parts, the suit and the chip, both baked from
                // layers registered in registerLayerDefinitions.
                renderer.addLayer(new ExosavantSuitLayer(renderer, exoSuit, exoChip));
                // The remaining four layers are built from the renderer alone, with no baked model
                // part.
                renderer.addLayer(new OverheatRenderLayer(renderer));
                renderer.addLayer(new ReaperFlameLayer(renderer));
                renderer.addLayer(new ExoThrusterLayer(renderer));
                // Render layers draw in the order they are added, after the player model itself.
                // The gamma skin layer is added last, so it draws after the belt, gauntlets, suit,
                // overheat, flame and thruster layers.
                renderer.addLayer(new GammaSkinLayer(renderer));
            }
        }
    }
}
