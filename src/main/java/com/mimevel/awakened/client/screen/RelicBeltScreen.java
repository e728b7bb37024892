package com.mimevel.awakened.client.screen;

import com.mimevel.awakened.content.relic.RelicBeltMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The worn Relic Belt's screen ({@link RelicBeltMenu}): the three relic slots in a gold-framed row
 * under the title, the player's inventory and hotbar below, drawn as flat panels and slot frames.
 *
 * <p>When {@link #returnToCharacterScreen} is set (the Character screen sets it before asking the
 * server to open the belt), closing this screen clears the flag and reopens the Character screen on
 * its relics tab.
 */
public final class RelicBeltScreen extends AbstractContainerScreen<RelicBeltMenu> {

    /** Set by the Character screen; read and cleared when this screen closes. */
    public static boolean returnToCharacterScreen;

    /** Slots before this index are the belt's, the rest the player inventory's (menu order). */
    private static final int BELT_SLOTS = 3;

    private static final int RELIC_GOLD = 0xFFFFC95C;
    private static final int LABEL = 0xFFE0E0E8;
    private static final int SLOT_EDGE = 0xFF0A0A0E;
    private static final int SLOT_FILL = 0xFF2A2A33;
    private static final int SLOT_LIGHT = 0xFF4A4A55;

    public RelicBeltScreen(RelicBeltMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Hotbar row at y 109, 18 tall, plus a 6 px margin.
        this.imageWidth = 176;
        this.imageHeight = 133;
        this.titleLabelY = 6;
        // One line above the first inventory row (y 51).
        this.inventoryLabelY = 40;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiPanels.panel(g, leftPos, topPos, imageWidth, imageHeight, RELIC_GOLD);
        // A gold strip behind the belt row.
        Slot first = menu.slots.get(0);
        Slot last = menu.slots.get(BELT_SLOTS - 1);
        g.fill(leftPos + first.x - 4, topPos + first.y - 4, leftPos + last.x + 20, topPos + last.y + 20,
                GuiPanels.withAlpha(RELIC_GOLD, 0x30));
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            drawSlotFrame(g, leftPos + slot.x - 1, topPos + slot.y - 1, i < BELT_SLOTS);
        }
    }

    /** An 18x18 recessed frame around a 16x16 slot; belt slots get a gold rim. */
    private static void drawSlotFrame(GuiGraphics g, int x, int y, boolean belt) {
        g.fill(x, y, x + 18, y + 18, SLOT_EDGE);
        g.fill(x + 1, y + 1, x + 18, y + 18, SLOT_LIGHT);
        g.fill(x + 1, y + 1, x + 17, y + 17, SLOT_FILL);
        if (belt) {
            GuiPanels.outline(g, x - 1, y - 1, 20, 20, RELIC_GOLD);
        }
    }

    /** Light labels on the dark panel; coordinates are relative to the panel's corner. */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, RELIC_GOLD, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL, false);
    }

    @Override
    public void onClose() {
        super.onClose();
        if (returnToCharacterScreen) {
            returnToCharacterScreen = false;
            if (minecraft != null) {
                minecraft.setScreen(new CharacterScreen(CharacterScreen.RELICS_TAB));
            }
        }
    }
}
