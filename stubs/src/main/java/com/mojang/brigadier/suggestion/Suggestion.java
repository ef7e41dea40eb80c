// Stand-in for Brigadier's Suggestion (host stub): a text offered for the word being typed.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() { return text; }
}
