package com.mimevel.awakened.client.screen;

import com.mimevel.awakened.client.AwakenedKeybinds;
import com.mimevel.awakened.client.ReaperAuraSettings;
import com.mimevel.awakened.client.ReaperAuraState;
import com.mimevel.awakened.core.net.ReaperSetAuraPayload;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side settings panel for the Reaper aura.
 *
 * <p>Seeds its value from the live aura value in {@link ReaperAuraState}, lets the player
 * ±10% per click (or jump to OFF / FULL), and ships each change to the server via
 * {@link ReaperSetAuraPayload}. There is no mouse-drag slider widget.</p>
 *
 * <p>Game-harmless: {@link #isPauseScreen()} is {@code false}, so the world keeps
 * ticking while the panel is open.</p>
 *
 * <p>Layout: a big number readout up top, a thin visual bar under it, then a 2x2
 * grid of action buttons (-10%, +10%, OFF, FULL) plus a Done button.</p>
 */
public final class ReaperAuraSliderScreen extends AwakenedScreen {

    // Panel skin: the world stays readable behind a dim wash, the panel is flat and rule-bordered,
    // and the aura number is coloured by a live ramp that tracks the slider.
    private static final int BACKDROP = 0xB0050608;        // dim wash so gameplay stays readable (uniform)
    private static final int PANEL = 0xF20C1014;           // near-opaque panel fill
    private static final int PANEL_EDGE = 0xFF5FC8E0;      // outer rule
    private static final int PANEL_INNER = 0x335FC8E0;     // inner hairline
    private static final int TITLE = 0xFFEAFBFF;           // captions
    // Dim/secondary text.
    private static final int DIM = 0xFF7E8690;
    private static final int GAUGE_TRACK = 0xFF05070C;     // near-black well
    private static final int FILL_TOP = 0xFF8FE6F6;
    private static final int FILL_BOT = 0xFF2C7587;
    private static final int MARKER = 0xFFEAFBFF;          // live-position marker on the gauge
    private static final int TICK = 0x40FFFFFF;            // quarter ticks
    private static final int SEEN_HI = 0x00CFF4FF;         // readout colour at 100% (RGB)
    private static final int HIDDEN_LO = 0x008A8A92;       // readout colour at 0% (RGB)

    private static final int BTN_W = 96;
    private static final int BTN_H = 20;
    private static final int BTN_GAP = 6;
    private static final int ROW_GAP = 6;
    private static final int PANEL_PAD = 16;
    private static final int HEADER_H = 80;

    public ReaperAuraSliderScreen() {
        super(Component.translatable("awakened.reaper.aura_settings"));
    }

    @Override
    public boolean isPauseScreen() {
        // Game-harmless: world keeps ticking so the slider tweak is non-disruptive.
        return false;
    }

    @Override
    protected void init() {
        super.init();
        // Reseed the edit buffer from the server's last broadcast so the first click
        // nudges from the current value. Only when a value actually exists.
        float server = ReaperAuraState.localShown();
        // A negative reading leaves the edit buffer as it was.
        if (server >= 0f) ReaperAuraSettings.seedFromServer(server);

        int cx = this.width / 2;
        int rowW = BTN_W * 2 + BTN_GAP;
        int leftX = cx - rowW / 2;
        int rightX = leftX + BTN_W + BTN_GAP;
        int firstY = this.height / 2 - 40 + ROW_GAP;
        int row2Y = firstY + BTN_H + ROW_GAP;
        int doneY = row2Y + BTN_H + ROW_GAP;

        // -10% / +10% along the top row.
        this.addRenderableWidget(Button.builder(Component.literal("\u2212 10%"), b -> {
            stepAndSend(-0.10f);
        }).bounds(leftX, firstY, BTN_W, BTN_H).build());
        this.addRenderableWidget(Button.builder(Component.literal("+ 10%"), b -> {
            stepAndSend(+0.10f);
        }).bounds(rightX, firstY, BTN_W, BTN_H).build());

        // OFF / FULL on the second row — 1-press access to extremes.
        this.addRenderableWidget(Button.builder(Component.literal("Hide \u00b7 0%"), b -> {
            setAndSend(0.0f);
        }).bounds(leftX, row2Y, BTN_W, BTN_H).build());
        this.addRenderableWidget(Button.builder(Component.literal("Show \u00b7 100%"), b -> {
            setAndSend(1.0f);
        }).bounds(rightX, row2Y, BTN_W, BTN_H).build());

        // Done at bottom.
        this.addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(leftX, doneY, BTN_W * 2 + BTN_GAP, BTN_H).build());
    }

    private void stepAndSend(float delta) {
        ReaperAuraSettings.step(delta);
        // Each click sends one payload with the value as it stands after the step. Presses are not
        // batched.
        send(new ReaperSetAuraPayload(ReaperAuraSettings.get()));
    }

    private void setAndSend(float pct) {
        ReaperAuraSettings.set(pct);
        send(new ReaperSetAuraPayload(ReaperAuraSettings.get()));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Font font = this.minecraft.font;
        int cx = this.width / 2;

        // Layout block geometry — what super.render will place its buttons against.
        // Compute once and reuse so the panel sits behind the buttons exactly.
        int rowW = BTN_W * 2 + BTN_GAP;
        int contentL = cx - rowW / 2;
        int contentR = cx + rowW / 2;
        // This must match init's firstY, or the panel drifts from the buttons. doneBottom = firstY
        // + 3 * 26 - 6 = firstY + 72, which equals doneY + BTN_H from init.
        int firstY = this.height / 2 - 40 + ROW_GAP;
        int doneBottom = firstY + (BTN_H + ROW_GAP) * 3 - ROW_GAP;

        int panelL = contentL - PANEL_PAD;
        int panelR = contentR + PANEL_PAD;
        // The 80px header holds the title (+9), readout (+30), caption (+44), gauge (+56..+65) and
        // its labels (+69). All of these end above the first button row.
        int panelT = firstY - HEADER_H;
        // Hint lines under the buttons; the panel extends below them.
        int hintY = doneBottom + 8;
        int hint2Y = hintY + font.lineHeight + 1;
        int panelB = hint2Y + font.lineHeight + 8;

        // The readout follows the local edit value on every frame, not a server reply, so a click
        // shows at once.
        float shown = ReaperAuraSettings.get();

        // Backdrop + flat rule-bordered panel (no drop shadow).
        g.fill(0, 0, this.width, this.height, BACKDROP);
        g.fill(panelL, panelT, panelR, panelB, PANEL);
        drawFrame(g, panelL, panelT, panelR, panelB, PANEL_EDGE);
        drawFrame(g, panelL + 2, panelT + 2, panelR - 2, panelB - 2, PANEL_INNER);

        // Headline + the big aura number. The number is coloured by the live ramp and drawn
        // at 1.8x — a pose scale, not a font swap.
        g.drawCenteredString(font, Component.translatable("awakened.reaper.aura_settings"),
                cx, panelT + 9, TITLE);
        String pct = Math.round(shown * 100f) + "%";
        // The ramp colours carry no alpha, so full alpha is added here. At 0.5, red is 138 + (207
        // - 138) * 0.5 = 172.5, which rounds to 173.
        int readoutColor = 0xFF000000 | lerpRgb(HIDDEN_LO, SEEN_HI, shown);
        drawScaled(g, font, pct, cx, panelT + 30, 1.8f, readoutColor);
        g.drawCenteredString(font, Component.translatable("awakened.reaper.aura_shown_label"),
                cx, panelT + 44, DIM);

        // Visual gauge — dark well with a live position marker, quarter ticks, and
        // "hidden ... seen" cue labels.
        int gy0 = panelT + 56, gh = 9;
        int gy1 = gy0 + gh;
        int gx0 = contentL, gx1 = contentR;
        int span = gx1 - gx0;
        g.fill(gx0, gy0, gx1, gy1, GAUGE_TRACK);
        drawFrame(g, gx0 - 1, gy0 - 1, gx1 + 1, gy1 + 1, PANEL_EDGE);
        // With span = 198, a value of 0.5 fills 99px. The quarter ticks below land at 49, 99 and
        // 148 because of integer division.
        int fillW = Math.round(span * shown);
        if (fillW > 0) g.fillGradient(gx0, gy0, gx0 + fillW, gy1, FILL_TOP, FILL_BOT);
        for (int i = 1; i < 4; i++) {
            int tx = gx0 + span * i / 4;
            g.fill(tx, gy0, tx + 1, gy1, TICK);
        }
        // At 0% and 100% the marker is skipped, so it never sits on either end of the gauge.
        if (shown > 0.001f && shown < 0.999f) {
            int mx = gx0 + fillW;
            g.fill(mx - 1, gy0 - 2, mx + 1, gy1 + 2, MARKER);
        }
        g.drawString(font, Component.translatable("awakened.reaper.aura_hidden"), gx0, gy1 + 4, DIM, false);
        Component seen = Component.translatable("awakened.reaper.aura_seen");
        g.drawString(font, seen, gx1 - font.width(seen), gy1 + 4, DIM, false);

        // Hints at the panel bottom, under the Done button.
        g.drawCenteredString(font, Component.translatable("awakened.reaper.aura_menu_hint"),
                cx, hintY, DIM);
        g.drawCenteredString(font, Component.translatable("awakened.reaper.aura_menu_hint2"),
                cx, hint2Y, DIM);

        super.render(g, mouseX, mouseY, partialTick); // widgets
    }

    /** 1px rectangle outline. */
    private static void drawFrame(GuiGraphics g, int l, int t, int r, int b, int color) {
        // The right and bottom edges are exclusive, so the outline stays inside [l, r) by [t, b).
        g.fill(l, t, r, t + 1, color);
        g.fill(l, b - 1, r, b, color);
        g.fill(l, t, l + 1, b, color);
        g.fill(r - 1, t, r, b, color);
    }

    /** {@code drawCenteredString} scaled by {@code s} around ({@code cx}, {@code cy}) via a
     *  pushed translate+scale on the pose stack. */
    private static void drawScaled(GuiGraphics g, Font font, String text, int cx, int cy, float s, int color) {
        g.pose().pushPose();
        // Translating before scaling makes (cx, cy) the pivot, so the text grows around that
        // screen point. Popping keeps the scale from affecting later draws.
        g.pose().translate(cx, cy, 0f);
        g.pose().scale(s, s, 1f);
        // The offset is in scaled units: lineHeight 9 gives -4, centring the text vertically on
        // cy.
        g.drawCenteredString(font, text, 0, -(font.lineHeight / 2), color);
        g.pose().popPose();
    }

    /** Per-channel linear blend between two opaque RGB colours ({@code t} 0..1 → a..b). */
    private static int lerpRgb(int a, int b, float t) {
        t = Mth.clamp(t, 0f, 1f);
        int r = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int gv = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (r << 16) | (gv << 8) | bl;
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    @Override
    public void onClose() {
        // Drain pending presses of the secondary-ability key.
        while (AwakenedKeybinds.SECONDARY_ABILITY.consumeClick()) {}
        super.onClose();
    }
}
