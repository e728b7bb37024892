// Stand-in for Minecraft's GuiGraphics: draws nothing except text, which it prints to standard output (one line per call).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    // ---- text: printed ----

    /** Returns the x just past the drawn text, as the game does. */
    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return x;
        System.out.println(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.plain(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, Font.plain(text), x, y, color);
    }

    /** An item tooltip: its name is printed. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        if (!stack.isEmpty()) System.out.println(stack.getHoverName().getString());
    }

    // ---- shapes, textures, items: not drawn ----

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }
}
