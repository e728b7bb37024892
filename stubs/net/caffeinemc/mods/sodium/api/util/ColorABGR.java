// Stand-in for Sodium's ColorABGR: packing and unpacking of colours stored with red in the lowest byte.
package net.caffeinemc.mods.sodium.api.util;

public class ColorABGR {
    public static int pack(int red, int green, int blue, int alpha) {
        return (alpha & 0xFF) << 24 | (blue & 0xFF) << 16 | (green & 0xFF) << 8 | (red & 0xFF);
    }

    public static int unpackRed(int color) { return color & 0xFF; }
    public static int unpackGreen(int color) { return color >> 8 & 0xFF; }
    public static int unpackBlue(int color) { return color >> 16 & 0xFF; }
    public static int unpackAlpha(int color) { return color >>> 24; }
}
