// Stand-in for Minecraft's GameRenderer: owns the main camera and computes the field of view.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final double DEFAULT_FOV = 70.0;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Target of the mod's FOV invoker: the default 70 degrees (no FOV setting or modifiers are modelled). */
    private double getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return DEFAULT_FOV;
    }
}
