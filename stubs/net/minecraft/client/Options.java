// Stand-in for Minecraft's Options: the key mappings, camera type and the few settings the mod reads; the render distance is capped by the server's.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";

    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.KEY_W, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.KEY_A, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.KEY_S, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.KEY_D, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.KEY_SPACE, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.KEY_LSHIFT, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.KEY_LCONTROL, MOVEMENT);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.KEY_F5, "key.categories.misc");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_RIGHT, GAMEPLAY);

    public boolean hideGui;
    /**
     * The render distance is a plain int field here, where the game holds it in an OptionInstance
     * read through renderDistance().
     */
    public int renderDistance = 12;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { this.cameraType = type; }
    private int serverRenderDistance;

    /** The render distance, capped by the view distance the server gave at login. */
    public int getEffectiveRenderDistance() { return serverRenderDistance > 0 ? Math.min(renderDistance, serverRenderDistance) : renderDistance; }
    public void setServerRenderDistance(int chunks) { this.serverRenderDistance = chunks; }
}
