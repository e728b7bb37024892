package com.mimevel.awakened.client;

import com.mimevel.awakened.content.spider.WebShotAbility;
import com.mimevel.awakened.content.spider.WebType;
import com.mimevel.awakened.content.spider.WebWingsAbility;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;

/**
 * The Spider power HUD layer, drawn left of the hotbar while the Spider power is active:
 * <ul>
 *   <li><b>Loaded web type block</b>: the loaded type's theme swatch and name, plus the
 *       per-shot stamina cost, coloured by whether a shot is currently affordable.</li>
 *   <li><b>Wings badge</b>, once web wings are unlocked at the current mastery level:
 *       shows whether the wings are on or off.</li>
 * </ul>
 */
public final class SpiderHud implements LayeredDraw.Layer {

    /**
     * Colours are ARGB. PANEL and FRAME have alpha below 0xFF, so the world shows through.
     */
    private static final int PANEL = 0xC8101418, FRAME = 0x55000000;
    private static final int THEME = 0xFFD2333A;
    private static final int TEXT = 0xFFFFFFFF, DIM = 0xFFB6A7A7,
            COST_OK = 0xFFC8E6A0, COST_LOW = 0xFFE2403A;
    private static final int WINGS_ON = 0xFF7FE08A, WINGS_OFF = 0x55303030;

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Hidden with F1, or when the Spider power isn't active.
        if (mc.player == null || mc.level == null || mc.options.hideGui
                || !"spider".equals(ClientPowerState.get().powerId())) {
            return;
        }

        WebType type = WebType.byKey(SpiderClientState.loadedType());
        Font font = mc.font;
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();

        // ---- Web type block --------------------------------------------------
        int w = 88, h = 22;
        // 91 is half the 182 px hotbar. For example, screenW 427 gives 213 − 91 − 88 − 4 = 30. On
        // narrow screens the block is clamped to x = 4 and may overlap the hotbar.
        int x = Math.max(4, (screenW / 2) - 91 - w - 4);   // left of the hotbar
        int y = screenH - h - 3;                            // hotbar row
        // Three nested fills: a 2 px dark frame, a 1 px theme border, then the panel inside.
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, FRAME);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, THEME);
        g.fill(x, y, x + w, y + h, PANEL);

        // Theme swatch, then the per-shot cost: green when the next shot is
        // affordable (or stamina is infinite), red when it isn't.
        int sw = 12;
        g.fill(x + 4, y + 5, x + 4 + sw, y + 5 + sw, type.themeColor());
        ClientPowerState power = ClientPowerState.get();
        float shotCost = WebShotAbility.perShotCost(type);
        // Equal stamina and cost counts as affordable.
        boolean affordable = power.infiniteStamina() || power.stamina() >= shotCost;
        String costStr = SpiderWheel.formatCost(shotCost);
        g.drawString(font, costStr, x + w - 4 - font.width(costStr), y + 3,
                affordable ? COST_OK : COST_LOW);
        g.drawString(font, Component.translatable("awakened.spider.hud_loaded"), x + 20, y + 3, DIM);
        // The name is cut to w − 22 = 66 px, so it fits after the 20 px text inset.
        String name = font.plainSubstrByWidth(type.displayName().getString(), w - 22);
        g.drawString(font, name, x + 20, y + 12, TEXT);

        // ---- Wings badge (only once unlocked) ---------------------------------
        if (!WebWingsAbility.isUnlocked(power.masteryLevel())) {
            return;
        }
        // Everything from here draws only once the wings are unlocked; the return above skips it.
        boolean on = SpiderSwingController.wingsEnabled();
        Component wings = Component.translatable(on ? "awakened.spider.hud_wings_on"
                : "awakened.spider.hud_wings_off");
        // The width is the text plus 14 px: the dot and its inset take 12 px, plus trailing
        // padding. bx right-aligns the badge with the block.
        int bw = font.width(wings) + 14;
        int bx = x + w - bw;
        // The badge frame ends at by + 13 = y − 3, just above the block's frame at y − 2.
        int by = y - 16;                                    // just above the web type block
        g.fill(bx - 2, by - 2, bx + bw + 2, by + 13, FRAME);
        g.fill(bx - 1, by - 1, bx + bw + 1, by + 12, on ? WINGS_ON : WINGS_OFF);
        g.fill(bx, by, bx + bw, by + 11, PANEL);
        int dot = on ? WINGS_ON : DIM;
        g.fill(bx + 4, by + 3, bx + 9, by + 8, dot);
        g.drawString(font, wings, bx + 12, by + 2, on ? TEXT : DIM);
    }
}
