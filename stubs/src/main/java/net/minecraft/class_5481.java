package net.minecraft;

/** Stand-in for Minecraft's OrderedText: one laid-out line of text, as the text renderer wraps it. */
public interface class_5481 {
    String asString();
}
