/*
 * Builds a non-pausing panel that shows a block's infusion charge as four cells, its tier as five
 * pips and a wrapped benefits text, and offers a Begin button and a Cancel button. The constructor
 * fixes the values shown. init() wraps the benefits text and lays out the hint line and buttons
 * below it, storing those positions in fields. render() reads those fields, so init must run
 * first. Begin sends a BeginInfusionPayload with the block position and closes the screen, and it
 * is clickable only when ready was true at construction.
 */
package com.mimevel.awakened.client.screen;

import com.mimevel.awakened.core.net.BeginInfusionPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Read-only infusion panel. Shows the block's charge, the adamantium tier and what being
 * infused will do, with a Begin button that asks the server to start the infusion at the
 * block's position. Begin is disabled (with a "why" line) until the infusion is ready.
 *
 * <p>Everything is anchored to the screen centre, so the panel and the buttons line up.</p>
 */
public final class InfusionScreen extends AwakenedScreen {

    private static final int PANEL_W = 252;
    private static final int PANEL_H = 176;
    private static final int PANEL_MARGIN = 14;
    private static final int BAR_W = 200;
    private static final int BAR_H = 14;
    private static final int CAPACITY = 4;
    private static final int MAX_TIER = 5;

    private static final int COLOR_PANEL = 0xF00B0F13;
    private static final int COLOR_PANEL_EDGE = 0xFFB8C6D4;
    private static final int COLOR_BORDER = 0xFF2A3540;
    private static final int COLOR_CELL_BG = 0xFF05080B;
    private static final int COLOR_ADAMANTIUM = 0xFFCBD8E6;
    private static final int COLOR_ADAMANTIUM_DIM = 0xFF566776;
    private static final int COLOR_LABEL = 0xFFB8C6D4;
    private static final int COLOR_DIM = 0xFF7E8B99;
    private static final int COLOR_READY = 0xFF8BE0A0;
    private static final int COLOR_WAIT = 0xFFE5A24B;

    private final BlockPos pos;
    private final int charge;
    private final int tier;
    private final boolean ready;
    private List<FormattedCharSequence> benefitLines;
    private int benefitsY;
    private int hintY;

    public InfusionScreen(BlockPos pos, float chargeFraction, int tier, boolean ready) {
        super(Component.translatable("awakened.infusion.title"));
        this.pos = pos;
        // The fraction is clamped to 0..1 and then rounded to whole cells, so 0.6 gives 2.4 and
        // becomes 2, 0.65 gives 2.6 and becomes 3, and anything above 1 gives 4.
        this.charge = Math.round(Math.max(0.0F, Math.min(1.0F, chargeFraction)) * CAPACITY);
        // The tier is not clamped, so the label prints it as given, while the pips fill only the
        // range 0..MAX_TIER.
        this.tier = tier;
        this.ready = ready;
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int top = (this.height - PANEL_H) / 2;

        int benefitsY = top + 86;
        // The wrap width is 252 - 2*14 = 224 pixels, which keeps the text inside the panel
        // margins.
        this.benefitLines = this.font.split(Component.translatable("awakened.infusion.benefits"), PANEL_W - PANEL_MARGIN * 2);
        this.benefitsY = benefitsY;
        // The hint line sits below however many lines the text wrapped into, plus 4px; for example
        // three lines at a line height of 9 put it 31px below benefitsY, and the buttons move down
        // with it.
        this.hintY = benefitsY + this.benefitLines.size() * this.font.lineHeight + 4;
        int buttonY = this.hintY + 14;

        Button begin = Button.builder(Component.translatable("awakened.infusion.begin"), b -> {
            PacketDistributor.sendToServer(new BeginInfusionPayload(this.pos));
            // The screen closes right after sending, so one click sends one request.
            this.onClose();
        }).bounds(cx - 100, buttonY, 200, 20).build();
        // A Button that is not active ignores clicks, so no payload can be sent while the infusion
        // is not ready.
        begin.active = this.ready;
        this.addRenderableWidget(begin);

        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> this.onClose())
                .bounds(cx - 50, buttonY + 26, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int cx = this.width / 2;
        int top = (this.height - PANEL_H) / 2;
        int left = cx - PANEL_W / 2;

        // A fill one pixel larger on every side, drawn before the panel body, leaves a 1px edge
        // around the panel.
        g.fill(left - 1, top - 1, cx + PANEL_W / 2 + 1, top + PANEL_H + 1, COLOR_PANEL_EDGE);
        g.fill(left, top, cx + PANEL_W / 2, top + PANEL_H, COLOR_PANEL);

        g.drawCenteredString(this.font, this.title, cx, top + 12, COLOR_ADAMANTIUM);

        // Charge bar.
        int barX = cx - BAR_W / 2;
        int barY = top + 42;
        g.drawString(this.font, Component.translatable("awakened.infusion.charge"), barX, top + 30, COLOR_LABEL);
        String frac = this.charge + " / " + CAPACITY;
        g.drawString(this.font, frac, barX + BAR_W - this.font.width(frac), top + 30, COLOR_ADAMANTIUM);

        int gap = 3;
        // Integer division gives (200 - 9) / 4 = 47, so the cells span 4*47 + 9 = 197 pixels and
        // the bar ends 3px short of BAR_W.
        int cellW = (BAR_W - gap * (CAPACITY - 1)) / CAPACITY;
        for (int i = 0; i < CAPACITY; i++) {
            int x0 = barX + i * (cellW + gap);
            g.fill(x0 - 1, barY - 1, x0 + cellW + 1, barY + BAR_H + 1, COLOR_BORDER);
            // Cells with an index below the charge are lit, so a charge of 2 lights cells 0 and 1.
            g.fill(x0, barY, x0 + cellW, barY + BAR_H, i < this.charge ? COLOR_ADAMANTIUM : COLOR_CELL_BG);
        }

        // Adamantium tier label + pips.
        int pipY = top + 70;
        Component tierLabel = Component.translatable("awakened.infusion.tier", this.tier, MAX_TIER);
        g.drawString(this.font, tierLabel, barX, pipY + 1, COLOR_LABEL);
        int pipR = 4, pipGap = 3;
        // Each pip takes its 8px width plus a 3px gap, giving 55px, and the trailing gap is
        // included in that width.
        int pipsW = MAX_TIER * (pipR * 2 + pipGap);
        // The pip row is right-aligned to the bar, so its last pip ends 3px before the bar's right
        // edge.
        int pipsX = barX + BAR_W - pipsW;
        for (int i = 0; i < MAX_TIER; i++) {
            int x0 = pipsX + i * (pipR * 2 + pipGap);
            g.fill(x0, pipY, x0 + pipR * 2, pipY + pipR * 2, i < this.tier ? COLOR_ADAMANTIUM : COLOR_ADAMANTIUM_DIM);
        }

        // What it will do.
        for (int i = 0; i < this.benefitLines.size(); i++) {
            FormattedCharSequence line = this.benefitLines.get(i);
            // Each wrapped line is centred on its own, so lines of different widths stay centred
            // on the panel.
            g.drawString(this.font, line, cx - this.font.width(line) / 2, this.benefitsY + i * this.font.lineHeight, COLOR_DIM);
        }

        Component hint = Component.translatable(this.ready ? "awakened.infusion.ready" : "awakened.infusion.not_ready");
        g.drawCenteredString(this.font, hint, cx, this.hintY, this.ready ? COLOR_READY : COLOR_DIM);

        // The widgets are drawn last, so the buttons appear on top of the panel fill.
        super.render(g, mouseX, mouseY, partialTick); // widgets
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }
}
