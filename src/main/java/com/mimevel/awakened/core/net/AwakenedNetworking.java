/*
 * Registers the mod's custom network payloads, all under one protocol version string. register
 * takes the registrar from the NeoForge event and binds each client-to-server payload's type and
 * codec to a handler. Each handler defers its work with enqueueWork, resolves the sender through
 * asServerPlayer, and passes the decoded fields to a static gameplay method. Server-to-client
 * payloads are then registered in one of two ways. On a physical client the client's own handler
 * table does it and the method returns early; on a dedicated server serverToClient registers no-op
 * handlers for them.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.client.net.ClientPacketHandlers;
import com.mimevel.awakened.content.FocusedCatalystItem;
import com.mimevel.awakened.content.block.InfusionTankBlock;
import com.mimevel.awakened.content.earth.GeoSeismic;
import com.mimevel.awakened.content.earth.StoneMechControl;
import com.mimevel.awakened.content.exosavant.ExoFlight;
import com.mimevel.awakened.content.exosavant.ExoSuit;
import com.mimevel.awakened.content.exosavant.ExoVisor;
import com.mimevel.awakened.content.exosavant.Failsafe;
import com.mimevel.awakened.content.reaper.ReaperAura;
import com.mimevel.awakened.content.scaler.RayEffects;
import com.mimevel.awakened.content.spider.SpiderTypeSync;
import com.mimevel.awakened.content.spider.WebStrikeAbility;
import com.mimevel.awakened.content.spider.WebSwingAbility;
import com.mimevel.awakened.content.spider.WebWingsAbility;
import com.mimevel.awakened.content.spider.WebZipAbility;
import com.mimevel.awakened.content.summoning.PossessControl;
import com.mimevel.awakened.content.summoning.SoulMenu;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.admin.AdminAction;
import com.mimevel.awakened.core.admin.AdminService;
import com.mimevel.awakened.core.awaken.AwakeningCinematic;
import com.mimevel.awakened.core.power.PassiveToggleService;
import com.mimevel.awakened.core.relic.RelicSystem;
import com.mimevel.awakened.core.skill.SkillSystem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Central payload registration. */
public final class AwakenedNetworking {

    /** Network protocol version passed to the registrar. */
    private static final String VERSION = "19";

    /**
     * Only static members exist here, so the constructor is private and never called.
     */
    private AwakenedNetworking() {}

    /**
     * Each registration ties a payload type id to its stream codec and handler, so a type left out
     * here can be neither sent nor received. Every handler wraps its call in enqueueWork so the
     * gameplay method runs on the main game thread and not on the network thread that decoded the
     * packet.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server compare this version string when negotiating, so peers that register a
        // different VERSION for these payloads are not matched.
        PayloadRegistrar r = event.registrar(VERSION);

        // -- client → server --
        r.playToServer(ActivateAbilityPayload.TYPE, ActivateAbilityPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> PowerService.activate(asServerPlayer(ctx), p.slot())));
        // Carries the same single slot field as the activate payload and hands it to release. No
        // range check on the slot is done at this layer.
        r.playToServer(ReleaseAbilityPayload.TYPE, ReleaseAbilityPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> PowerService.release(asServerPlayer(ctx), p.slot())));
        // Only the slot number crosses the wire; choosing the active slot is left entirely to
        // PowerService.setActiveSlot.
        r.playToServer(SetActiveSlotPayload.TYPE, SetActiveSlotPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> PowerService.setActiveSlot(asServerPlayer(ctx), p.slot())));
        // The action travels as a numeric id and is turned back into an AdminAction by
        // AdminAction.byId before the call. powerId and intArg are passed through unchanged.
        r.playToServer(AdminActionPayload.TYPE, AdminActionPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> AdminService.handle(asServerPlayer(ctx),
                                AdminAction.byId(p.action()), p.powerId(), p.intArg())));
        // statId names the stat and delta is the requested change; both are forwarded as decoded.
        r.playToServer(AllocateStatPayload.TYPE, AllocateStatPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> SkillSystem.handleAllocate(asServerPlayer(ctx), p.statId(), p.delta())));
        // Pairs a slot with an action value so a single payload type can carry several per-ability
        // commands.
        r.playToServer(AbilityActionPayload.TYPE, AbilityActionPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> PowerService.abilityAction(asServerPlayer(ctx), p.slot(), p.action())));
        // Carries no field that is read; only the sender identity reaches RelicSystem.openBelt.
        r.playToServer(OpenBeltPayload.TYPE, OpenBeltPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> RelicSystem.openBelt(asServerPlayer(ctx))));
        // The equip flag decides which way the belt change goes inside RelicSystem.handleBelt.
        r.playToServer(EquipBeltPayload.TYPE, EquipBeltPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> RelicSystem.handleBelt(asServerPlayer(ctx), p.equip())));
        // The block position comes from the client and reaches InfusionTankBlock.begin without any
        // distance or block check here.
        r.playToServer(BeginInfusionPayload.TYPE, BeginInfusionPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> InfusionTankBlock.begin(asServerPlayer(ctx), p.pos())));
        // The soul menu sends one payload shape for all its actions, distinguished by action, with
        // soulType and amount as its arguments.
        r.playToServer(SoulMenuPayload.TYPE, SoulMenuPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> SoulMenu.handle(asServerPlayer(ctx), p.action(), p.soulType(), p.amount())));
        // A field-less request; PossessControl.teleportBody acts on the sender alone.
        r.playToServer(PossessTeleportPayload.TYPE, PossessTeleportPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> PossessControl.teleportBody(asServerPlayer(ctx))));
        // Look angles plus movement flags arrive as one snapshot per packet. The fields match
        // StoneMechInputPayload, which feeds StoneMechControl.input the same way.
        r.playToServer(PossessInputPayload.TYPE, PossessInputPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> PossessControl.input(asServerPlayer(ctx), p.yaw(), p.pitch(),
                                p.forward(), p.strafe(), p.jump(), p.sprint())));
        // A single action value selects what the possessed body does.
        r.playToServer(PossessActionPayload.TYPE, PossessActionPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> PossessControl.action(asServerPlayer(ctx), p.action())));
        // A field-less request; RayEffects.struggle acts on the sender alone.
        r.playToServer(StrugglePayload.TYPE, StrugglePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> RayEffects
                                .struggle(asServerPlayer(ctx))));
        // Sends which hand holds the catalyst (offHand) along with the list of chosen power ids
        // for confirmation.
        r.playToServer(FocusedRerollPayload.TYPE, FocusedRerollPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> FocusedCatalystItem.handleConfirm(asServerPlayer(ctx),
                                p.offHand(), p.powerIds())));
        // A field-less request to skip the delay in the awakening cinematic.
        r.playToServer(SkipCatalystSpinPayload.TYPE, SkipCatalystSpinPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> AwakeningCinematic
                                .skipDelay(asServerPlayer(ctx))));
        // Actions 6 and 7 drive the web wings; every other action is a swing.
        r.playToServer(SpiderSwingPayload.TYPE, SpiderSwingPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> {
                    // For example, action 6 or 7 goes to the wings and action 3 goes to the swing.
                    // In both branches the whole payload is handed over, so each ability reads the
                    // fields it needs.
                    if (p.action() == 6 || p.action() == 7) {
                        WebWingsAbility.handleClientWings(asServerPlayer(ctx), p);
                    } else {
                        WebSwingAbility.handleClientSwing(asServerPlayer(ctx), p);
                    }
                }));
        // As with swing and strike, the full payload object is passed on rather than single
        // fields.
        r.playToServer(SpiderZipPayload.TYPE, SpiderZipPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> WebZipAbility.handleClientZip(asServerPlayer(ctx), p)));
        // Hands the whole payload to WebStrikeAbility.handleClientStrike.
        r.playToServer(SpiderStrikePayload.TYPE, SpiderStrikePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> WebStrikeAbility.handleClientStrike(asServerPlayer(ctx), p)));
        // typeKey is the selected spider type as a string key, forwarded to SpiderTypeSync.
        r.playToServer(SpiderSelectTypePayload.TYPE, SpiderSelectTypePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> SpiderTypeSync.handleSelect(asServerPlayer(ctx), p.typeKey())));
        // toggle flips the aura state, setShown takes a percentage, and setSelfHidden takes a
        // flag. All three are routed to ReaperAura.
        r.playToServer(ReaperToggleAuraPayload.TYPE, ReaperToggleAuraPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> ReaperAura.toggle(asServerPlayer(ctx))));
        r.playToServer(ReaperSetAuraPayload.TYPE, ReaperSetAuraPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> ReaperAura.setShown(asServerPlayer(ctx), p.shownPct())));
        // Hide-self toggle for the reaper aura.
        r.playToServer(ReaperHideAuraPayload.TYPE, ReaperHideAuraPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> ReaperAura.setSelfHidden(asServerPlayer(ctx), p.hide())));
        // Seismic toggle
        r.playToServer(GeoSeismicTogglePayload.TYPE, GeoSeismicTogglePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> GeoSeismic.toggle(asServerPlayer(ctx))));

        // Exo-Savant suit controls (client → server)
        r.playToServer(ExoDeployPayload.TYPE, ExoDeployPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> ExoSuit.toggle(asServerPlayer(ctx))));
        // ExoFlight is reached by four payloads: this flight toggle, the afterburner, the
        // default-flight preference and the synced movement input.
        r.playToServer(ExoFlightPayload.TYPE, ExoFlightPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> ExoFlight.toggleFlight(asServerPlayer(ctx))));
        // The visor, deploy and failsafe toggles carry no fields; each flips state on the server
        // for the sender.
        r.playToServer(ExoVisorPayload.TYPE, ExoVisorPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> ExoVisor.toggle(asServerPlayer(ctx))));
        r.playToServer(ExoFailsafePayload.TYPE, ExoFailsafePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> Failsafe.toggle(asServerPlayer(ctx))));
        // A field-less trigger for the afterburner.
        r.playToServer(ExoBoostPayload.TYPE, ExoBoostPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> ExoFlight.igniteAfterburner(asServerPlayer(ctx))));
        // Default-flight preference toggle.
        r.playToServer(ExoFlightPrefPayload.TYPE, ExoFlightPrefPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> ExoFlight.toggleDefaultFlight(asServerPlayer(ctx))));
        // Passive toggle key — client → server.
        r.playToServer(PassiveTogglePayload.TYPE, PassiveTogglePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> PassiveToggleService.toggle(asServerPlayer(ctx), p.key())));

        // Forward/backward/jump input for exo flight.
        r.playToServer(ExoInputPayload.TYPE, ExoInputPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> ExoFlight.setSyncedInput(
                                asServerPlayer(ctx), p.forward(), p.backward(), p.jump())));
        // Stone mech piloting.
        r.playToServer(StoneMechInputPayload.TYPE, StoneMechInputPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> StoneMechControl.input(asServerPlayer(ctx), p.yaw(), p.pitch(),
                                p.forward(), p.strafe(), p.jump(), p.sprint())));
        // Separate from the mech input payload, so discrete actions are not mixed into the
        // per-packet movement snapshot.
        r.playToServer(StoneMechActionPayload.TYPE, StoneMechActionPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(
                        () -> StoneMechControl.action(asServerPlayer(ctx), p.action())));

        // The client-to-server registrations above run on both distributions, because a physical
        // client hosts an integrated server that must receive them.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The client registers its own handlers for the server → client payloads.
            ClientPacketHandlers.register(r);
            // Returning here skips the no-op registrations below, so the server-to-client types
            // are registered only through the client handler table on this side.
            return;
        }

        // -- server → client (no-op handlers on the dedicated server) --
        serverToClient(r, SyncPowerDataPayload.TYPE, SyncPowerDataPayload.STREAM_CODEC);
        serverToClient(r, SyncProgressPayload.TYPE, SyncProgressPayload.STREAM_CODEC);
        serverToClient(r, SyncSkillPayload.TYPE, SyncSkillPayload.STREAM_CODEC);
        serverToClient(r, SyncQuestPayload.TYPE, SyncQuestPayload.STREAM_CODEC);
        serverToClient(r, SyncRelicPayload.TYPE, SyncRelicPayload.STREAM_CODEC);
        serverToClient(r, AbilityFeedbackPayload.TYPE, AbilityFeedbackPayload.STREAM_CODEC);
        serverToClient(r, SyncRealisticMovementPayload.TYPE,
                SyncRealisticMovementPayload.STREAM_CODEC);
        serverToClient(r, PlayAnimationPayload.TYPE, PlayAnimationPayload.STREAM_CODEC);
        serverToClient(r, AwakenScreenFxPayload.TYPE, AwakenScreenFxPayload.STREAM_CODEC);
        serverToClient(r, OpenInfusionScreenPayload.TYPE,
                OpenInfusionScreenPayload.STREAM_CODEC);
        serverToClient(r, InfusionPosePayload.TYPE, InfusionPosePayload.STREAM_CODEC);
        serverToClient(r, TimeStopFxPayload.TYPE, TimeStopFxPayload.STREAM_CODEC);
        serverToClient(r, TimeFrozenPayload.TYPE, TimeFrozenPayload.STREAM_CODEC);
        serverToClient(r, ThunderfallAimPayload.TYPE, ThunderfallAimPayload.STREAM_CODEC);
        serverToClient(r, StartPossessPayload.TYPE, StartPossessPayload.STREAM_CODEC);
        serverToClient(r, StartMechPilotPayload.TYPE, StartMechPilotPayload.STREAM_CODEC);
        serverToClient(r, StopAnimationPayload.TYPE, StopAnimationPayload.STREAM_CODEC);
        serverToClient(r, MeldHidePayload.TYPE, MeldHidePayload.STREAM_CODEC);
        serverToClient(r, SolarHealthFxPayload.TYPE, SolarHealthFxPayload.STREAM_CODEC);
        serverToClient(r, ScreenShakePayload.TYPE, ScreenShakePayload.STREAM_CODEC);
        serverToClient(r, ScalerStatePayload.TYPE, ScalerStatePayload.STREAM_CODEC);
        serverToClient(r, SpiderStatePayload.TYPE, SpiderStatePayload.STREAM_CODEC);
        serverToClient(r, SpiderTypePayload.TYPE, SpiderTypePayload.STREAM_CODEC);
        serverToClient(r, SpiderForceStopPayload.TYPE, SpiderForceStopPayload.STREAM_CODEC);
        serverToClient(r, SpiderSenseTinglePayload.TYPE,
                SpiderSenseTinglePayload.STREAM_CODEC);
        serverToClient(r, SpiderSpinPayload.TYPE, SpiderSpinPayload.STREAM_CODEC);
        serverToClient(r, ForcedCameraPayload.TYPE, ForcedCameraPayload.STREAM_CODEC);
        serverToClient(r, CatalystSpinPayload.TYPE, CatalystSpinPayload.STREAM_CODEC);
        serverToClient(r, OpenCatalystSelectPayload.TYPE,
                OpenCatalystSelectPayload.STREAM_CODEC);
        serverToClient(r, ReaperAuraPayload.TYPE, ReaperAuraPayload.STREAM_CODEC);
        serverToClient(r, GammaRagePayload.TYPE, GammaRagePayload.STREAM_CODEC);
        serverToClient(r, ReaperDriftPayload.TYPE, ReaperDriftPayload.STREAM_CODEC);
        serverToClient(r, ReaperHauntPayload.TYPE, ReaperHauntPayload.STREAM_CODEC);
        serverToClient(r, FaultSteerPayload.TYPE, FaultSteerPayload.STREAM_CODEC);
        serverToClient(r, ExoFlightPrefSyncPayload.TYPE,
                ExoFlightPrefSyncPayload.STREAM_CODEC);
        serverToClient(r, PassiveToggleSyncPayload.TYPE,
                PassiveToggleSyncPayload.STREAM_CODEC);
        serverToClient(r, HeldRootPayload.TYPE, HeldRootPayload.STREAM_CODEC);
    }

    /**
     * Generic over the payload type so one helper fits every record. The codec may accept any
     * supertype of RegistryFriendlyByteBuf.
     */
    private static <T extends CustomPacketPayload> void serverToClient(PayloadRegistrar r,
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        // An empty handler is enough for registration, since the dedicated server only encodes
        // these payloads and never receives them.
        r.playToClient(type, codec, (p, ctx) -> {
            // Registered only so the server can send these; nothing is handled here.
        });
    }

    /**
     * Pattern-matches the context's player and returns it as a ServerPlayer, or null otherwise.
     * The handlers above pass the result straight into the gameplay call without checking for
     * null.
     */
    private static ServerPlayer asServerPlayer(
            IPayloadContext ctx) {
        return ctx.player() instanceof ServerPlayer sp ? sp : null;
    }
}
