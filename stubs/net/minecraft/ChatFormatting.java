// Stand-in for Minecraft's ChatFormatting: the legacy colour and style codes with their RGB colours.
package net.minecraft;

import java.util.Locale;

/**
 * Each constant pairs a code with an RGB colour or a style flag; styles and RESET have null
 * colour.
 */
public enum ChatFormatting implements net.minecraft.util.StringRepresentable {
    BLACK('0', 0x000000),
    DARK_BLUE('1', 0x0000AA),
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', true),
    BOLD('l', true),
    STRIKETHROUGH('m', true),
    UNDERLINE('n', true),
    ITALIC('o', true),
    RESET('r', false);

    public static final char PREFIX_CODE = '\u00a7';
    private final char code;
    private final boolean isFormat;
    private final Integer color;

    ChatFormatting(char code, int color) { this(code, false, color); }
    ChatFormatting(char code, boolean isFormat) { this(code, isFormat, null); }
    ChatFormatting(char code, boolean isFormat, Integer color) {
        this.code = code;
        this.isFormat = isFormat;
        this.color = color;
    }

    public boolean isFormat() { return isFormat; }
    public Integer getColor() { return color; }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String toString() { return "" + PREFIX_CODE + code; }
}
