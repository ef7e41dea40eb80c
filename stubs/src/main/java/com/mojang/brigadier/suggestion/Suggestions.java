// Stand-in for Brigadier's Suggestions (host stub): suggestions merged from several nodes,
// without duplicates, sorted by text ignoring case.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Suggestions {
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public List<Suggestion> getList() { return suggestions; }

    public static Suggestions merge(Collection<Suggestions> all) {
        Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestions s : all) {
            // Duplicates match by text alone here; Brigadier's Suggestion equality also compares
            // range and tooltip.
            for (Suggestion one : s.suggestions) unique.putIfAbsent(one.getText(), one);
        }
        List<Suggestion> list = new ArrayList<>(unique.values());
        list.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(list);
    }
}
