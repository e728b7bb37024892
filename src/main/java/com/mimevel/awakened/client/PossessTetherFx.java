/*
 * Warns with a pulsing red overlay as the possessed mob's horizontal distance from the player
 * nears the edge of render distance. edge is the render distance in blocks minus 8, with a minimum
 * of 16. The warning ramps up over the last 32 blocks before that edge, using gradient bands at
 * the top and bottom plus a faint full-screen wash.
 */
package com.mimevel.awakened.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.world.entity.Mob;

public final class PossessTetherFx {
    private static final double FRAY_MARGIN = 32.0;

    private static final int ALARM_RGB = 0xC0141A;

    private PossessTetherFx() {}

    public static final class Overlay implements LayeredDraw.Layer {
        @Override
        public void render(GuiGraphics g, DeltaTracker deltaTracker) {
            Minecraft mc = Minecraft.getInstance();
            Mob mob = PossessCamera.piloted();
            if (mc.player == null || mc.level == null || mob == null || mc.options.hideGui) return;

            // For example, 12 chunks gives an edge of 184 and a warnStart of 152.
            double edge = Math.max(16.0, mc.options.getEffectiveRenderDistance() * 16.0 - 8.0);
            double warnStart = edge - FRAY_MARGIN;
            double dx = mob.getX() - mc.player.getX();
            double dz = mob.getZ() - mc.player.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist <= warnStart) return;

            // frac is 0 at warnStart and 1 at the edge or beyond; a mob 168 blocks away gives 0.5.
            float frac = (float) Math.max(0.0, Math.min(1.0, (dist - warnStart) / FRAY_MARGIN));
            double t = mc.level.getGameTime();
            // Pulse ranges from 0.4 to 1.0, and its speed rises with frac from 0.35 to 0.95
            // radians per game tick.
            float pulse = 0.7f + 0.3f * (float) Math.sin(t * (0.35 + 0.6 * frac));
            // Band alpha tops out at 180; at a frac of 0.5 and a pulse of 1 it is 90.
            int alpha = Math.max(0, Math.min(255, (int) (frac * pulse * 180f)));
            int band = (alpha << 24) | ALARM_RGB;
            // The same colour with zero alpha, so each band fades out toward the middle of the
            // screen.
            int clear = ALARM_RGB;

            int w = g.guiWidth();
            int h = g.guiHeight();
            int bandH = Math.max(56, h / 3);
            g.fillGradient(0, 0, w, bandH, band, clear);
            g.fillGradient(0, h - bandH, w, h, clear, band);
            // Grows with frac squared up to alpha 46, so it stays faint until close to the edge; a
            // frac of 0.5 gives 11.
            int washA = Math.max(0, Math.min(255, (int) (frac * frac * 46f)));
            g.fill(0, 0, w, h, (washA << 24) | ALARM_RGB);
        }
    }
}
