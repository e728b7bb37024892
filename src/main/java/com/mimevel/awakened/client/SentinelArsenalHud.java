package com.mimevel.awakened.client;

import com.mimevel.awakened.content.entity.sentinel.AbsorbedPower;
import com.mimevel.awakened.content.entity.sentinel.SentinelEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * Client HUD layer for the Sentinel's absorption arsenal.
 *
 * <p>Draws only while a living Sentinel is within range; tracks the
 * {@link SentinelEntity#getAbsorbedMask() absorption bitmask} so a newly-added power
 * flashes an "adapted" callout.
 */
public final class SentinelArsenalHud implements LayeredDraw.Layer {

    private static final int CELL = 20;
    private static final int GAP = 3;
    private static final int ROW_Y = 24;
    private static final int ICON = 16;

    /** Ticks an "adapted" callout stays on screen. */
    private static final int FLASH_TICKS = 70;

    /**
     * Per layer instance; compared each frame to detect newly absorbed powers.
     */
    private int lastMask;
    private long flashUntil;
    private Component flashText = Component.empty();

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui) return;

        SentinelEntity boss = nearestSentinel(mc);
        if (boss == null) {
            // Reset when no Sentinel is nearby, so on re-approach the existing mask counts as new
            // and the callout fires again for its first power.
            lastMask = 0;
            return;
        }

        int mask = boss.getAbsorbedMask();
        long now = mc.level.getGameTime();

        // Newly added bits since last frame → fire the adapted callout for the first of them.
        int added = mask & ~lastMask;
        // Only bits that turned on since last frame count; cleared bits never trigger the callout.
        if (added != 0) {
            // When several powers arrive at once, only the first in enum order is named.
            AbsorbedPower power = firstBit(added);
            if (power != null) {
                flashText = Component.translatable("entity.awakened.sentinel.adapted",
                        Component.translatable("power.awakened." + power.powerId()));
                // Measured in level game time; 70 ticks is 3.5 s at 20 ticks per second.
                flashUntil = now + FLASH_TICKS;
            }
        }
        lastMask = mask;

        Font font = mc.font;
        int screenW = g.guiWidth();

        // Arsenal strip — each absorbed power's ability icon in a tinted cell.
        if (mask != 0) {
            int count = Integer.bitCount(mask);
            // With three powers, the row is 3·20 + 2·3 = 66 px, centred. The width counts every
            // set bit in the mask.
            int rowW = count * CELL + (count - 1) * GAP;
            int x = (screenW - rowW) / 2;
            // Enum order sets the left-to-right order of the cells.
            for (AbsorbedPower power : AbsorbedPower.values()) {
                if ((mask & power.bit()) == 0) continue;
                drawCell(g, power, x, ROW_Y);
                x += CELL + GAP;
            }
        }

        // "Adapted" callout under the strip.
        if (now < flashUntil) {
            g.drawCenteredString(font, flashText, screenW / 2, ROW_Y + CELL + 3, 0xFFFF5555);
        }
    }

    private void drawCell(GuiGraphics g, AbsorbedPower power, int x, int y) {
        // The alpha is forced opaque whatever glowColor's top byte holds.
        int glow = 0xFF000000 | (power.glowColor() & 0xFFFFFF);
        // A 1 px glow border around the cell, overdrawn by the dark fill below.
        g.fill(x - 1, y - 1, x + CELL + 1, y + CELL + 1, glow);
        g.fill(x, y, x + CELL, y + CELL, 0xCC0A0A0A);
        // (20 − 16) / 2 = 2 px inset centres the icon in the cell.
        int ix = x + (CELL - ICON) / 2;
        int iy = y + (CELL - ICON) / 2;
        g.blit(AbilityIcons.of(power.iconAbilityId()), ix, iy, 0.0F, 0.0F, ICON, ICON, ICON, ICON);
    }

    /** Nearest in-range Sentinel to the local player, or null when none nearby. */
    private static SentinelEntity nearestSentinel(Minecraft mc) {
        SentinelEntity best = null;
        // The 80-block range is compared squared to avoid a sqrt; the strict < excludes a Sentinel
        // at exactly 80.
        double bestSq = 80.0D * 80.0D;
        for (Entity entity : mc.level.entitiesForRendering()) {
            // Dead Sentinels are skipped so the HUD disappears on death.
            if (!(entity instanceof SentinelEntity sentinel) || !sentinel.isAlive()) continue;
            double d = sentinel.distanceToSqr(mc.player);
            if (d < bestSq) {
                bestSq = d;
                best = sentinel;
            }
        }
        return best;
    }

    private static AbsorbedPower firstBit(int bits) {
        for (AbsorbedPower power : AbsorbedPower.values()) {
            if ((bits & power.bit()) != 0) return power;
        }
        // Returns null when no enum value matches any set bit.
        return null;
    }
}
