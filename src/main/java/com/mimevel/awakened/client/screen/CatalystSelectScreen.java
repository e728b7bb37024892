/*
 * Lets the player choose exactly `picks` powers from a grid of every rollable power and sends the
 * choice to the server. `open` builds the screen from an `OpenCatalystSelectPayload`, and the
 * constructor takes a fixed snapshot of the rollable powers. `init` sizes the grid to the window
 * and creates the buttons; `render`, `drawCell` and `toggleAt` all reuse the grid fields that
 * `init` computed. Clicks toggle powers in an ordered set that never grows past `picks`.
 * Confirming sends the chosen ids and the off-hand flag in a `FocusedRerollPayload`, then closes
 * the screen.
 */
package com.mimevel.awakened.client.screen;

import com.mimevel.awakened.client.AbilityIcons;
import com.mimevel.awakened.core.net.FocusedRerollPayload;
import com.mimevel.awakened.core.net.OpenCatalystSelectPayload;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The "select N" screen: pick {@code picks} powers out of every power that can roll. Once exactly
 * {@code picks} are selected the confirm button is enabled; confirming sends the chosen ids to the
 * server as a {@link FocusedRerollPayload}.
 */
public final class CatalystSelectScreen extends AwakenedScreen {

    /**
     * Cell sizes and gaps are shared by the layout in init, the drawing in render and drawCell,
     * and the hit-testing in toggleAt, so a change here moves all of them together.
     */
    private static final int CELL_W = 74;
    private static final int CELL_H = 54;
    private static final int CELL_GAP = 4;
    private static final int ICON = 24;
    private static final int PANEL_PAD = 12;
    private static final int HEADER_H = 40;
    private static final int FOOTER_H = 58;

    private static final int COLOR_PANEL = 0xF00B0F13;
    private static final int COLOR_PANEL_EDGE = 0xFFB8C6D4;
    private static final int COLOR_BORDER = 0xFF2A3540;
    private static final int COLOR_CELL_BG = 0xFF05080B;
    private static final int COLOR_TITLE = 0xFFE8EEF4;
    private static final int COLOR_DIM = 0xFF7E8B99;
    private static final int COLOR_SELECTED = 0xFFFFD978;

    private final int picks;
    private final int xpCost;
    private final boolean offHand;

    private final List<Power> powers;
    /**
     * Insertion order is kept, so ids are sent in the order they were clicked; toggleAt only adds
     * while the size is below picks, so the set never exceeds it.
     */
    private final Set<Power> selected = new LinkedHashSet<>();

    /**
     * These are set in init, which also runs again on resize, and are then read by render and
     * toggleAt.
     */
    private int cols;
    private int rows;
    private int gridX;
    private int gridY;

    private Button confirm;

    public static void open(OpenCatalystSelectPayload payload) {
        Minecraft.getInstance().setScreen(new CatalystSelectScreen(
                payload.picks(), payload.xpCost(), payload.offHand()));
    }

    private CatalystSelectScreen(int picks, int xpCost, boolean offHand) {
        super(Component.translatable("awakened.select.title"));
        this.picks = picks;
        this.xpCost = xpCost;
        this.offHand = offHand;

        // The snapshot's order fixes which power sits at each cell index.
        this.powers = List.copyOf(PowerRegistry.rollable());
    }

    @Override
    protected void init() {
        // For example, width 400 gives 340 / 78 = 4 columns; the clamp keeps between 2 and 5.
        cols = Mth.clamp((width - 60) / (CELL_W + CELL_GAP), 2, 5);
        // Ceiling division, so a partly filled last row still counts: 11 powers in 4 columns make
        // 3 rows.
        rows = (powers.size() + cols - 1) / cols;

        int gridW = cols * CELL_W + (cols - 1) * CELL_GAP;
        int gridH = rows * CELL_H + (rows - 1) * CELL_GAP;
        gridX = width / 2 - gridW / 2;
        // Centre header, grid and footer together, but never closer than 48px to the top.
        gridY = Math.max(48, height / 2 - (gridH + HEADER_H + FOOTER_H) / 2 + HEADER_H);

        // With 3 rows, gridH is 170; at height 240 the centred gridY would be 26, so it is raised
        // to 48. The buttons sit 14px under the grid inside the footer band, and confirm ends 4px
        // before cancel begins.
        int buttonsY = gridY + gridH + 14;
        confirm = Button.builder(Component.translatable("awakened.select.confirm", xpCost), b -> ignite())
                .bounds(width / 2 - 102, buttonsY, 130, 20)
                .build();
        addRenderableWidget(confirm);
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(width / 2 + 32, buttonsY, 70, 20)
                .build());
        // A rebuilt confirm button must match the selection, which survives a resize because it is
        // a field.
        updateConfirm();
    }

    private void updateConfirm() {
        confirm.active = selected.size() == picks;
    }

    private void ignite() {
        // This check is repeated here, so the payload only ever carries exactly picks ids.
        if (selected.size() != picks) {
            return;
        }
        List<String> ids = new ArrayList<>(picks);
        for (Power power : selected) {
            ids.add(power.id());
        }
        PacketDistributor.sendToServer(new FocusedRerollPayload(offHand, ids));
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int gridW = cols * CELL_W + (cols - 1) * CELL_GAP;
        int gridH = rows * CELL_H + (rows - 1) * CELL_GAP;

        int panelX0 = gridX - PANEL_PAD;
        // The panel adds HEADER_H above and FOOTER_H below the grid, the same space init reserved
        // when centring.
        int panelY0 = gridY - HEADER_H;
        int panelX1 = gridX + gridW + PANEL_PAD;
        int panelY1 = gridY + gridH + FOOTER_H;
        g.fill(panelX0 - 1, panelY0 - 1, panelX1 + 1, panelY1 + 1, COLOR_PANEL_EDGE);
        g.fill(panelX0, panelY0, panelX1, panelY1, COLOR_PANEL);

        int cx = width / 2;
        g.drawCenteredString(font, title, cx, panelY0 + 9, COLOR_TITLE);
        // One pick uses a separate translation key; any other count is passed into the plural
        // hint.
        Component hint = picks == 1
                ? Component.translatable("awakened.select.hint.one")
                : Component.translatable("awakened.select.hint", picks);
        g.drawCenteredString(font, hint, cx, panelY0 + 23, COLOR_DIM);

        for (int i = 0; i < powers.size(); i++) {
            drawCell(g, powers.get(i), i, mouseX, mouseY);
        }

        Component count = Component.translatable("awakened.select.count", selected.size(), picks);
        g.drawCenteredString(font, count, cx, gridY + gridH + 3,
                selected.size() == picks ? COLOR_SELECTED : COLOR_DIM);

        // Called last, so the buttons draw on top of the panel.
        super.render(g, mouseX, mouseY, partialTick);
    }

    /** Any power can roll, so every cell shows the icon in its own theme colour. */
    private void drawCell(GuiGraphics g, Power power, int index, int mouseX, int mouseY) {
        // Cells are laid out row-major; toggleAt inverts this same mapping.
        int x0 = gridX + (index % cols) * (CELL_W + CELL_GAP);
        int y0 = gridY + (index / cols) * (CELL_H + CELL_GAP);
        int x1 = x0 + CELL_W;
        int y1 = y0 + CELL_H;

        int rgb = power.themeColor() & 0xFFFFFF;
        boolean isSelected = selected.contains(power);
        boolean hovered = mouseX >= x0 && mouseX < x1 && mouseY >= y0 && mouseY < y1;

        g.fill(x0 - 1, y0 - 1, x1 + 1, y1 + 1, isSelected ? COLOR_SELECTED : COLOR_BORDER);
        g.fill(x0, y0, x1, y1, COLOR_CELL_BG);
        // A hovered or selected cell gets a stronger theme tint, and a 2px stripe along the top
        // always shows the theme colour.
        int tintAlpha = hovered || isSelected ? 0x50 : 0x28;
        g.fill(x0, y0, x1, y1, (tintAlpha << 24) | rgb);
        g.fill(x0, y0, x1, y0 + 2, 0xCC000000 | rgb);

        int ix = x0 + CELL_W / 2 - ICON / 2;
        int iy = y0 + 7;
        g.pose().pushPose();
        g.pose().translate(ix, iy, 0);
        // Scales the 16px texture to ICON, a factor of 1.5.
        g.pose().scale(ICON / 16F, ICON / 16F, 1.0F);
        g.blit(AbilityIcons.of(power), 0, 0, 0.0F, 0.0F, 16, 16, 16, 16);
        g.pose().popPose();

        // Fit the name by scaling it down rather than truncating it.
        Component name = power.displayName();
        // A 99px name gets s = 66 / 99 ≈ 0.67; names that already fit stay at 1.0.
        float s = Math.min(1.0F, (CELL_W - 8) / (float) font.width(name));
        int nameCx = x0 + CELL_W / 2;
        int nameY = y0 + CELL_H - 14;
        int color = isSelected ? COLOR_SELECTED : COLOR_TITLE;
        g.pose().pushPose();
        g.pose().translate(nameCx, nameY, 0);
        g.pose().scale(s, s, 1.0F);
        g.drawCenteredString(font, name, 0, 0, color);
        g.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The buttons handle the click first, so pressing confirm or cancel never also toggles a
        // cell.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        return toggleAt(mouseX, mouseY);
    }

    private boolean toggleAt(double mouseX, double mouseY) {
        // A click at gridX+80 gives col 1, offset 2, which is a hit; at gridX+76 it gives col 0,
        // offset 76 ≥ 74, which is in the gap and is ignored. The explicit mouseX < gridX test is
        // needed because the int cast truncates -0.5 to 0.
        int col = (int) ((mouseX - gridX) / (CELL_W + CELL_GAP));
        int row = (int) ((mouseY - gridY) / (CELL_H + CELL_GAP));
        if (mouseX < gridX || mouseY < gridY || col < 0 || col >= cols || row < 0 || row >= rows) {
            return false;
        }
        if ((mouseX - gridX) - col * (CELL_W + CELL_GAP) >= CELL_W
                || (mouseY - gridY) - row * (CELL_H + CELL_GAP) >= CELL_H) {
            return false;
        }
        int index = row * cols + col;
        // Catches clicks on empty slots in a partly filled last row.
        if (index >= powers.size()) {
            return false;
        }
        Power power = powers.get(index);
        // Removal is tried first, so a selected cell can be cleared even when the selection is
        // full; a click on a full selection only plays a low click.
        if (selected.remove(power)) {
            click(0.8F);
        } else if (selected.size() < picks) {
            selected.add(power);
            click(1.2F);
        } else {
            click(0.5F); // full — the selection is saturated
        }
        updateConfirm();
        return true;
    }

    private void click(float pitch) {
        // The pitch tells the player the outcome: higher when adding, lower when removing, and
        // lowest when the selection is full.
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch, 0.5F));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
