// Stand-in for Minecraft's Input: one tick's movement intent (impulses, jump, sneak); the base class holds still.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
    }
}
