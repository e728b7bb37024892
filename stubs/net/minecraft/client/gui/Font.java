// Stand-in for Minecraft's Font: fixed-width text metrics (6 px per character, 9 px lines) and word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public Font() {
    }

    public int width(String text) {
        // Every code point counts as 6 px in this stub, where the game adds up each glyph's own
        // advance, so narrow letters take less.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** The longest prefix of {@code text} that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int cps = text.codePointCount(0, text.length());
        return cps <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Word-wraps the text into lines no wider than {@code maxWidth}; newlines always break. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        // Every wrapped line takes only the root component's style here, where the game keeps the
        // style of each part of the text.
        Style style = text.getStyle();
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                while (word.codePointCount(0, word.length()) > maxChars) {
                    if (line.length() > 0) {
                        lines.add(FormattedCharSequence.forward(line.toString(), style));
                        line.setLength(0);
                    }
                    int cut = word.offsetByCodePoints(0, maxChars);
                    lines.add(FormattedCharSequence.forward(word.substring(0, cut), style));
                    word = word.substring(cut);
                }
                int need = (line.length() == 0 ? 0 : 1) + word.codePointCount(0, word.length());
                if (line.length() > 0 && line.codePointCount(0, line.length()) + need > maxChars) {
                    lines.add(FormattedCharSequence.forward(line.toString(), style));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), style));
        }
        return lines;
    }

    /** The characters of a laid-out line as a plain string. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }
}
