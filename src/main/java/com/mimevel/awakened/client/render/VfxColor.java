package com.mimevel.awakened.client.render;

/** Shared colour helpers (ARGB / RGB ints) for the VFX composites. */
final class VfxColor {
    private VfxColor() {}

    static int argb(int a, int rgb) {
        // Alpha is clamped to 0..255 and any alpha bits in rgb are dropped, e.g. argb(300,
        // 0x80123456) gives 0xFF123456.
        return (Math.max(0, Math.min(255, a)) << 24) | (rgb & 0xFFFFFF);
    }

    static int lighten(int rgb, float t) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Moves each channel toward 255 by fraction t: 0 keeps the colour and 1 gives white, e.g.
        // r=100 at t=0.5 becomes 177.
        r += (int) ((255 - r) * t);
        g += (int) ((255 - g) * t);
        b += (int) ((255 - b) * t);
        return (r << 16) | (g << 8) | b;
    }

    static int shade(int rgb, float f) {
        // Scales each channel by f and drops any alpha bits, so the result has to go through argb
        // before it is drawn.
        int r = (int) (((rgb >> 16) & 0xFF) * f);
        int g = (int) (((rgb >> 8) & 0xFF) * f);
        int b = (int) ((rgb & 0xFF) * f);
        return (r << 16) | (g << 8) | b;
    }

    /** Pick a core colour: the given override, else the body colour brightened toward white. -1 = auto. */
    static int core(int body, int color2, float derive) {
        return color2 == -1 ? lighten(body, derive) : color2;
    }
}
