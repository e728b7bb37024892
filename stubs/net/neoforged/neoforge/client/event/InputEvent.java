// Stand-in for NeoForge's InputEvent: mouse scrolling and attack/use/pick key presses, both cancellable.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

public abstract class InputEvent extends net.neoforged.bus.api.Event {
    /** Fired when the attack, use or pick-block key is pressed; cancelling stops the vanilla action. */
    public static class InteractionKeyMappingTriggered extends net.neoforged.neoforge.client.event.InputEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public InteractionHand getHand() { return hand; }
        public boolean isAttack() { return keyMapping == Minecraft.getInstance().options.keyAttack; }
        public boolean isUseItem() { return keyMapping == Minecraft.getInstance().options.keyUse; }
        public boolean shouldSwingHand() { return swingHand; }
        public void setSwingHand(boolean swingHand) { this.swingHand = swingHand; }
    }

    /** Fired when the mouse wheel turns in the world (no screen open); cancelling stops the hotbar scroll. */
    public static class MouseScrollingEvent extends net.neoforged.neoforge.client.event.InputEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final double scrollDeltaY;

        public MouseScrollingEvent(double scrollDeltaX, double scrollDeltaY, double mouseX, double mouseY) {
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() { return scrollDeltaY; }
    }
}
