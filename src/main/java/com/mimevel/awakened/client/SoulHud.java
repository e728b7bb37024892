package com.mimevel.awakened.client;

import com.mimevel.awakened.client.screen.SoulMenuScreen;
import com.mimevel.awakened.content.summoning.SoulData;
import com.mimevel.awakened.content.summoning.SummonAttachments;
import com.mimevel.awakened.content.summoning.SummonSouls;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

/**
 * The Summoner's twin HUDs: a bottom panel left of the hotbar for the
 * ACTIVE soul (icon · name · count · total/max) plus a key hint, and a
 * top-left roster of owned minions with a spawn-egg icon and health bar
 * per minion, counted against the capacity. Both are client-local.
 */
public final class SoulHud implements LayeredDraw.Layer {
    private static final int THEME = 0xFF38E1C8;
    private static final int PANEL = 0xC8101418;
    private static final int FRAME = 0x55000000;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int DIM = 0xFFA7B8B4;
    private static final int OVER = 0xFFFF7A7A;
    private static final int TRACK = 0xCC05080A;
    /** Roster rows shown before collapsing the rest into a "+N more". */
    private static final int MAX_ROSTER = 8;

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui
                || !"summoning".equals(ClientPowerState.get().powerId())) {
            return;
        }
        SoulData souls = mc.player.getData(SummonAttachments.SOULS);

        drawActiveSoul(g, mc.font, souls);
        drawRoster(g, mc.font, mc);
    }

    /**
     * The active soul panel: icon, name, count and total/max, plus a key
     * hint shown until the soul menu has been opened five times. The max
     * is mastery-scaled.
     */
    private void drawActiveSoul(GuiGraphics g, Font font, SoulData souls) {
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();
        String type = souls.active();
        int cap = SummonSouls.capForLevel(ClientPowerState.get().masteryLevel());

        // Sits left of the hotbar (center - 91) with a 4px gap, clamped to
        // the screen's left edge.
        int w = 90;
        int h = 24;
        // Example: a 427 px wide screen gives 213 − 91 − 90 − 4 = 28. At 320 px the result goes
        // negative and is clamped to 4.
        int x = Math.max(4, screenW / 2 - 91 - w - 4);
        int y = screenH - h - 3;
        panel(g, x, y, w, h);
        // An empty id means no soul is active.
        if (type.isEmpty()) {
            g.drawString(font, Component.translatable("awakened.souls.no_active"),
                    x + 6, y + 8, DIM, true);
        } else {
            // Icon inset from the corner; name on the top row, count below
            // it. The name is width-clamped so it never runs past the panel.
            g.renderItem(iconFor(type), x + 4, y + 4);
            // 64 px fits the gap between the text start at x + 23 and the right edge.
            String name = font.plainSubstrByWidth(
                    SummonSouls.displayName(type).getString(), w - 26);
            g.drawString(font, name, x + 23, y + 4, THEME, true);
            g.drawString(font, "x" + souls.count(type), x + 23, y + 14, DIM, true);
        }
        String total = souls.total() + "/" + cap;
        // Right-aligned 4 px from the panel edge, and red once the total reaches the cap.
        g.drawString(font, total, x + w - font.width(total) - 4, y + 14,
                souls.total() >= cap ? OVER : DIM, true);

        // Hint above the panel until the soul menu has been opened five times.
        if (SoulMenuScreen.openCount < 5) {
            Component hint = Component.translatable("awakened.souls.hud_hint",
                    AwakenedKeybinds.SECONDARY_ABILITY.getTranslatedKeyMessage());
            g.drawString(font, hint, x, y - 10, THEME, true);
        }
    }

    /**
     * The minion roster — top-left, growing downward, one row per owned
     * minion: its spawn-egg icon and health bar, lowest health fraction
     * first. Capped at {@link #MAX_ROSTER} rows with a "+N more" tail.
     */
    private void drawRoster(GuiGraphics g, Font font, Minecraft mc) {
        // The list is sorted in place below, so it must be modifiable.
        List<Mob> minions = MinionView.owned(mc);
        if (minions.isEmpty()) {
            return;
        }
        int cap = SummonSouls.maxMinionsForLevel(ClientPowerState.get().masteryLevel());
        // Ascending health fraction puts the most hurt first. The max of 1 keeps a zero or tiny
        // max health from dividing by zero.
        minions.sort(Comparator.comparingDouble(mob ->
                mob.getHealth() / Math.max(1.0f, mob.getMaxHealth())));

        int x = 4;
        int y = 4;
        int w = 80;
        int headerH = 12;
        int rowH = 11;
        // Reserves a 10 px row for the "+N more" line only when there are more than MAX_ROSTER
        // minions.
        int extra = minions.size() > MAX_ROSTER ? 10 : 0;
        int shown = Math.min(MAX_ROSTER, minions.size());
        // Three minions give 12 + 33 + 0 + 2 = 47 px. Ten give 12 + 88 + 10 + 2 = 112 px, showing
        // 8 rows plus the tail.
        int panelH = headerH + shown * rowH + extra + 2;
        panel(g, x, y, w, panelH);

        // Header: minion count against the cap, highlighted once reached.
        Component header = Component.translatable("awakened.souls.army_count",
                minions.size(), cap);
        g.drawString(font, header, x + 5, y + 3,
                minions.size() >= cap ? OVER : THEME, true);

        int ry = y + headerH;
        for (int i = 0; i < shown; i++) {
            Mob m = minions.get(i);
            // Clamped to 0..1 so the bar never draws past the track or backwards.
            float frac = Math.max(0.0f, Math.min(1.0f,
                    m.getHealth() / Math.max(1.0f, m.getMaxHealth())));
            // Spawn-egg icon: the 16px item drawn at 9px (scale 0.5625).
            drawScaledItem(g, eggFor(m), x + 4, ry, 9.0f);
            int barX = x + 15;
            // With w = 80 this is 61 px, leaving the icon column at the left and a 4 px right
            // margin.
            int barW = w - 15 - 4;
            int barY = ry + 1;
            g.fill(barX, barY, barX + barW, barY + 7, TRACK);
            // The cast truncates, so a bar just under full stops a pixel short.
            g.fill(barX, barY, barX + (int) (barW * frac), barY + 7, healthColor(frac));
            ry += rowH;
        }
        if (minions.size() > MAX_ROSTER) {
            g.drawString(font, Component.translatable("awakened.souls.army_more",
                    minions.size() - MAX_ROSTER), x + 5, ry + 1, DIM, true);
        }
    }

    /** Panel with an outer shadow frame and a theme-coloured border. */
    private void panel(GuiGraphics g, int x, int y, int w, int h) {
        // The order matters: each fill overdraws the previous one, giving a 2 px shadow, a 1 px
        // theme border, then the panel body.
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, FRAME);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, THEME);
        g.fill(x, y, x + w, y + h, PANEL);
    }

    /** Renders a 16px item at {@code size} pixels via a pose scale. */
    private void drawScaledItem(GuiGraphics g, ItemStack stack, int x, int y, float size) {
        float s = size / 16.0f;
        // Push and pop keep the scale from leaking into later draws.
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(s, s, 1);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();
    }

    /** Green / amber / red by health fraction. */
    private int healthColor(float frac) {
        // Above 0.5 is green, above 0.25 is amber, and the rest is red. Exactly 0.5 is amber.
        if (frac > 0.5f) {
            return 0xFF3FD24F;
        }
        return frac > 0.25f ? 0xFFE0C040 : 0xFFD83030;
    }

    /** The mob's spawn egg, or a skeleton skull when it has none. */
    private ItemStack eggFor(Mob mob) {
        // Null for types without a spawn egg, which falls back to the skull.
        SpawnEggItem egg = SpawnEggItem.byId(mob.getType());
        return egg != null ? new ItemStack(egg) : new ItemStack(Items.SKELETON_SKULL);
    }

    /** Spawn-egg icon for a soul type, skull fallback when there is none. */
    private ItemStack iconFor(String type) {
        // May be null for an unknown soul id, so the egg lookup is skipped in that case.
        EntityType<?> et = SummonSouls.type(type);
        SpawnEggItem egg = et != null ? SpawnEggItem.byId(et) : null;
        return egg != null ? new ItemStack(egg) : new ItemStack(Items.SKELETON_SKULL);
    }
}
