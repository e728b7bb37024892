package com.mimevel.awakened.client;

import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The combat HUD for awakened players. A stamina bar sits near the bottom; powers with a
 * {@linkplain Power#hasResourceBar() resource bar} also get a second bar, either just under it or
 * vertically on the right edge. Above the stamina bar sits a tray with one cell per ability (icon plus
 * cost label or unlock level, dimmed when locked or, for the active slot, unaffordable), and above that
 * a headline for the active ability, replaced by the reason in red while a rejected cast flashes.
 *
 * <p>Data-driven off {@link ClientPowerState} + the {@link Power}/{@link Ability} definitions — slot
 * count, colour and costs all come from the registered power.
 */
public final class StaminaHud implements LayeredDraw.Layer {

    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 6;
    // Distance of the stamina bar from the screen bottom, above vanilla's health, armour and hunger rows.
    private static final int BOTTOM_OFFSET = 64;

    private static final int COLOR_BG = 0xAA000000;
    private static final int COLOR_BORDER = 0xFF202020;
    private static final int COLOR_FLASH = 0xFFFF5555;
    private static final int COLOR_REASON = 0xFFFF6B6B;
    private static final int COLOR_LOCKED = 0xFFCC7777;
    private static final int COLOR_DIM = 0xFFBFBFBF;

    private static final int ICON = 16;
    private static final int CELL_W = 22;
    private static final int CELL_H = 26;
    private static final int CELL_GAP = 3;

    @Override
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        ClientPowerState state = ClientPowerState.get();
        if (mc.player == null || mc.options.hideGui || !state.awakened()) {
            return;
        }
        Power power = PowerRegistry.get(state.powerId());
        if (power == null) {
            return;
        }

        Font font = mc.font;
        int screenW = guiGraphics.guiWidth();
        int screenH = guiGraphics.guiHeight();
        // Centred horizontally. A 400-wide screen gives x = 109.
        int x = (screenW - BAR_WIDTH) / 2;
        int y = screenH - BOTTOM_OFFSET;
        int theme = power.themeColor();

        // Stamina bar, unless hidden when full (still shown while a rejected cast flashes).
        boolean staminaFull = state.staminaMax() > 0 && state.stamina() >= state.staminaMax();
        boolean hideStamina = ClientConfig.HUD_HIDE_STAMINA_WHEN_FULL.get() && staminaFull && state.flashTicks() <= 0;
        if (!hideStamina) {
            drawBar(guiGraphics, state, x, y, theme);
        }

        // Resource bar: a different regenerating bar, with its "Tn" tier appended. Drawn either just
        // under the stamina bar (horizontal) or — with resourceBarVertical — as a tall bar on the right
        // edge, with the label beneath the bar and any badge beneath that.
        if (power.hasResourceBar()) {
            if (power.resourceBarVertical()) {
                drawVerticalResourceBar(guiGraphics, font, state, power, screenW, screenH);
            } else {
                // 3 px below the stamina bar's top edge, leaving a small gap under its 6 px
                // height.
                drawResourceBar(guiGraphics, font, state, power, x, y + BAR_HEIGHT + 3);
            }
        }

        if (ClientConfig.HUD_ICONS_OFF.get()) {
            // Icons disabled: no tray, but keep the headline text plus the active ability's icon at
            // the right end of the hotbar.
            drawHeadline(guiGraphics, font, state, power, screenW / 2, y - 11, theme);
            drawCurrentIcon(guiGraphics, state, power, screenW / 2, screenH);
        } else {
            // With y = screenH - 64, the tray top lands at screenH - 96.
            int trayY = y - 6 - CELL_H; // a comfortable gap above the stamina bar
            drawTray(guiGraphics, font, state, power, trayY, screenW, theme);
            drawHeadline(guiGraphics, font, state, power, screenW / 2, trayY - 11, theme);
        }
    }

    /**
     * The icon id for an ability: web wings use a separate "on" icon while the wings are enabled.
     * Any other ability just maps to its own id.
     */
    private static String iconId(Ability ability) {
        String id = ability.id();
        // Only web_wings has an alternate icon, shown while the wings are enabled.
        if ("web_wings".equals(id) && SpiderSwingController.wingsEnabled()) {
            return "web_wings_on";
        }
        return id;
    }

    /**
     * Draw the active ability's icon once, just right of the hotbar, with a border and backing like
     * the tray cells.
     */
    private void drawCurrentIcon(GuiGraphics g, ClientPowerState state, Power power, int centerX, int screenH) {
        Ability ability = power.ability(state.activeSlot());
        if (ability == null) return;
        boolean locked = state.masteryLevel() < ability.unlockLevel();
        // Infinite stamina makes any cost affordable.
        boolean affordable = state.infiniteStamina() || state.stamina() >= ability.staminaCost();
        // 5 px right of the hotbar's right edge (centerX + 91), near the screen bottom.
        int ix = centerX + 91 + 5;
        // Sits 3 px below the top of the 22 px hotbar strip at the screen bottom.
        int iy = screenH - 22 + 3;
        g.fill(ix - 2, iy - 2, ix + ICON + 2, iy + ICON + 2, COLOR_BORDER);
        g.fill(ix - 1, iy - 1, ix + ICON + 1, iy + ICON + 1, 0xCC0E0E0E);
        g.blit(AbilityIcons.of(iconId(ability)), ix, iy, 0, 0, ICON, ICON, ICON, ICON);
        if (locked) {
            g.fill(ix, iy, ix + ICON, iy + ICON, 0xB0000000);
        } else if (!affordable) {
            g.fill(ix, iy, ix + ICON, iy + ICON, 0x60D03030);
        }
    }

    /** Draw the regenerating resource bar with its tier, in the power's colour. */
    private void drawResourceBar(GuiGraphics g, Font font, ClientPowerState state, Power power, int x, int y) {
        int h = 4;
        g.fill(x - 1, y - 1, x + BAR_WIDTH + 1, y + h + 1, COLOR_BORDER);
        g.fill(x, y, x + BAR_WIDTH, y + h, COLOR_BG);
        // Negative fractions draw as empty. The main fill caps at full, and values past 1 go to
        // the overcharge band.
        float raw = Math.max(0f, state.resourceFraction());
        int color = power.resourceBarColor();
        int fillW = Math.round(BAR_WIDTH * Math.min(1f, raw));
        if (fillW > 0) g.fill(x, y, x + fillW, y + h, color);
        // Overcharge band: anything past full (>1.0× cap) fills in gold on top, up to 200%.
        if (raw > 1f) {
            // The gold band caps at a second full bar, so 200% and above is all gold. Example: raw
            // 1.4 gives round(182 * 0.4) = 73 px.
            float over = Math.min(1f, raw - 1f);
            int ow = Math.round(BAR_WIDTH * over);
            if (ow > 0) g.fill(x, y, x + ow, y + h, 0xFFFFF2C0);
        }
        // Mark band: the last `mark` fraction of the fill, drawn at its right end.
        float mark = Math.max(0f, state.resourceMark());
        // The band is never wider than the fill. Example: raw 0.5 and mark 0.1 give fillW 91 and a
        // band from x + 73 to x + 91.
        int bandW = Math.round(BAR_WIDTH * Math.min(mark, Math.min(1f, raw)));
        if (bandW > 0) {
            int bx = Math.max(x, x + fillW - bandW);
            g.fill(bx, y, x + fillW, y + h, 0xFFFFE680);
        }
        // Label on the left, tier on the right.
        int ty = y - 2;
        Component label = power.resourceBarLabel();
        // Right-aligned so the label ends 4 px left of the bar.
        g.drawString(font, label, x - 4 - font.width(label), ty, color);
        int tier = state.resourceTier();
        // A tier of 0 or less draws no tier text.
        if (tier > 0) g.drawString(font, "T" + tier, x + BAR_WIDTH + 5, ty, color);
    }

    /**
     * A tall vertical resource bar on the right edge, filling upward from a 60-px track (up to 230%,
     * past the top line). The {@linkplain Power#resourceBarLabel() label} sits below it, then the
     * {@linkplain Power#resourceBarBadge badge} (an optional item icon plus text) beneath that.
     * See the {@linkplain Power#resourceBarVertical() flag}.
     */
    private void drawVerticalResourceBar(GuiGraphics g, Font font, ClientPowerState state, Power power,
                                         int screenW, int screenH) {
        int w = 7;
        int h = 60;
        int x = screenW - 16 - w; // 16 px in from the right edge
        int y = screenH / 2 + 50;              // bottom of the bar
        int top = y - h;

        int color = power.resourceBarColor();
        g.fill(x - 1, top - 1, x + w + 1, y + 1, COLOR_BORDER);
        g.fill(x, top, x + w, y, COLOR_BG);

        float raw = Math.max(0f, state.resourceFraction());
        // The fill caps at 2.3 × 60 = 138 px, so it can rise 78 px above the track top.
        int fillH = Math.round(h * Math.min(2.3f, raw));
        if (fillH > 0) g.fill(x, y - fillH, x + w, y, color);
        // Mark the 100% line at the top of the track.
        g.fill(x - 2, top - 1, x + w + 2, top, 0xFFFFFFFF);
        // One-pixel divider `mark` below the top of the fill.
        float mark = Math.max(0f, state.resourceMark());
        int bandH = Math.round(h * Math.min(mark, Math.min(2.3f, raw)));
        // bandH is measured down from the top of the fill. Example: raw 1.0 and mark 0.25 put the
        // divider 15 px below the track top. No divider is drawn when it would fall at or past the
        // bar's bottom.
        if (bandH > 0 && bandH < fillH) g.fill(x, (y - fillH) + bandH, x + w, (y - fillH) + bandH + 1, 0xFFFFF4C0);

        // Label under the bar.
        Component label = power.resourceBarLabel();
        g.drawString(font, label, clampTextX(x + w / 2 - font.width(label) / 2, font.width(label), screenW), y + 4, color);

        // Badge under the label, with an optional item icon.
        var mc = Minecraft.getInstance();
        var player = mc.player;
        // With no player there is no badge. A null badge also skips the icon and text.
        Component badge = player == null ? null : power.resourceBarBadge(player, raw);
        if (badge != null) {
            ItemStack icon = power.resourceBarBadgeIcon(player);
            // 11 px covers the roughly 10 px scaled icon plus a 1 px gap before the text.
            int total = (icon.isEmpty() ? 0 : 11) + font.width(badge);
            int sx = clampTextX(x + w / 2 - total / 2, total, screenW);
            int by = y + 4 + font.lineHeight + 3;
            if (!icon.isEmpty()) {
                g.pose().pushPose();
                g.pose().translate(sx, by - 1, 0);
                g.pose().scale(0.625f, 0.625f, 1f); // downscale the 16px icon to ~10px
                g.renderItem(icon, 0, 0);
                g.pose().popPose();
            }
            g.drawString(font, badge, sx + (icon.isEmpty() ? 0 : 11), by, color);
        }
    }

    /** Clamp a text x so it never runs off either edge of a screen this wide. */
    private static int clampTextX(int x, int width, int screenW) {
        // Keeps a 2 px margin on both sides. Text wider than the screen minus 4 px pins to x = 2,
        // because the left bound is applied last.
        return Math.max(2, Math.min(x, screenW - width - 2));
    }

    private void drawBar(GuiGraphics g, ClientPowerState state, int x, int y, int theme) {
        g.fill(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, COLOR_BORDER);
        g.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, COLOR_BG);
        float max = state.staminaMax();
        // A max of 0 or less draws an empty bar instead of dividing by zero.
        float fraction = max > 0 ? state.stamina() / max : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        int fillW = Math.round(BAR_WIDTH * fraction);
        int fillColor = state.flashTicks() > 0 ? COLOR_FLASH : theme;
        if (fillW > 0) {
            g.fill(x, y, x + fillW, y + BAR_HEIGHT, fillColor);
        }
        // The slice above the base max is bonus stamina: tint it and mark where the base ends.
        float bonus = state.staminaBonus();
        // Bonus of 0.5 or less is ignored. The tint is skipped while flashing, so the red flash
        // covers the whole fill.
        if (bonus > 0.5f && max > 0 && state.flashTicks() <= 0) {
            // Example: max 120 and bonus 20 give baseW = round(182 * 100 / 120) = 152.
            int baseW = Math.round(BAR_WIDTH * Math.max(0f, (max - bonus) / max));
            if (fillW > baseW) {
                g.fill(x + baseW, y, x + fillW, y + BAR_HEIGHT, 0xFFFFE680);
            }
            // The base-end marker shows even when the fill hasn't reached it.
            g.fill(x + baseW, y - 1, x + baseW + 1, y + BAR_HEIGHT + 1, 0xFFFFF4C0);
        }
    }

    private void drawTray(GuiGraphics g, Font font, ClientPowerState state, Power power, int trayY, int screenW, int theme) {
        int n = power.abilityCount();
        // Example: 4 abilities give 4 * 22 + 3 * 3 = 97 px.
        int totalW = n * CELL_W + (n - 1) * CELL_GAP;
        int startX = (screenW - totalW) / 2;

        for (int i = 0; i < n; i++) {
            Ability ability = power.ability(i);
            if (ability == null) continue;
            boolean active = i == state.activeSlot();
            boolean locked = state.masteryLevel() < ability.unlockLevel();
            // In the tray only the active cell gets the unaffordable tint, but any unaffordable
            // cell's cost text turns red.
            boolean affordable = state.infiniteStamina() || state.stamina() >= ability.staminaCost();

            int cx = startX + i * (CELL_W + CELL_GAP);
            int borderColor = active ? theme : (locked ? 0xFF5A3A3A : COLOR_BORDER);
            int bg = active ? 0xCC0E0E0E : 0x99000000;
            g.fill(cx - 1, trayY - 1, cx + CELL_W + 1, trayY + CELL_H + 1, borderColor);
            g.fill(cx, trayY, cx + CELL_W, trayY + CELL_H, bg);

            // Icon, centred horizontally in the cell.
            int ix = cx + (CELL_W - ICON) / 2;
            int iy = trayY + 2;
            g.blit(AbilityIcons.of(iconId(ability)), ix, iy, 0, 0, ICON, ICON, ICON, ICON);
            if (locked) {
                g.fill(ix, iy, ix + ICON, iy + ICON, 0xB0000000);          // strong dim = locked
            } else if (active && !affordable) {
                g.fill(ix, iy, ix + ICON, iy + ICON, 0x60D03030);          // light tint = unaffordable (colour still shows)
            }

            // Bottom line: the unlock level while locked, else the ability's cost label for the local player.
            int cxTxt = cx + CELL_W / 2;
            String txt;
            int txtColor;
            if (locked) {
                txt = "Lv" + ability.unlockLevel();
                txtColor = COLOR_LOCKED;
            } else {
                txt = ability.costLabel(Minecraft.getInstance().player);
                txtColor = !affordable ? COLOR_FLASH : (active ? theme : COLOR_DIM);
            }
            g.drawCenteredString(font, txt, cxTxt, trayY + CELL_H - 8, txtColor);
        }

    }

    private void drawHeadline(GuiGraphics g, Font font, ClientPowerState state, Power power, int centerX, int y, int theme) {
        // While a rejected cast flashes, the reason fully replaces the headline.
        if (state.flashTicks() > 0) {
            g.drawCenteredString(font, failReason(state, power), centerX, y, COLOR_REASON);
            return;
        }
        Ability ability = power.ability(state.activeSlot());
        if (ability == null) {
            g.drawCenteredString(font, power.displayName(), centerX, y, theme);
            return;
        }
        boolean locked = state.masteryLevel() < ability.unlockLevel();
        boolean affordable = state.infiniteStamina() || state.stamina() >= ability.staminaCost();
        Component headline;
        if (ClientConfig.HUD_ABILITY_NUMBER_ONLY.get()) {
            // "1/3" only.
            headline = Component.translatable("awakened.hud.slot_short",
                    state.activeSlot() + 1, power.abilityCount());
        } else {
            Component name = locked
                    ? Component.translatable("awakened.hud.locked", ability.displayName())
                    : ability.displayName();
            // Slot number and count, followed by the ability name.
            headline = Component.translatable("awakened.hud.slot",
                    state.activeSlot() + 1, power.abilityCount(), name);
        }
        // Locked takes precedence over unaffordable.
        int color = locked ? COLOR_LOCKED : (!affordable ? COLOR_FLASH : theme);
        g.drawCenteredString(font, headline, centerX, y, color);
    }

    /** User-facing line for the most recent rejected cast, keyed to the precondition that failed. */
    private Component failReason(ClientPowerState state, Power power) {
        // failKind 0 to 3 map to fixed messages. 4 uses the reason held in the client state,
        // falling back to generic when it is null. Any other value shows generic.
        return switch (state.failKind()) {
            case 0 -> Component.translatable("awakened.feedback.no_stamina");
            case 1 -> {
                Ability a = power.ability(state.activeSlot());
                // Shows level 0 when the active slot has no ability.
                yield Component.translatable("awakened.feedback.locked", a != null ? a.unlockLevel() : 0);
            }
            case 2 -> Component.translatable("awakened.feedback.no_effect");
            case 3 -> Component.translatable("awakened.feedback.sealed");
            case 4 -> {
                Component msg = state.failReason();
                yield msg != null ? msg : Component.translatable("awakened.feedback.generic");
            }
            default -> Component.translatable("awakened.feedback.generic");
        };
    }
}
