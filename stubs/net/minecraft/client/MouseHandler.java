// Stand-in for Minecraft's MouseHandler: mouse movement turns the local player (through Entity.turn), and the wheel scrolls the open screen or, in the world, the hotbar, as the game does.
package net.minecraft.client;

import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The cursor moved by this many pixels; applied on the next {@link #turnPlayer()}. */
    public void onMove(double dx, double dy) {
        if (minecraft.screen == null) {
            accumulatedDX += dx;
            accumulatedDY += dy;
        }
    }

    public void turnPlayer() {
        double dx = accumulatedDX;
        double dy = accumulatedDY;
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
        if (minecraft.player != null && minecraft.screen == null && (dx != 0.0 || dy != 0.0)) {
            minecraft.player.turn(dx, dy);
        }
    }

    /** The wheel turned with the mouse there: the open screen scrolls, or in the world {@link InputEvent.MouseScrollingEvent} is posted and, unless cancelled, the hotbar selection moves and the server is told. */
    public void onScroll(double x, double y, double amount) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(x, y, 0.0, amount);
        } else if (minecraft.player != null && !NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0.0, amount, x, y)).isCanceled()) {
            minecraft.player.getInventory().swapPaint(amount);
            minecraft.player.connection.send(new ServerboundSetCarriedItemPacket(minecraft.player.getInventory().selected));
        }
    }
}
