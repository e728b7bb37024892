package com.mimevel.awakened.client;

import com.mimevel.awakened.client.screen.AdminScreen;
import com.mimevel.awakened.client.screen.CharacterScreen;
import com.mimevel.awakened.client.screen.ReaperAuraSliderScreen;
import com.mimevel.awakened.client.screen.SoulMenuScreen;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;
import com.mimevel.awakened.core.net.AbilityActionPayload;
import com.mimevel.awakened.core.net.ActivateAbilityPayload;
import com.mimevel.awakened.core.net.ExoBoostPayload;
import com.mimevel.awakened.core.net.ExoDeployPayload;
import com.mimevel.awakened.core.net.ExoFlightPayload;
import com.mimevel.awakened.core.net.ExoVisorPayload;
import com.mimevel.awakened.core.net.GeoSeismicTogglePayload;
import com.mimevel.awakened.core.net.ReaperToggleAuraPayload;
import com.mimevel.awakened.core.net.ReleaseAbilityPayload;
import com.mimevel.awakened.core.net.SetActiveSlotPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side input: opening the screen, firing the Active ability, cycling slots. Raw input is translated into the
 *  {@link com.mimevel.awakened.core.net} payloads sent to the server. */
public final class ClientInputHandler {

    private static boolean activateHeld;
    /** slot whose Active-key press fired an ability and still owes the server a release; -1 when none */
    private static int activateSlot = -1;
    /**
     * Indexed like SLOT_KEYS. Each entry holds last tick's isDown, so a press is the change from
     * false to true.
     */
    private static final boolean[] slotHeld = new boolean[AwakenedKeybinds.SLOT_KEYS.length];
    /** slots whose quick-key press fired an ability and still owe the server a release. Tracked per slot so a fast tap —
     *  where the press and the lift both land inside ONE client tick, so the held flag never shows the key down — still
     *  fires and releases exactly that slot once. */
    private static final boolean[] slotFiring = new boolean[AwakenedKeybinds.SLOT_KEYS.length];
    /** last-seen state of the attack key — for detecting the Thunderfall aim trigger on left-click */
    private static boolean attackHeld;
    /** reaper: a quick tap of the secondary key toggles the aura; HOLDING the key opens the slider. */
    private static boolean reaperKeyHeld;
    private static int reaperHeldTicks;
    /**
     * 6 ticks, about 0.3s at 20 ticks per second, separates a tap from a hold.
     */
    private static final int REAPER_HOLD_THRESHOLD = 6;
    /** exosavant: jump double-tap detection (flight toggle). A first press arms a short window; a second press inside it toggles. */
    private static boolean exoJumpHeld;
    private static int exoJumpTapWindow;
    /**
     * The window is set on the first press and decremented in the same tick. A second fresh press
     * is therefore accepted only within the next 6 ticks, and the key must come up in between.
     */
    private static final int EXO_DOUBLE_TAP_TICKS = 7;
    /** exosavant: sprint double-tap while jet-flying (boost). Same arm-then-strike window as jump — only a second tap
     *  fires the burst. */
    private static boolean exoSprintHeld;
    private static int exoSprintTapWindow;

    private ClientInputHandler() {}

    /** Registers the client tick listener on the given event bus. */
    public static void register(IEventBus gameBus) {
        gameBus.addListener(ClientInputHandler::onClientTick);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        ClientPowerState state = ClientPowerState.get();
        state.clientTick();
        AwakenedAnimations.logLoadedOnce();  // one-shot data path check
        Minecraft mc = Minecraft.getInstance();
        // No player: the held mirrors and owed slot releases are cleared without sending anything.
        if (mc.player == null) {
            activateHeld = false;
            activateSlot = -1;
            attackHeld = false;
            Arrays.fill(slotHeld, false);
            Arrays.fill(slotFiring, false);
            return;
        }

        // Possession: while it owns the input, nothing else runs — just drain the press queues so they don't fire later.
        PossessCamera.clientTick();
        // A true return means possession claimed input this tick. drainClicks also sends any
        // release a lifted quick-slot key still owes.
        if (PossessCamera.handleInput()) {
            releaseActivateIfOwed();
            activateHeld = false;
            attackHeld = false;
            drainClicks();
            return;
        }

        // Stone Mech pilot: while piloting owns the input, nothing else runs, and the press queues are drained.
        StoneMechPilot.clientTick();
        if (StoneMechPilot.handleInput()) {
            releaseActivateIfOwed();
            activateHeld = false;
            attackHeld = false;
            drainClicks();
            return;
        }

        // Frozen: no input is sent this tick. Buffered presses would burst-fire the instant the freeze ends — so drain
        // the queues. The held-flag mirrors survive, so the first real tick compares against the true key states.
        if (ClientFreeze.isFrozen()) {
            drainClicks();
            return;
        }

        // character screen
        if (AwakenedKeybinds.OPEN_SCREEN.consumeClick() && mc.screen == null) {
            mc.setScreen(new CharacterScreen());
        }

        // admin panel: only for players with permission level 2
        if (AwakenedKeybinds.OPEN_ADMIN.consumeClick() && mc.screen == null && mc.player.hasPermissions(2)) {
            mc.setScreen(new AdminScreen());
        }

        // The secondary key: the reaper HOLDS it (toggle aura / hold for the slider — see handleReaperAuraKey); the other
        // powers act on the press.
        if ("reaper".equals(state.powerId())) {
            // The reaper branch consumes SECONDARY_ABILITY itself. The other powers' branch must
            // stay in the else, so a click is handled only once.
            handleReaperAuraKey(mc);
        } else if (AwakenedKeybinds.SECONDARY_ABILITY.consumeClick() && mc.screen == null) {
            if ("summoning".equals(state.powerId())) mc.setScreen(new SoulMenuScreen());
            else if ("spider".equals(state.powerId())) mc.setScreen(SpiderWheel.create());
            else if ("geokinetic".equals(state.powerId())) send(GeoSeismicTogglePayload.INSTANCE);
            else if ("exosavant".equals(state.powerId())) mc.setScreen(ExoWheel.create());
        }

        // exosavant suit: deploy/retract and the visor are plain press-to-toggle keys, reserved to the suit.
        if (AwakenedKeybinds.EXO_DEPLOY.consumeClick() && mc.screen == null
                && "exosavant".equals(state.powerId())) send(ExoDeployPayload.INSTANCE);
        if (AwakenedKeybinds.EXO_VISOR.consumeClick() && mc.screen == null
                && "exosavant".equals(state.powerId())) send(ExoVisorPayload.INSTANCE);

        // exosavant: a double-tap of the JUMP key toggles flight. Edge-detected so it fires exactly once per double-tap:
        // a single jump still jumps, and only the second quick press inside the window reaches the server.
        if ("exosavant".equals(state.powerId()) && mc.screen == null) {
            boolean jumpDown = mc.options.keyJump.isDown();
            if (jumpDown && !exoJumpHeld) {
                if (exoJumpTapWindow > 0) {
                    send(ExoFlightPayload.INSTANCE);
                    exoJumpTapWindow = 0;
                } else {
                    exoJumpTapWindow = EXO_DOUBLE_TAP_TICKS;
                }
            }
            exoJumpHeld = jumpDown;
            // The decrement comes after the press check, so the tick that armed the window already
            // counts against it.
            if (exoJumpTapWindow > 0) exoJumpTapWindow--;

            // JET boost: while flying on the jet, a double-tap of SPRINT sends a one-shot burst.
            ExoVisual vis = mc.player.getData(AwakenedAttachments.EXO_VISUAL);
            boolean sprintDown = mc.options.keySprint.isDown();
            // Outside jet flight the sprint window is cleared. A tap made before takeoff therefore
            // cannot pair with one made after.
            if (vis.flying() && vis.jet()) {
                if (sprintDown && !exoSprintHeld) {
                    if (exoSprintTapWindow > 0) {
                        send(ExoBoostPayload.INSTANCE);
                        exoSprintTapWindow = 0;
                    } else {
                        exoSprintTapWindow = EXO_DOUBLE_TAP_TICKS;
                    }
                }
                if (exoSprintTapWindow > 0) exoSprintTapWindow--;
            } else {
                exoSprintTapWindow = 0;
            }
            // The sprint mirror updates in both branches. A sprint key already held at takeoff is
            // not seen as a fresh tap.
            exoSprintHeld = sprintDown;
        } else {
            exoJumpHeld = false;
            exoJumpTapWindow = 0;
            exoSprintHeld = false;
            exoSprintTapWindow = 0;
        }

        // --- everything below is an ability key: a player who isn't awakened is blocked entirely, including the quick
        //     slots. Drain the click queues so nothing stale fires on awakening, and clear held-state.
        if (!state.awakened()) {
            // drainClicks also sends releases owed by quick-slot keys that are up, so no fired
            // ability is left without its release.
            drainClicks();
            activateHeld = false;
            attackHeld = false;
            return;
        }
        Power awakenedPower = PowerRegistry.get(state.powerId());
        // slotCount is 0 when the registry has no power for this id. That disables cycling and all
        // quick slots.
        int slotCount = awakenedPower != null ? awakenedPower.abilityCount() : 0;

        // --- Active ability key: edge-triggered press/release, honouring client-driven abilities ---
        boolean down = AwakenedKeybinds.ACTIVATE.isDown() && mc.screen == null;
        Ability activeAb = awakenedPower != null ? awakenedPower.ability(state.activeSlot()) : null;
        boolean clientDriven = activeAb != null && activeAb.clientDriven();
        // Client-driven abilities get neither a press nor a release from this key. activateHeld is
        // still updated below, so switching to a normal ability while holding the key does not
        // fire it at once.
        if (!clientDriven) {
            if (down && !activateHeld) {
                // Sneak + press = the ability's alternate action instead of its normal fire
                sendPress(mc, activeAb, state.activeSlot());
                activateSlot = state.activeSlot();
            }
        }
        // Tell the server the key was lifted, for the slot the press actually fired
        if (!down) releaseActivateIfOwed();
        activateHeld = down;
        // Only the held state drives the Active key. Queued clicks are discarded every tick so
        // they never pile up.
        while (AwakenedKeybinds.ACTIVATE.consumeClick()) {}

        // Thunderfall: left-click fires the Active ONLY while it's aimed. Not gated on consumeClick — the click is the
        // attack itself. Edge-detected like the other activates, and not while a screen is open.
        boolean attackDown = mc.options.keyAttack.isDown() && mc.screen == null;
        // Fires only on the attack key's down edge while Thunderfall aiming is set. Holding
        // left-click fires once.
        if (attackDown && !attackHeld && state.thunderfallAiming()) {
            send(new ActivateAbilityPayload(state.activeSlot()));
        }
        attackHeld = attackDown;

        // toggles the spider glide preview. Edge-detected one-shot, not a held key.
        if (AwakenedKeybinds.GLIDE_PREVIEW.consumeClick()) {
            SpiderGlidePreview.toggle();
        }

        // the Combat Mode key flips the client config's quick-key mode and reports it on the action bar.
        if (AwakenedKeybinds.COMBAT_MODE.consumeClick()) {
            boolean on = !ClientConfig.QUICK_KEY_MODE.get();
            ClientConfig.QUICK_KEY_MODE.set(on);
            mc.player.displayClientMessage(Component.translatable(on
                    ? "awakened.combat_mode.on" : "awakened.combat_mode.off"), true);
        }

        // --- ability slot cycling ---
        int cycleDir = 0;
        while (AwakenedKeybinds.CYCLE.consumeClick()) cycleDir = 1;
        while (AwakenedKeybinds.CYCLE_BACK.consumeClick()) cycleDir = -1;
        // CYCLE_BACK is read after CYCLE, so it wins when both queued in one tick. Any number of
        // queued presses moves just one slot.
        if (cycleDir != 0 && slotCount > 0) {
            // floorMod wraps both ways. With 4 slots, slot 0 going back gives 3, and slot 3 going
            // forward gives 0. The server is asked for the slot; activeSlot only changes when it
            // syncs back.
            int next = Math.floorMod(state.activeSlot() + cycleDir, slotCount);
            send(new SetActiveSlotPayload(next));
        }

        // --- quick slot keys: the mode follows the client config live. ON: a press selects the slot and FIRES it, and the
        // key UP sends the release. OFF: a press only SWITCHES the active ability, and the Active key fires it.
        boolean quickFire = ClientConfig.QUICK_KEY_MODE.get();
        for (int i = 0; i < AwakenedKeybinds.SLOT_KEYS.length; i++) {
            boolean clicked = false;
            while (AwakenedKeybinds.SLOT_KEYS[i].consumeClick()) clicked = true;
            boolean slotDown = AwakenedKeybinds.SLOT_KEYS[i].isDown() && mc.screen == null;
            // Keys past the power's ability count do nothing. With an unknown power, slotCount is
            // 0 and every key is unusable.
            boolean usable = i < slotCount;
            Ability slotAbility = usable && awakenedPower != null ? awakenedPower.ability(i) : null;
            boolean slotClientDriven = slotAbility != null && slotAbility.clientDriven();
            // A fast tap can arrive as slotDown=false but still as a consumeClick — treat it as a plain press.
            // Clicks are ignored while a menu is open.
            if ((slotDown || (clicked && mc.screen == null)) && !slotHeld[i] && usable) {
                send(new SetActiveSlotPayload(i));
                // A client-driven slot is only selected here, so no release is owed for it.
                if (quickFire && !slotClientDriven) {
                    sendPress(mc, slotAbility, i);
                    slotFiring[i] = true;
                }
            }
            // This also runs when the tap fell inside one tick. The press above was sent and
            // slotFiring set, then slotDown reads false here, so the release follows in the same
            // tick. Opening a screen while holding the key makes slotDown false too, which ends
            // the ability.
            if (!slotDown) releaseSlotIfOwed(i);
            slotHeld[i] = slotDown;
        }
    }

    /** End this slot's ability once, and only if a quick-key press actually fired it. */
    private static void releaseSlotIfOwed(int slot) {
        if (slotFiring[slot]) {
            slotFiring[slot] = false;
            send(new ReleaseAbilityPayload(slot));
        }
    }

    /** End the ability the Active key fired, once, if it still owes a release. */
    private static void releaseActivateIfOwed() {
        if (activateSlot >= 0) {
            send(new ReleaseAbilityPayload(activateSlot));
            activateSlot = -1;
        }
    }

    /** Fire an ability press, or its ALTERNATE action when the player is sneaking and the ability supports it, through
     *  {@link AbilityActionPayload}. */
    private static void sendPress(Minecraft mc, Ability ability, int slot) {
        // With a null ability, or when not sneaking, the plain activate is sent.
        if (ability != null && ability.usesSneakActivate() && mc.options.keyShift.isDown()) {
            send(new AbilityActionPayload(slot, AbilityActionPayload.SNEAK_ACTIVATE));
        } else {
            send(new ActivateAbilityPayload(slot));
        }
    }
    /** reaper: a tap toggles the aura; HOLDING the key opens the slider instead (no toggle on release). */
    private static void handleReaperAuraKey(Minecraft mc) {
        boolean down = AwakenedKeybinds.SECONDARY_ABILITY.isDown() && mc.screen == null;
        if (down) {
            reaperHeldTicks++;
            // Testing == rather than >= opens the slider exactly once per hold, even though the
            // counter keeps rising while the key stays down.
            if (reaperHeldTicks == REAPER_HOLD_THRESHOLD) {          // hit the threshold → open the slider, once, mid-hold
                mc.setScreen(new ReaperAuraSliderScreen());
            }
        } else {
            // Opening the slider sets mc.screen, so the next tick reads the key as up. By then the
            // count is already at or past the threshold, so that false lift never toggles the
            // aura.
            if (reaperKeyHeld && reaperHeldTicks < REAPER_HOLD_THRESHOLD && mc.screen == null) {
                send(ReaperToggleAuraPayload.INSTANCE);   // a quick tap → toggle
            }
            reaperHeldTicks = 0;                                     // a hold leaves the aura as it was
        }
        reaperKeyHeld = down;
        while (AwakenedKeybinds.SECONDARY_ABILITY.consumeClick()) {}   // swallow queued clicks (the held key drives this)
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    /** Drop every pending click so nothing stale fires later. */
    private static void drainClicks() {
        while (AwakenedKeybinds.ACTIVATE.consumeClick()) {}
        while (AwakenedKeybinds.CYCLE.consumeClick()) {}
        while (AwakenedKeybinds.CYCLE_BACK.consumeClick()) {}
        while (AwakenedKeybinds.COMBAT_MODE.consumeClick()) {}
        while (AwakenedKeybinds.SECONDARY_ABILITY.consumeClick()) {}
        while (AwakenedKeybinds.EXO_DEPLOY.consumeClick()) {}
        while (AwakenedKeybinds.EXO_VISOR.consumeClick()) {}
        for (int i = 0; i < AwakenedKeybinds.SLOT_KEYS.length; i++) {
            while (AwakenedKeybinds.SLOT_KEYS[i].consumeClick()) {}
            // Resync the held-state so a key held through this isn't later seen as a fresh press. A lifted slot key
            // ends any ability it had fired, exactly as the main loop would have done the tick the key lifted.
            boolean down = AwakenedKeybinds.SLOT_KEYS[i].isDown();
            if (!down) releaseSlotIfOwed(i);
            // The held state is resynced from the raw key, so a key kept down through a drain is
            // not later read as a new press.
            slotHeld[i] = down;
        }
    }
}
