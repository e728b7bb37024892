package com.mimevel.awakened.client;

import com.mimevel.awakened.core.net.AbilityActionPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * While the Activate key is held on an ability with grip controls, left-click sends a grip action
 * instead of attacking, and scrolling sends grip actions instead of changing the hotbar slot.
 */
public final class TelekinesisInput {

    private TelekinesisInput() {
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(TelekinesisInput::onInteract);
        gameBus.addListener(TelekinesisInput::onScroll);
    }

    private static void onInteract(InputEvent.InteractionKeyMappingTriggered event) {
        // Grip controls need: awakened, Activate held, and an active ability that uses grip
        // controls. Otherwise input passes through.
        if (!gripping()) return;
        if (event.isAttack()) {
            // LMB → grip action 0 instead of an attack; also suppress the hand swing.
            event.setCanceled(true);
            event.setSwingHand(false);
            PacketDistributor.sendToServer(
                    new AbilityActionPayload(
                            ClientPowerState.get().activeSlot(), AbilityActionPayload.FLING));
        }
        // isUseItem (RMB) is left alone → normal use/place/interact passes through.
    }

    private static void onScroll(InputEvent.MouseScrollingEvent event) {
        if (!gripping()) return;
        double dy = event.getScrollDeltaY();
        // A zero vertical delta is left uncanceled, so the hotbar handles it normally.
        if (dy == 0) return;
        event.setCanceled(true); // don't change the held hotbar slot
        // Scroll actions share the payload with click: up extends the grip, down retracts it.
        int action = dy > 0 ? AbilityActionPayload.EXTEND : AbilityActionPayload.RETRACT;
        PacketDistributor.sendToServer(
                new AbilityActionPayload(
                        ClientPowerState.get().activeSlot(), action));
    }

    private static boolean gripping() {
        ClientPowerState state = ClientPowerState.get();
        if (!state.awakened() || !AwakenedKeybinds.ACTIVATE.isDown()) return false;
        Power power = PowerRegistry.get(state.powerId());
        if (power == null) return false;
        Ability ability = power.ability(state.activeSlot());
        return ability != null && ability.usesGripControls();
    }
}
