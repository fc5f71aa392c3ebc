package com.mojang.brigadier;

/** Stand-in for Brigadier's StringReader: here it holds one space-separated word. */
public final class StringReader {
    private final String word;

    public StringReader(String word) {
        this.word = word;
    }

    public String readUnquotedString() {
        return word;
    }
}
