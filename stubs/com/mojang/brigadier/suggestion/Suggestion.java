// Stand-in for Brigadier's Suggestion: one completion text for a range of the command text.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() { return range; }

    /** The input with this suggestion put in place of its range. */
    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + input.substring(Math.min(range.getEnd(), input.length()));
    }

    @Override
    public int compareTo(Suggestion o) { return text.compareToIgnoreCase(o.text); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion s && range.equals(s.range) && text.equals(s.text);
    }

    @Override
    public int hashCode() { return range.hashCode() * 31 + text.hashCode(); }

    @Override
    public String toString() { return "Suggestion{" + range + ", '" + text + "'}"; }
}
