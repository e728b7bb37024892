// Stand-in for Minecraft's MouseHandler: mouse movement turns the local player (through Entity.turn), as the game does.
package net.minecraft.client;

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
}
