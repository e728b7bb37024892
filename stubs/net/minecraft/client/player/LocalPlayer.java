// Stand-in for Minecraft's LocalPlayer: the player this client controls, moved by its Input each tick.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    private static final float SNEAK_SPEED = 0.3F;

    protected final Minecraft minecraft;
    public final ClientPacketListener connection;
    public Input input;
    private int permissionLevel;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
        this.input = new KeyboardInput(minecraft.options);
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    @Override
    public void aiStep() {
        input.tick(isCrouching(), SNEAK_SPEED);
        xxa = input.leftImpulse;
        zza = input.forwardImpulse;
        setJumping(input.jumping);
        setShiftKeyDown(input.shiftKeyDown);
        super.aiStep();
    }
}
