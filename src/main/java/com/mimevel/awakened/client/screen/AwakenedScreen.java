package com.mimevel.awakened.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of the mod's screens. They draw their own panels, so the default blurred background is
 * skipped: {@code super.render} then draws only the widgets, whether a screen calls it before or
 * after its panel.
 */
public abstract class AwakenedScreen extends Screen {

    protected AwakenedScreen(Component title) {
        super(title);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
