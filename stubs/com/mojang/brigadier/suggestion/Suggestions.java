// Stand-in for Brigadier's Suggestions: the sorted completions for one range of the command text.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = List.copyOf(suggestions);
    }

    public StringRange getRange() { return range; }

    public List<Suggestion> getList() { return suggestions; }

    public boolean isEmpty() { return suggestions.isEmpty(); }

    public static Suggestions empty() { return EMPTY; }

    /** Joins several suggestion sets for the same input, dropping duplicates. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        Set<Suggestion> all = new LinkedHashSet<>();
        for (Suggestions s : input) all.addAll(s.getList());
        return create(command, all);
    }

    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestion s : suggestions) {
            start = Math.min(start, s.getRange().getStart());
            end = Math.max(end, s.getRange().getEnd());
        }
        // Brigadier expands every suggestion to the joined range before removing duplicates; here
        // each keeps its own range, so suggestions with different ranges stay distinct.
        List<Suggestion> sorted = new ArrayList<>(new LinkedHashSet<>(suggestions));
        sorted.sort(null);
        return new Suggestions(StringRange.between(start, end), sorted);
    }

    @Override
    public String toString() { return "Suggestions{" + range + ", " + suggestions + "}"; }
}
