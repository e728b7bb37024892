// Stand-in for Minecraft's TextColor: an RGB text color, optionally named after a legacy format color.
package net.minecraft.network.chat;

import java.util.Map;
import net.minecraft.ChatFormatting;

public final class TextColor {
    private static final Map<String, Integer> LEGACY = Map.ofEntries(
            Map.entry("BLACK", 0x000000), Map.entry("DARK_BLUE", 0x0000AA), Map.entry("DARK_GREEN", 0x00AA00),
            Map.entry("DARK_AQUA", 0x00AAAA), Map.entry("DARK_RED", 0xAA0000), Map.entry("DARK_PURPLE", 0xAA00AA),
            Map.entry("GOLD", 0xFFAA00), Map.entry("GRAY", 0xAAAAAA), Map.entry("DARK_GRAY", 0x555555),
            Map.entry("BLUE", 0x5555FF), Map.entry("GREEN", 0x55FF55), Map.entry("AQUA", 0x55FFFF),
            Map.entry("RED", 0xFF5555), Map.entry("LIGHT_PURPLE", 0xFF55FF), Map.entry("YELLOW", 0xFFFF55),
            Map.entry("WHITE", 0xFFFFFF));

    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    /** The color of a legacy color format, or null for a non-color format. */
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        // A new instance is built on each call, where Minecraft hands out one shared instance per
        // color format; equals treats them as equal.
        Integer rgb = LEGACY.get(format.name());
        return rgb == null ? null : new TextColor(rgb, format.name().toLowerCase(java.util.Locale.ROOT));
    }

    public int getValue() { return value; }

    public String serialize() { return name != null ? name : String.format("#%06X", value); }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value && java.util.Objects.equals(t.name, name); }
    @Override public int hashCode() { return value * 31 + (name == null ? 0 : name.hashCode()); }
    @Override public String toString() { return serialize(); }
}
