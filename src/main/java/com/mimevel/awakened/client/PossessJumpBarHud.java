/*
 * HUD layer that draws a jump-charge bar while the possessed mob is a charge mount. A dark frame
 * one pixel larger sits behind a track, and the fill is proportional to PossessMotion.jumpCharge
 * clamped to 0..1. Nothing is drawn while the GUI is hidden or when no possession is active.
 */
package com.mimevel.awakened.client;

import com.mimevel.awakened.content.summoning.PossessMotion;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.world.entity.Mob;

public final class PossessJumpBarHud implements LayeredDraw.Layer {
    private static final int WIDTH = 182;
    private static final int HEIGHT = 5;
    private static final int FRAME = 0x66000000;
    private static final int TRACK = 0xC0101418;
    private static final int FILL = 0xFF54D060;

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || !PossessCamera.isActive()) {
            return;
        }
        if (!(PossessCamera.piloted() instanceof Mob mob) || !PossessMotion.isChargeMount(mob)) {
            return;
        }
        double charge = Math.max(0.0, Math.min(1.0, PossessMotion.jumpCharge(mob)));
        int x = (guiGraphics.guiWidth() - WIDTH) / 2;
        // The bar is centred horizontally, and its bottom edge sits 32 pixels above the bottom of
        // the screen.
        int y = guiGraphics.guiHeight() - 32 - HEIGHT;
        guiGraphics.fill(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, FRAME);
        guiGraphics.fill(x, y, x + WIDTH, y + HEIGHT, TRACK);
        // Truncates, so a charge of 0.5 fills 91 pixels and a charge below 1/182 draws no fill.
        int fill = (int) (WIDTH * charge);
        if (fill > 0) {
            guiGraphics.fill(x, y, x + fill, y + HEIGHT, FILL);
        }
    }
}
