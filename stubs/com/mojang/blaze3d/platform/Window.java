// Stand-in for Minecraft's Window: a window handle and its size in pixels and in GUI units.
package com.mojang.blaze3d.platform;

public final class Window {
    private static long nextHandle = 1L;

    private final long handle;
    private int width;
    private int height;
    private double guiScale = 2.0;

    public Window(int width, int height) {
        synchronized (Window.class) {
            this.handle = nextHandle++;
        }
        this.width = width;
        this.height = height;
    }

    public long getWindow() { return handle; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
