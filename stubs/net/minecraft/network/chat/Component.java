// Stand-in for Minecraft's Component: chat text (literal or translatable) with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.function.Function;

public interface Component {
    Style getStyle();

    /** The plain text of this component and its siblings (translations go through {@link #setLanguage}). */
    String getString();

    /** A mutable copy of this component, style and siblings included. */
    MutableComponent copy();

    /** A mutable copy with the same contents but no style and no siblings. */
    MutableComponent plainCopy();

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.ofTranslatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslatable(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }

    /**
     * Host hook: the language lookup getString() uses for translation keys (key to pattern, null when
     * missing). Without one, a translatable reads as its key, followed by its arguments in brackets.
     */
    static void setLanguage(Function<String, String> lookup) {
        MutableComponent.language = lookup;
    }

    static Function<String, String> language() {
        return MutableComponent.language;
    }
}
