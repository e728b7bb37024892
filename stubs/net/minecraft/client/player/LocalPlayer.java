// Stand-in for Minecraft's LocalPlayer: the player this client controls, moved by its Input each tick.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;

public class LocalPlayer extends AbstractClientPlayer {
    private static final float SNEAK_SPEED = 0.3F;

    protected final Minecraft minecraft;
    public final ClientPacketListener connection;
    public Input input;
    private int permissionLevel;
    private boolean wasShiftKeyDown;
    private boolean wasSprinting;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
        this.input = new KeyboardInput(minecraft.options);
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    @Override
    public boolean isControlledByLocalInstance() {
        return true;
    }

    @Override
    public void aiStep() {
        input.tick(isCrouching(), SNEAK_SPEED);
        xxa = input.leftImpulse;
        zza = input.forwardImpulse;
        setJumping(input.jumping);
        setShiftKeyDown(input.shiftKeyDown);
        boolean forward = input.forwardImpulse > 1.0E-5F;
        // Sprinting starts on forward movement and the sprint key alone. Minecraft also requires
        // enough food or the ability to fly, among other checks.
        if (!isSprinting() && forward && minecraft.options.keySprint.isDown() && !isShiftKeyDown()) setSprinting(true);
        if (isSprinting() && (!forward || horizontalCollision || isShiftKeyDown())) setSprinting(false);
        super.aiStep();
    }

    /** Closing the open menu tells the server, as the game's container-close packet does. */
    @Override
    public void closeContainer() {
        if (containerMenu != null) connection.send(new net.minecraft.network.protocol.game.ServerboundContainerClosePacket(containerMenu.containerId));
        super.closeContainer();
    }

    /** Each tick the player moves itself, then tells the server: its shift key and sprinting when they changed, then its place, rotation and footing. */
    @Override
    public void tick() {
        super.tick();
        sendPosition();
    }

    private void sendPosition() {
        if (isShiftKeyDown() != wasShiftKeyDown) {
            wasShiftKeyDown = isShiftKeyDown();
            connection.send(new ServerboundPlayerCommandPacket(this, wasShiftKeyDown
                    ? ServerboundPlayerCommandPacket.Action.PRESS_SHIFT_KEY : ServerboundPlayerCommandPacket.Action.RELEASE_SHIFT_KEY));
        }
        if (isSprinting() != wasSprinting) {
            wasSprinting = isSprinting();
            connection.send(new ServerboundPlayerCommandPacket(this, wasSprinting
                    ? ServerboundPlayerCommandPacket.Action.START_SPRINTING : ServerboundPlayerCommandPacket.Action.STOP_SPRINTING));
        }
        // A position-and-rotation packet goes out every tick. Minecraft sends one only when
        // position or rotation changed or a set number of ticks passed, and otherwise sends a
        // smaller packet.
        connection.send(new ServerboundMovePlayerPacket.PosRot(getX(), getY(), getZ(), getYRot(), getXRot(), onGround()));
    }
}
