package com.mimevel.awakened.client.screen;

import com.mimevel.awakened.client.ClientPowerState;
import com.mimevel.awakened.client.MinionView;
import com.mimevel.awakened.content.summoning.SoulData;
import com.mimevel.awakened.content.summoning.SummonAttachments;
import com.mimevel.awakened.content.summoning.SummonSouls;
import com.mimevel.awakened.core.net.SoulMenuPayload;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The soul menu: left-click a soul to make it the active one; right-click or the small -/+
 * set how many of it ride in the start-of-wave loadout (Shift steps in fives, or with
 * right-click clears to none); the x asks Yes/No before discarding. Mouse-scroll or drag the
 * scrollbar for longer rosters.
 */
public final class SoulMenuScreen extends AwakenedScreen {
    private static final int PANEL_W = 320;
    private static final int PAD = 12;
    private static final int HEADER_H = 20;
    private static final int LINE = 10;
    private static final int LABEL_W = 78;
    private static final int CELL_W = 54;
    private static final int CELL_H = 52;
    private static final int CELL_GAP = 4;
    private static final int BTN_H = 11;
    private static final int BTN_W = 14;
    private static final int BULK = 9999;

    private static final int BG = 0xE6121216;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int DIM = 0xFFA8A8B0;
    private static final int GOLD = 0xFFFFC95C;
    private static final int CELL_BG = 0x99000000;
    private static final int CELL_BORDER = 0xFF202028;
    private static final int BTN_BG = 0xCC1A1A22;
    /** Breathing room kept above/below the panel so it never hugs the screen edge. */
    private static final int SCREEN_MARGIN = 16;

    /** Per-soul button boxes + soul type, rebuilt each frame in render and read back on click. */
    private record Cell(int x0, int y0, int x1, int selectY1, String type,
            int minusX0, int minusX1, int plusX0, int plusX1, int btnY0, int btnY1,
            int trashX0, int trashX1, int trashY0, int trashY1,
            int confirmX0, int confirmX1, int cancelX0, int cancelX1, int promptY0, int promptY1) {}

    private final List<Cell> cells = new ArrayList<>();
    /** First visible roster row; rosters taller than the panel scroll on this. */
    private int scrollRow;
    private boolean canScroll;
    private int maxScrollRow;

    /** Last-rendered scrollbar geometry, so clicks/drags line up with what's on screen. */
    private int barX0, barX1, barTrackY0, barTrackY1, barThumbY0, barThumbY1;
    private boolean draggingBar;
    private double dragOffset;

    /** Soul type currently showing the discard prompt, or null; pendingAmount is what to drop
     *  (1 for a single tap on the x, 0 for the whole stack when Shift was held). */
    private String pendingDiscard;
    private int pendingAmount;

    /** Menu opens this session. */
    public static int openCount;
    /** How many of the first menu opens get the scroll nudge. */
    public static final int NUDGE_OPENS = 5;

    public SoulMenuScreen() {
        super(Component.translatable("awakened.souls.title"));
        // Counts every construction, so each reopen of the menu adds one.
        openCount++;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Nothing to draw until a client player exists; the cell list keeps its previous contents.
        if (minecraft == null || minecraft.player == null) return;
        var player = minecraft.player;
        ClientPowerState state = ClientPowerState.get();
        int theme = state.awakened() ? 0xFF38E1C8 : 0xFF38C6FF;

        var souls = player.getData(SummonAttachments.SOULS);
        Map<String, Integer> banked = souls.souls();
        // Drops the prompt once its soul is no longer banked, so no card keeps a Yes/No for a soul
        // that is gone.
        if (pendingDiscard != null && !banked.containsKey(pendingDiscard)) pendingDiscard = null;

        int cap = SummonSouls.capForLevel(state.masteryLevel());

        // Roster layout: fixed 5 columns so the screen sizes to the row count, not a free-form
        // panel. Rosters taller than the screen scroll instead of growing the panel.
        int textW = PANEL_W - 2 * PAD;
        int columns = 5;
        // Ceiling division, for example 7 souls over 5 columns gives 2 rows. An empty roster still
        // counts as one row.
        int rows = Math.max(1, (banked.size() + columns - 1) / columns);
        // Row pitch: CELL_H 52 plus CELL_GAP 4.
        int cellStride = 56;

        int fielded = MinionView.owned(minecraft).size();
        int minionCap = SummonSouls.maxMinionsForLevel(state.masteryLevel());
        boolean activeIsTrophy = !souls.active().isEmpty() && SummonSouls.isTrophy(souls.active());
        Component activeVal = souls.active().isEmpty()
                ? Component.translatable("awakened.souls.val_none")
                : activeIsTrophy
                        ? SummonSouls.displayName(souls.active()).copy()
                                .append(" ").append(Component.translatable("awakened.souls.trophy"))
                        : SummonSouls.displayName(souls.active());
        Component loadoutVal = Component.literal(loadoutSummary(souls));

        int massPct = Math.round((MasteryScaling.massBonus(state.masteryLevel()) + state.abilityPower()) * 100);
        // Only the loadout value is counted as wrapping; the other three status rows count as one
        // line each.
        int statusLines = 3 + font.split(loadoutVal, textW - LABEL_W).size();
        // Footer height: the -/+ height, the status rows (three single lines plus however many
        // lines the loadout wraps to), 8 px of separators and the four legend rows. A loadout on 2
        // lines gives 11 + 5*10 + 8 + 40 = 109.
        int footerH = BTN_H + statusLines * LINE + 8 + 4 * LINE;

        // Fit the panel to its content (capped by SCREEN_MARGIN), then show as many roster rows
        // as fit — clamped up to one so a minimized window still scrolls instead of breaking.
        int freeH = height - 2 * SCREEN_MARGIN - HEADER_H - footerH - PAD;
        // At least one row always shows, even when the window is too short. For example, freeH 150
        // gives 150/56 = 2 rows; with 5 rows maxScrollRow becomes 3.
        int visibleRows = Math.max(1, Math.min(rows, Math.max(1, freeH / cellStride)));
        maxScrollRow = rows - visibleRows;
        canScroll = maxScrollRow > 0;
        // Re-clamped every frame, so a roster that shrank (souls discarded) never leaves scrollRow
        // past the last row.
        scrollRow = Mth.clamp(scrollRow, 0, maxScrollRow);
        // An empty roster reserves a fixed 24 px for the "empty" message.
        int rosterH = banked.isEmpty() ? 24 : visibleRows * cellStride;

        int panelH = HEADER_H + rosterH + footerH + PAD;
        int x = (width - PANEL_W) / 2;
        // Never above SCREEN_MARGIN, even when the panel is taller than the screen.
        int y = Math.max(SCREEN_MARGIN, (height - panelH) / 2);

        // Frame + header.
        g.fill(x - 1, y - 1, x + PANEL_W + 1, y + panelH + 1, theme);
        g.fill(x, y, x + PANEL_W, y + panelH, BG);
        g.fill(x, y, x + PANEL_W, y + HEADER_H - 4, (theme & 0x00FFFFFF) | 0x26000000);
        int cx = x + PAD;
        int cy = y + PAD;
        g.drawString(font,
                Component.translatable("awakened.souls.title").copy().withStyle(ChatFormatting.BOLD),
                cx, cy, theme);
        String purse = souls.total() + " / " + cap;
        g.drawString(font, purse, x + PANEL_W - PAD - font.width(purse),
                cy, souls.total() >= cap ? 0xFFFF7777 : DIM);

        // Roster: clickable cells, scrollable when there are more rows than fit.
        cy = y + HEADER_H;
        // Rebuilt every frame from the visible rows only, so clicks test against what the last
        // frame drew. Scrolled-off souls cannot be hit.
        cells.clear();
        if (banked.isEmpty()) {
            g.drawString(font, Component.translatable("awakened.souls.empty"), cx, cy + 4, DIM);
        } else {
            // last is exclusive: rows first through last-1 are drawn.
            int first = scrollRow, last = scrollRow + visibleRows;
            // Clips drawing to the roster area so nothing spills into the header or footer.
            g.enableScissor(x, cy, x + PANEL_W, cy + rosterH);
            int i = 0;
            for (Map.Entry<String, Integer> e : banked.entrySet()) {
                int r = i / columns;
                if (r >= first && r < last) {
                    int col = i % columns;
                    int sx = cx + col * (CELL_W + CELL_GAP);
                    int sy = cy + (r - first) * cellStride;
                    cells.add(drawCell(g, souls, e.getKey(), e.getValue(), sx, sy, theme, mouseX, mouseY));
                }
                i++;
            }
            g.disableScissor();

            drawScrollbar(g, x, cy, rosterH, rows, visibleRows, theme, mouseX, mouseY);
        }
        cy += rosterH;

        // Footer: status readouts (the loadout controls live on each roster card).
        cy += 6;
        g.fill(cx, cy, x + PANEL_W - PAD, cy + 1, 0x33FFFFFF);
        cy += 5;
        int rightW = textW - LABEL_W;
        cy = drawRow(g, Component.translatable("awakened.souls.lbl_active"), DIM, LABEL_W, activeVal,
                souls.active().isEmpty() ? DIM : (activeIsTrophy ? GOLD : theme), cx, cy, rightW);
        cy = drawRow(g, Component.translatable("awakened.souls.lbl_field"), DIM, LABEL_W,
                Component.literal(fielded + " / " + minionCap), fielded >= minionCap ? 0xFFFF7777 : TEXT, cx, cy, rightW);
        Component massVal = massPct > 0
                ? Component.translatable("awakened.souls.power_pct", massPct)
                : Component.translatable("awakened.souls.power_none");
        cy = drawRow(g, Component.translatable("awakened.souls.lbl_power"), DIM, LABEL_W, massVal,
                massPct > 0 ? GOLD : DIM, cx, cy, rightW);
        cy = drawRow(g, Component.translatable("awakened.souls.lbl_wave"), DIM, LABEL_W, loadoutVal, GOLD, cx, cy, rightW);
        cy += 4;

        // Controls legend.
        g.fill(cx, cy, x + PANEL_W - PAD, cy + 1, 0x22FFFFFF);
        cy += 4;
        int keyW = 96;
        int ctrlW = textW - keyW;
        cy = drawRow(g, Component.translatable("awakened.souls.k_left"), TEXT, keyW, Component.translatable("awakened.souls.d_active"), DIM, cx, cy, ctrlW);
        cy = drawRow(g, Component.translatable("awakened.souls.k_scroll"), TEXT, keyW, Component.translatable("awakened.souls.d_count"), DIM, cx, cy, ctrlW);
        cy = drawRow(g, Component.translatable("awakened.souls.k_right"), TEXT, keyW, Component.translatable("awakened.souls.d_all"), DIM, cx, cy, ctrlW);
        cy = drawRow(g, Component.translatable("awakened.souls.k_discard"), TEXT, keyW, Component.translatable("awakened.souls.d_discard"), DIM, cx, cy, ctrlW);

    }

    /** Draws the roster scrollbar track + thumb and records their geometry for click/drag. */
    private void drawScrollbar(GuiGraphics g, int panelX, int gridTop, int gridH, int rows, int visibleRows,
            int theme, int mouseX, int mouseY) {
        if (!canScroll) {
            // Clearing the track collapses the hit area. handleClick also checks canScroll,
            // because barX0/barX1 keep their last values.
            barTrackY0 = barTrackY1 = 0; // no hit-area when everything fits
            return;
        }
        int trackW = 4;
        // Sits in the right padding, clear of the cells. Five cells span 5*54 + 4*4 = 286 px of
        // the 296 px text width.
        barX1 = panelX + PANEL_W - 4;
        barX0 = barX1 - trackW;
        barTrackY0 = gridTop;
        barTrackY1 = gridTop + gridH;

        int trackH = barTrackY1 - barTrackY0;
        // The thumb is proportional to the visible share of rows but never shorter than 16 px. For
        // example, a 112 px track with 2 of 4 rows visible gives 56.
        int thumbH = Math.max(16, trackH * visibleRows / rows);
        int thumbRange = trackH - thumbH;
        // Only reached when canScroll is true, so maxScrollRow is at least 1 and the division is
        // defined. With trackH 112, thumbH 56 and maxScrollRow 2, row 1 puts the thumb top at
        // 112-56=56, 56*1/2 = 28 px down.
        barThumbY0 = barTrackY0 + thumbRange * scrollRow / maxScrollRow;
        barThumbY1 = barThumbY0 + thumbH;

        g.fill(barX0, barTrackY0, barX1, barTrackY1, 0x33FFFFFF);
        boolean hot = draggingBar
                || (mouseX >= barX0 && mouseX <= barX1 && mouseY >= barThumbY0 && mouseY <= barThumbY1);
        g.fill(barX0, barThumbY0, barX1, barThumbY1, hot ? theme : 0xFF6A6A72);
    }

    /** Draws a label and its value, wrapping the value column; returns the next y. */
    private int drawRow(GuiGraphics g, Component left, int leftColor, int leftW, Component right, int rightColor,
            int x, int y, int rightMaxW) {
        g.drawString(font, left, x, y, leftColor);
        List<FormattedCharSequence> wrapped = font.split(right, rightMaxW);
        int lines = 0;
        for (FormattedCharSequence line : wrapped) {
            g.drawString(font, line, x + leftW, y + lines * LINE, rightColor);
            lines++;
        }
        // An empty value still advances one line, so rows never overlap.
        return y + Math.max(1, lines) * LINE;
    }

    /**
     * One roster card: a clickable body (pick as the active soul) with the soul icon, its count
     * and name, plus small -/+ (set its loadout count) and x buttons; while a discard is pending
     * for this soul it shows the Yes/No prompt instead. Returns the hit boxes (read back on click).
     */
    private Cell drawCell(GuiGraphics g, SoulData souls, String type, int count, int x0, int y0,
            int theme, int mouseX, int mouseY) {
        int btnY0 = y0 + CELL_H - BTN_H;
        int trashX0 = x0 + CELL_W - 11;
        // x occupies only a small corner box, so the rest of the card's top band above the
        // -/+ row reads as one select target.
        int trashX1 = x0 + CELL_W;
        int trashY0 = y0;
        int trashY1 = y0 + 10;

        // Confirm row, reusing the -/+ row: Yes discards, No cancels.
        int promptY0 = y0 + 26, promptY1 = y0 + CELL_H - 1;
        int half = CELL_W / 2;
        int confirmX0 = x0 + 1, confirmX1 = x0 + half - 1;
        int cancelX0 = x0 + half + 1, cancelX1 = x0 + CELL_W - 1;

        int minusX0 = x0 + 1, minusX1 = minusX0 + BTN_W;
        int plusX1 = x0 + CELL_W - 1, plusX0 = plusX1 - BTN_W;

        if (type.equals(pendingDiscard)) {
            g.fill(x0 - 1, y0 - 1, x0 + CELL_W + 1, y0 + CELL_H + 1, 0xFFB03838);
            g.fill(x0, y0, x0 + CELL_W, y0 + CELL_H, 0xE6230A0A);
            String q = font.plainSubstrByWidth(Component.translatable("awakened.souls.discard_q").getString(), CELL_W - 4);
            g.drawString(font, q, x0 + (CELL_W - font.width(q)) / 2, y0 + 6, 0xFFFF8A8A);
            // An amount of 0 means the whole stack. A single tap still shows at most the current
            // count, so with count 0 nothing above it is offered.
            String shown = "x" + (pendingAmount <= 0 ? count : Math.min(pendingAmount, count));
            g.drawString(font, shown, x0 + (CELL_W - font.width(shown)) / 2, y0 + 15, TEXT);
            glyphButton(g, confirmX0, promptY0, confirmX1, promptY1, Component.translatable("awakened.souls.yes").getString(), 0xFFFF6B6B, mouseX, mouseY);
            glyphButton(g, cancelX0, promptY0, cancelX1, promptY1, Component.translatable("awakened.souls.no").getString(), DIM, mouseX, mouseY);
            // The -/+ boxes are still returned while the prompt shows. They are never hit-tested
            // then, because handleClick handles a pending discard first and returns.
            return new Cell(x0, y0, x0 + CELL_W, btnY0, type,
                    minusX0, minusX1, plusX0, plusX1, btnY0, y0 + CELL_H,
                    trashX0, trashX1, trashY0, trashY1,
                    confirmX0, confirmX1, cancelX0, cancelX1, promptY0, promptY1);
        }

        boolean active = type.equals(souls.active());
        boolean trophy = SummonSouls.isTrophy(type);
        // The top band (everything above the -/+ row) is the select target; light it on hover.
        boolean hover = mouseX >= x0 && mouseX <= x0 + CELL_W && mouseY >= y0 && mouseY < btnY0;
        int border = active ? theme : hover ? 0xFF606068 : (trophy ? GOLD : CELL_BORDER);

        g.fill(x0 - 1, y0 - 1, x0 + CELL_W + 1, y0 + CELL_H + 1, border);
        g.fill(x0, y0, x0 + CELL_W, y0 + CELL_H, active ? 0xCC0E1A1A : CELL_BG);

        g.renderItem(iconFor(type), x0 + (CELL_W - 16) / 2, y0 + 3);

        String countText = "x" + count;
        g.drawString(font, countText, x0 + (CELL_W - font.width(countText)) / 2, y0 + 21, TEXT);

        String shortName = font.plainSubstrByWidth(SummonSouls.displayName(type).getString(), CELL_W - 4);
        g.drawString(font, shortName, x0 + (CELL_W - font.width(shortName)) / 2, y0 + 30,
                trophy ? GOLD : DIM);

        // The x is quiet until hovered, so the cards read clean.
        boolean trashHot = mouseX >= trashX0 && mouseX <= trashX1 && mouseY >= trashY0 && mouseY <= trashY1;
        g.drawString(font, "x", trashX1 - 6, trashY0 + 1, trashHot ? 0xFFFF6B6B : 0xFF8A4A4A);

        // Loadout row: small -/+ set how many of this soul you take.
        int load = souls.effectiveLoadout(type);
        button(g, minusX0, btnY0, minusX1, y0 + CELL_H, "-", mouseX, mouseY);
        button(g, plusX0, btnY0, plusX1, y0 + CELL_H, "+", mouseX, mouseY);
        String lbl = "L" + load;
        int midX = (minusX1 + plusX0) / 2;
        g.drawString(font, lbl, midX - font.width(lbl) / 2, btnY0 + 2, load > 0 ? GOLD : DIM);

        return new Cell(x0, y0, x0 + CELL_W, btnY0, type,
                minusX0, minusX1, plusX0, plusX1, btnY0, y0 + CELL_H,
                trashX0, trashX1, trashY0, trashY1,
                confirmX0, confirmX1, cancelX0, cancelX1, promptY0, promptY1);
    }

    /** A small button with a centered label that brightens on hover. */
    private void glyphButton(GuiGraphics g, int x0, int y0, int x1, int y1, String label,
            int accent, int mouseX, int mouseY) {
        boolean hover = mouseX >= x0 && mouseX <= x1 && mouseY >= y0 && mouseY <= y1;
        g.fill(x0, y0, x1, y1, hover ? 0xCC2A2A38 : BTN_BG);
        g.drawString(font, label, (x0 + x1) / 2 - font.width(label) / 2, (y0 + y1) / 2 - 4,
                hover ? TEXT : accent);
    }

    private void button(GuiGraphics g, int x0, int y0, int x1, int y1, String label, int mouseX, int mouseY) {
        boolean hover = mouseX >= x0 && mouseX <= x1 && mouseY >= y0 && mouseY <= y1;
        g.fill(x0, y0, x1, y1, hover ? 0xCC2A2A38 : BTN_BG);
        g.drawString(font, label, (x0 + x1) / 2 - font.width(label) / 2, y0 + 2, hover ? TEXT : DIM);
    }

    private String loadoutSummary(SoulData souls) {
        StringBuilder sb = new StringBuilder();
        for (String type : souls.loadout().keySet()) {
            int n = souls.effectiveLoadout(type);
            // Souls whose effective loadout is zero or less are left out of the summary.
            if (n <= 0) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(n).append("× ").append(SummonSouls.displayName(type).getString());
        }
        return sb.length() == 0 ? Component.translatable("awakened.souls.loadout_none").getString() : sb.toString();
    }

    private ItemStack iconFor(String type) {
        EntityType<?> et = SummonSouls.type(type);
        SpawnEggItem egg = et == null ? null : SpawnEggItem.byId(et);
        // Falls back to a skeleton skull when the type is unknown or has no spawn egg.
        return egg != null ? new ItemStack(egg) : new ItemStack(Items.SKELETON_SKULL);
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (handleClick((int) mouseX, (int) mouseY, button)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Once a drag starts on the bar, it keeps tracking even after the cursor leaves the track.
        if (draggingBar) {
            scrollToThumbTop(mouseY - dragOffset);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing any button ends a drag.
        draggingBar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /** Maps the scrollbar thumb's top edge to a scroll row, clamped and snapped. */
    private void scrollToThumbTop(double thumbTopY) {
        int trackH = barTrackY1 - barTrackY0;
        int thumbH = barThumbY1 - barThumbY0;
        int range = trackH - thumbH;
        // Guards the division when the thumb fills the whole track.
        if (range <= 0) return;
        // Fraction of the free track above the thumb, rounded to the nearest row. With range 56,
        // maxScrollRow 2 and the thumb 30 px down, 30/56 ≈ 0.54 snaps to row 1.
        double frac = (thumbTopY - barTrackY0) / range;
        scrollRow = Mth.clamp((int) Math.round(frac * maxScrollRow), 0, maxScrollRow);
    }

    private boolean handleClick(int mx, int my, int button) {
        // Armed discard prompt swallows the next click: confirm discards, cancel/elsewhere
        // just disarms.
        if (pendingDiscard != null) {
            // Only a left click can confirm.
            if (button == 0) {
                for (Cell c : cells) {
                    if (c.type().equals(pendingDiscard) && mx >= c.confirmX0() && mx <= c.confirmX1()
                            && my >= c.promptY0() && my <= c.promptY1()) {
                        send(2, c.type(), pendingAmount); // discard
                        break;
                    }
                }
            }
            // Any click with any button disarms the prompt, including one that misses Yes. Only a
            // left click inside this soul's Yes box sends the discard.
            pendingDiscard = null;
            return true;
        }

        // The scrollbar takes its press directly (jump-to + drag), before row hit-testing.
        if (button == 0 && canScroll && mx >= barX0 && mx <= barX1 && my >= barTrackY0 && my <= barTrackY1) {
            if (my >= barThumbY0 && my <= barThumbY1) {
                // Remembers where on the thumb it was grabbed, so dragging moves the thumb by that
                // point, not by its top edge.
                dragOffset = my - barThumbY0; // grabbed the thumb: keep this point under the cursor
            } else { // clicked the track: center the thumb on the cursor and jump there
                // Half the thumb height, so the track click and any following drag both keep the
                // thumb centered on the cursor.
                dragOffset = (barThumbY1 - barThumbY0) / 2.0;
                scrollToThumbTop(my - dragOffset);
            }
            draggingBar = true;
            return true;
        }

        // Shift steps in fives; with right-click it clears to none instead of filling to all.
        boolean shift = shiftDown();
        int delta = shift ? 5 : 1;

        // Right-click anywhere on a soul's cell sets its loadout count to all;
        // Shift+right-click clears it to none.
        if (button == 1) {
            for (Cell c : cells) {
                // Right-click covers the whole card, the -/+ row included, down to btnY1 =
                // y0+CELL_H.
                if (mx >= c.x0() && mx <= c.x1() && my >= c.y0() && my <= c.btnY1()) {
                    // ±BULK stands for filling to all (+) or clearing to none (−) rather than a
                    // literal step.
                    send(1, c.type(), shift ? -BULK : BULK); // set loadout
                    return true;
                }
            }
            return false;
        }
        if (button != 0) return false;

        for (Cell c : cells) {
            // The x box sits inside the select band (y0 to y0+10, well above btnY0 = y0+41), so it
            // must be tested before the select check or a tap on x would select the soul instead.
            if (mx >= c.trashX0() && mx <= c.trashX1() && my >= c.trashY0() && my <= c.trashY1()) {
                pendingDiscard = c.type();
                pendingAmount = shift ? 0 : 1; // shift+x discards the whole stack
                return true;
            }
            // The button row starts at btnY0, while select stops just before selectY1 (the same
            // y). A click on that boundary row therefore goes to -/+, never to select.
            if (my >= c.btnY0() && my <= c.btnY1()) {
                if (mx >= c.minusX0() && mx <= c.minusX1()) { send(1, c.type(), -delta); return true; }
                if (mx >= c.plusX0() && mx <= c.plusX1()) { send(1, c.type(), delta); return true; }
            }
            if (mx >= c.x0() && mx <= c.x1() && my >= c.y0() && my < c.selectY1()) {
                send(0, c.type(), 0); // select as active
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Passes the scroll through when the roster fits or the wheel moved only sideways.
        if (scrollY == 0 || !canScroll) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // Steps one row per notch whatever the scroll magnitude; scrolling up (positive) moves
        // toward row 0.
        scrollRow = Mth.clamp(scrollRow - (int) Math.signum(scrollY), 0, maxScrollRow);
        return true;
    }

    /**
     * Action 0 selects the type as active, 1 changes its loadout by amount, and 2 discards amount
     * of it, where 0 means the whole stack.
     */
    private void send(int action, String type, int amount) {
        PacketDistributor.sendToServer(new SoulMenuPayload(action, type, amount));
    }

    private boolean shiftDown() {
        // Reads the live key state of either Shift key at click time.
        long window = minecraft.getWindow().getWindow();
        return InputConstants.isKeyDown(window, InputConstants.KEY_LSHIFT)
                || InputConstants.isKeyDown(window, InputConstants.KEY_RSHIFT);
    }
}
