// Stand-in for Minecraft's FormattedCharSequence: a walkable run of styled characters (a laid-out text line).
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

/**
 * Only EMPTY, forward and composite are kept, while the game's interface also has factories such
 * as backward and codepoint.
 */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }
}
