// Stand-in for Minecraft's GameRenderer: owns the main camera and computes the field of view from the camera player's modifier, eased each tick.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

public class GameRenderer {
    private static final double DEFAULT_FOV = 70.0;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private float fovModifier = 1.0F;
    private float oldFovModifier = 1.0F;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** One client tick: the field-of-view modifier eases halfway toward the camera player's. */
    public void tick() {
        float target = minecraft.getCameraEntity() instanceof AbstractClientPlayer player ? player.getFieldOfViewModifier() : 1.0F;
        oldFovModifier = fovModifier;
        fovModifier = Mth.clamp(fovModifier + (target - fovModifier) * 0.5F, 0.1F, 1.5F);
    }

    /** The default 70 degrees scaled by the modifier (the mod's FOV invoker reads it). */
    private double getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return useFovSetting ? DEFAULT_FOV * Mth.lerp(partialTick, oldFovModifier, fovModifier) : DEFAULT_FOV;
    }
}
