package com.mimevel.awakened.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

/**
 * Shadow Meld presentation: {@link Overlay} darkens the screen while the
 * local player is hidden according to {@link MeldHidden}.
 */
public final class ShadowMeldFx {
    private ShadowMeldFx() {}

    /**
     * The darkened vignette: a dark wash with darker gradient bands at the
     * top and bottom, shown only while Meld is hidden.
     */
    public static final class Overlay implements LayeredDraw.Layer {
        @SuppressWarnings("null")
        @Override
        public void render(GuiGraphics g, DeltaTracker deltaTracker) {
            Minecraft mc = Minecraft.getInstance();
            // Hidden state is looked up by the player's entity id.
            if (mc.player == null || !MeldHidden.isHidden(mc.player.getId())) {
                return;
            }
            int w = g.guiWidth();
            int h = g.guiHeight();

            // Whole-screen darkening.
            @SuppressWarnings("null")
            int darken = 0x3312081E;
            // The low-alpha wash goes first so the edge bands darken on top of it.
            g.fill(0, 0, w, h, darken);

            // Dark gradients fading in from the top and bottom edges.
            @SuppressWarnings("null")
            int dark = 0xC0050010;
            @SuppressWarnings("null")
            int clear = 0x00050010;
            // The band is at least 48 px, otherwise a third of the height. A 240 px screen gets 80
            // px.
            int band = Math.max(48, h / 3);
            g.fillGradient(0, 0, w, band, dark, clear);
            // Colours are swapped from the top band so the opaque end sits on the bottom edge.
            // Both colours share one RGB value, so only alpha fades.
            g.fillGradient(0, h - band, w, h, clear, dark);
        }
    }
}
