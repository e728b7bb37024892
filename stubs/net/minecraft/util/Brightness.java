// Stand-in for Minecraft's Brightness: a packed block/sky light pair (0..15 each).
package net.minecraft.util;

public record Brightness(int block, int sky) {
    public static final Brightness FULL_BRIGHT = new Brightness(15, 15);

    public Brightness {
        if (block < 0 || block > 15 || sky < 0 || sky > 15) throw new IllegalArgumentException("Light values must be in 0..15");
    }

    public int pack() { return block << 4 | sky << 20; }
}
