/*
 * Maps every server-to-client payload type to its stream codec and to a handler that forwards the
 * decoded fields to a static client-side holder, an effect trigger or a screen. Call register once
 * with the registrar during payload registration. After that, NeoForge decodes each packet with
 * its STREAM_CODEC and runs the handler, which only queues the real work with context.enqueueWork.
 * This way the holders, the effects and Minecraft's screen are only touched when the queued task
 * runs on the client main thread. The class keeps no state of its own, and several payloads feed
 * the same holder.
 */
package com.mimevel.awakened.client.net;

import com.mimevel.awakened.client.AwakenScreenFx;
import com.mimevel.awakened.client.AwakenedAnimations;
import com.mimevel.awakened.client.ClientFreeze;
import com.mimevel.awakened.client.ClientPowerState;
import com.mimevel.awakened.client.FaultSteerState;
import com.mimevel.awakened.client.ForcedCamera;
import com.mimevel.awakened.client.GammaRageState;
import com.mimevel.awakened.client.InfusionLie;
import com.mimevel.awakened.client.MeldHidden;
import com.mimevel.awakened.client.PassiveToggleClient;
import com.mimevel.awakened.client.PossessCamera;
import com.mimevel.awakened.client.ReaperAuraState;
import com.mimevel.awakened.client.ReaperHauntFx;
import com.mimevel.awakened.client.ScalerClientState;
import com.mimevel.awakened.client.ScreenShakeFx;
import com.mimevel.awakened.client.ShadowMeldGlide;
import com.mimevel.awakened.client.SolarHealthState;
import com.mimevel.awakened.client.SpiderClientState;
import com.mimevel.awakened.client.SpiderSenseFx;
import com.mimevel.awakened.client.StoneMechPilot;
import com.mimevel.awakened.client.TimeStopFx;
import com.mimevel.awakened.client.screen.CatalystSelectScreen;
import com.mimevel.awakened.client.screen.CatalystSpinnerScreen;
import com.mimevel.awakened.client.screen.InfusionScreen;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.BodyPinState;
import com.mimevel.awakened.core.RealisticMovement;
import com.mimevel.awakened.core.net.AbilityFeedbackPayload;
import com.mimevel.awakened.core.net.AwakenScreenFxPayload;
import com.mimevel.awakened.core.net.CatalystSpinPayload;
import com.mimevel.awakened.core.net.ExoFlightPrefSyncPayload;
import com.mimevel.awakened.core.net.FaultSteerPayload;
import com.mimevel.awakened.core.net.ForcedCameraPayload;
import com.mimevel.awakened.core.net.GammaRagePayload;
import com.mimevel.awakened.core.net.HeldRootPayload;
import com.mimevel.awakened.core.net.InfusionPosePayload;
import com.mimevel.awakened.core.net.MeldHidePayload;
import com.mimevel.awakened.core.net.OpenInfusionScreenPayload;
import com.mimevel.awakened.core.net.PassiveToggleSyncPayload;
import com.mimevel.awakened.core.net.PlayAnimationPayload;
import com.mimevel.awakened.core.net.ReaperAuraPayload;
import com.mimevel.awakened.core.net.ReaperDriftPayload;
import com.mimevel.awakened.core.net.ReaperHauntPayload;
import com.mimevel.awakened.core.net.ScalerStatePayload;
import com.mimevel.awakened.core.net.ScreenShakePayload;
import com.mimevel.awakened.core.net.SolarHealthFxPayload;
import com.mimevel.awakened.core.net.SpiderForceStopPayload;
import com.mimevel.awakened.core.net.SpiderSenseTinglePayload;
import com.mimevel.awakened.core.net.SpiderSpinPayload;
import com.mimevel.awakened.core.net.SpiderStatePayload;
import com.mimevel.awakened.core.net.SpiderTypePayload;
import com.mimevel.awakened.core.net.StartMechPilotPayload;
import com.mimevel.awakened.core.net.StartPossessPayload;
import com.mimevel.awakened.core.net.StopAnimationPayload;
import com.mimevel.awakened.core.net.SyncPowerDataPayload;
import com.mimevel.awakened.core.net.SyncProgressPayload;
import com.mimevel.awakened.core.net.SyncQuestPayload;
import com.mimevel.awakened.core.net.SyncRealisticMovementPayload;
import com.mimevel.awakened.core.net.SyncRelicPayload;
import com.mimevel.awakened.core.net.SyncSkillPayload;
import com.mimevel.awakened.core.net.ThunderfallAimPayload;
import com.mimevel.awakened.core.net.TimeFrozenPayload;
import com.mimevel.awakened.core.net.TimeStopFxPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers NeoForge client packet handlers.
 *
 * <p>Each handler is a tiny lambda that enqueues a call to a single client-side state holder
 * (or screen opener) on the main thread.
 */
public final class ClientPacketHandlers {
    /**
     * A private constructor stops instances from being made; the class is only reached through the
     * static register method.
     */
    private ClientPacketHandlers() {
    }

    /**
     * Binds all client-bound payload handlers.
     *
     * @param registrar the payload registrar
     */
    public static void register(PayloadRegistrar registrar) {
        // The full power-data sync and the narrower progress, skill, quest and relic syncs below
        // all go to ClientPowerState, each through its own method. Each handler passes the whole
        // payload object, so the holder reads whatever fields it needs.
        registrar.playToClient(SyncPowerDataPayload.TYPE, SyncPowerDataPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPowerState.apply(payload)));
        // The progress-only update goes to applyProgress rather than apply, so the holder can
        // route it apart from a full power-data sync.
        registrar.playToClient(SyncProgressPayload.TYPE, SyncProgressPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPowerState.applyProgress(payload)));
        registrar.playToClient(SyncSkillPayload.TYPE, SyncSkillPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPowerState.applySkill(payload)));
        // Quest and relic syncs each get their own ClientPowerState method, and each passes the
        // decoded payload through unchanged.
        registrar.playToClient(SyncQuestPayload.TYPE, SyncQuestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPowerState.applyQuests(payload)));
        registrar.playToClient(SyncRelicPayload.TYPE, SyncRelicPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPowerState.applyRelics(payload)));
        // Ability feedback goes to the same ClientPowerState holder as the syncs, through
        // onFeedback rather than an apply method.
        registrar.playToClient(AbilityFeedbackPayload.TYPE, AbilityFeedbackPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPowerState.onFeedback(payload)));
        // Only the enabled flag is forwarded, and it goes to the core RealisticMovement class's
        // client setter rather than to a client-package holder.
        registrar.playToClient(SyncRealisticMovementPayload.TYPE, SyncRealisticMovementPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> RealisticMovement.setClient(payload.enabled())));
        // The animation value is converted with AwId.of inside the queued task, so the conversion
        // runs on the main thread rather than during decoding.
        registrar.playToClient(PlayAnimationPayload.TYPE, PlayAnimationPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> AwakenedAnimations.play(payload.entityId(), AwId.of(payload.animation()))));
        // The colour, the duration and the shake-only flag go straight to AwakenScreenFx.trigger
        // in the order the payload declares them.
        registrar.playToClient(AwakenScreenFxPayload.TYPE, AwakenScreenFxPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> AwakenScreenFx.trigger(payload.color(), payload.duration(), payload.shakeOnly())));
        // setScreen replaces any screen that is already open, and a new InfusionScreen is built
        // for each packet, so a repeated packet rebuilds the screen with the latest position,
        // charge fraction, tier and ready flag.
        registrar.playToClient(OpenInfusionScreenPayload.TYPE, OpenInfusionScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> Minecraft.getInstance()
                        .setScreen(new InfusionScreen(payload.pos(), payload.chargeFraction(), payload.tier(), payload.ready()))));
        // The time-stop visual flag and the frozen flag below come in separate payloads, so the
        // effect and the client freeze are switched on and off independently.
        registrar.playToClient(TimeStopFxPayload.TYPE, TimeStopFxPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> TimeStopFx.setActive(payload.active())));
        registrar.playToClient(TimeFrozenPayload.TYPE, TimeFrozenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientFreeze.setFrozen(payload.frozen())));
        // Thunderfall aiming is a single boolean stored on ClientPowerState next to the synced
        // power data.
        registrar.playToClient(ThunderfallAimPayload.TYPE, ThunderfallAimPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPowerState.setThunderfallAiming(payload.aiming())));
        // The pose needs both the active flag and a body yaw, so a single payload carries the
        // on/off switch and the facing together.
        registrar.playToClient(InfusionPosePayload.TYPE, InfusionPosePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> InfusionLie.set(payload.active(), payload.bodyYaw())));
        // Possession and mech piloting below both start from a network entity id. Turning that id
        // into an entity is left to PossessCamera and StoneMechPilot.
        registrar.playToClient(StartPossessPayload.TYPE, StartPossessPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> PossessCamera.start(payload.entityId())));
        registrar.playToClient(StartMechPilotPayload.TYPE, StartMechPilotPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> StoneMechPilot.start(payload.entityId())));
        // Stops whatever animation PlayAnimationPayload started on the given entity id; no
        // animation id is needed.
        registrar.playToClient(StopAnimationPayload.TYPE, StopAnimationPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> AwakenedAnimations.stop(payload.entityId())));
        // The hidden flag is keyed by entity id, so the server can hide or show any entity, not
        // only the local player.
        registrar.playToClient(MeldHidePayload.TYPE, MeldHidePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> MeldHidden.set(payload.entityId(), payload.hidden())));
        // None of the payload's fields are read; the packet arriving is the whole signal to call
        // markBenign.
        registrar.playToClient(SolarHealthFxPayload.TYPE, SolarHealthFxPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> SolarHealthState.markBenign()));
        // The whole payload is passed to add, so ScreenShakeFx reads its parameters itself.
        registrar.playToClient(ScreenShakePayload.TYPE, ScreenShakePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ScreenShakeFx.add(payload)));
        // The three scaler flags arrive together and are set in one call, so the client never
        // holds a mix of old and new values from separate packets.
        registrar.playToClient(ScalerStatePayload.TYPE, ScalerStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ScalerClientState.set(
                        payload.rayShifted(), payload.seized(), payload.seizing())));
        // Swing and hang flags, the anchor's x, y and z, and which arm is used are set in one
        // call, so the anchor always matches the flags sent with it.
        registrar.playToClient(SpiderStatePayload.TYPE, SpiderStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> SpiderClientState.set(
                        payload.swinging(), payload.hanging(),
                        payload.anchorX(), payload.anchorY(), payload.anchorZ(), payload.leftArm())));
        // The loaded spider type key and whether gauntlets are present are set separately from the
        // per-tick swing state above.
        registrar.playToClient(SpiderTypePayload.TYPE, SpiderTypePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> SpiderClientState.setLoadedType(
                        payload.typeKey(), payload.hasGauntlets())));
        // The jet preference is the default used by ExoClientState; the class is named in full
        // rather than imported.
        registrar.playToClient(ExoFlightPrefSyncPayload.TYPE, ExoFlightPrefSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> com.mimevel.awakened.client.ExoClientState.setDefaultJet(payload.jet())));
        // The whole collection of passive toggle states is handed over in one call rather than one
        // entry per packet.
        registrar.playToClient(PassiveToggleSyncPayload.TYPE, PassiveToggleSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> PassiveToggleClient.apply(payload.states())));
        // Server-driven force-stop of the local swing.
        registrar.playToClient(SpiderForceStopPayload.TYPE, SpiderForceStopPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> com.mimevel.awakened.client.SpiderSwingController.forceStop()));
        // Spider-Sense tingle: start an overlay pulse.
        registrar.playToClient(SpiderSenseTinglePayload.TYPE, SpiderSenseTinglePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> SpiderSenseFx.trigger(
                        payload.bearingDeg(), payload.intensity(), payload.directional(), payload.kind(),
                        payload.masteryLevel())));
        // Client-side camera spin over a number of ticks.
        registrar.playToClient(SpiderSpinPayload.TYPE, SpiderSpinPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> com.mimevel.awakened.client.SpiderSpin.start(payload.ticks(), payload.yawPerTick())));
        // Brief server-directed camera override.
        registrar.playToClient(ForcedCameraPayload.TYPE, ForcedCameraPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> ForcedCamera.force(payload.ticks(), payload.orbitEntityId())));
        // The payload carries no entity id, so the rooted flag is applied to the local player's
        // own id.
        registrar.playToClient(HeldRootPayload.TYPE, HeldRootPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Minecraft mc = Minecraft.getInstance();
                    // With no local player (for example before a world is joined) the packet is
                    // dropped; the rooted state is not kept for later.
                    if (mc.player != null) {
                        BodyPinState.setClient(mc.player.getId(), payload.rooted());
                    }
                }));
        // Open the catalyst spinner screen.
        registrar.playToClient(CatalystSpinPayload.TYPE, CatalystSpinPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> CatalystSpinnerScreen.open(payload)));
        // Open the catalyst selection screen.
        registrar.playToClient(com.mimevel.awakened.core.net.OpenCatalystSelectPayload.TYPE,
                com.mimevel.awakened.core.net.OpenCatalystSelectPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> CatalystSelectScreen.open(payload)));

        // These handlers use the short names p and ctx but follow the same enqueue pattern. The
        // aura tier and shown percentage are keyed by entity id, and applyLocalAware receives that
        // id along with the values.
        registrar.playToClient(ReaperAuraPayload.TYPE, ReaperAuraPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ReaperAuraState.applyLocalAware(
                        p.entityId(), p.tier(), p.shownPct())));
        // Rage is stored per entity id through put, so each entity's value is tracked separately.
        registrar.playToClient(GammaRagePayload.TYPE, GammaRagePayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> GammaRageState.put(p.entityId(), p.rage())));
        // Only a remaining-tick count is sent; ReaperHauntFx works out the effect's timing from
        // it.
        registrar.playToClient(ReaperHauntPayload.TYPE, ReaperHauntPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ReaperHauntFx.setRemaining(p.remainingTicks())));
        // A single live flag switches fault steering on or off.
        registrar.playToClient(FaultSteerPayload.TYPE, FaultSteerPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> FaultSteerState.set(p.live())));
        // Local-player-scoped: hands the drift state to ShadowMeldGlide, which writes the local
        // player's PhaseState each tick.
        registrar.playToClient(ReaperDriftPayload.TYPE, ReaperDriftPayload.STREAM_CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> {
                    // The local player is looked up only to check that it exists; the drift flag
                    // itself goes to ShadowMeldGlide.
                    var lp = Minecraft.getInstance().player;
                    // When no local player exists the drifting flag is dropped rather than stored,
                    // the same as with the held-root packet.
                    if (lp != null) ShadowMeldGlide.setDrifting(p.drifting());
                }));
    }
}
