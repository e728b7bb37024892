// Stand-in for Minecraft's GuiGraphics: draws nothing except text, which it prints (one line per call, with its place on screen when asked); counts the shapes it fills and blits.
package net.minecraft.client.gui;

import java.util.function.Consumer;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final Consumer<String> printer;
    private final boolean places;
    private int shapes;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this(guiWidth, guiHeight, System.out::println, false);
    }

    /** Text goes to {@code printer}; with {@code places}, each line ends with its place and size on screen, as [x,y wxh]. */
    public GuiGraphics(int guiWidth, int guiHeight, Consumer<String> printer, boolean places) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.printer = printer;
        this.places = places;
    }

    /** How many shapes were filled or blitted so far. */
    public int shapes() {
        return shapes;
    }

    /** Prints a line with the place and size on screen of the box (x, y, width, height) under the current pose. */
    public void printPlaced(String text, int x, int y, int width, int height) {
        if (!places) {
            printer.accept(text);
            return;
        }
        Vector3f a = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x + width, y + height, 0.0F, new Vector3f());
        printer.accept(text + " [" + Math.round(Math.min(a.x, b.x)) + "," + Math.round(Math.min(a.y, b.y)) + " "
                + Math.round(Math.abs(b.x - a.x)) + "x" + Math.round(Math.abs(b.y - a.y)) + "]");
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
        printPlaced(text, x, y, font.width(text), font.lineHeight);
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
        if (!stack.isEmpty()) printer.accept(stack.getHoverName().getString());
    }

    // ---- shapes, textures, items: not drawn ----

    public void fill(int x0, int y0, int x1, int y1, int color) {
        shapes++;
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        shapes++;
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        shapes++;
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }
}
