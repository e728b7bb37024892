// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements net.minecraft.network.chat.Component {
    /** Set through {@link Component#setLanguage}. */
    static volatile Function<String, String> language;

    private final String text;      // literal text, or null for a translatable
    private final String key;       // translation key, or null for a literal
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent ofTranslatable(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    /** The translation key, or null for a literal. */
    public String getKey() { return key; }

    @Override public Style getStyle() { return style; }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(Style style) {
        this.style = style.applyTo(this.style);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        this.style = op.apply(this.style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style = this.style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        this.style = this.style.applyFormats(formats);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        this.style = this.style.withColor(rgb);
        return this;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, args.clone());
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = plainCopy();
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    private String ownText() {
        if (key == null) return text;
        Function<String, String> lang = language;
        String pattern = lang == null ? null : lang.apply(key);
        if (pattern == null) {
            // With a missing translation, Minecraft shows the key alone and drops the arguments,
            // while this stub lists them in brackets after the key.
            if (args.length == 0) return key;
            StringBuilder sb = new StringBuilder(key).append('[');
            for (int i = 0; i < args.length; i++) sb.append(i == 0 ? "" : ", ").append(argText(args[i]));
            return sb.append(']').toString();
        }
        return format(pattern);
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    /** Fills %s, %n$s and %% in a translation pattern from the arguments. */
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // A trailing lone '%' is copied as is, while Minecraft rejects it as a bad format and
            // shows the whole raw pattern.
            if (ch != '%' || i + 1 >= pattern.length()) { out.append(ch); continue; }
            char n = pattern.charAt(i + 1);
            if (n == '%') { out.append('%'); i++; continue; }
            if (n == 's') { out.append(arg(next++)); i++; continue; }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                out.append(arg(Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                i = j + 1;
                continue;
            }
            // An unsupported sequence such as %d keeps its '%' here, while Minecraft rejects it
            // and shows the whole raw pattern.
            out.append(ch);
        }
        return out.toString();
    }

    private String arg(int index) {
        // An out-of-range index gives an empty string here, while Minecraft rejects it and shows
        // the whole raw pattern.
        return index >= 0 && index < args.length ? argText(args[index]) : "";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(text, m.text) && java.util.Objects.equals(key, m.key)
                && Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return (key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
                + (siblings.isEmpty() ? "" : ", siblings=" + siblings);
    }
}
