package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's TextRenderer: a 9 px font, 6 px per character except narrow ones, that
 * wraps at spaces and trims to a width.
 */
public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(text.charAt(i));
        }
        return width;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /**
     * Widths come from a few fixed character sets here, while Minecraft reads each glyph's advance
     * from the font.
     */
    private static int charWidth(char c) {
        if ("il!.,:;|'".indexOf(c) >= 0) return 2;
        if ("It[] ".indexOf(c) >= 0) return 4;
        if ("fk<>\"*()".indexOf(c) >= 0) return 5;
        return 6;
    }

    public String method_27523(String text, int width) {
        int used = 0;
        for (int i = 0; i < text.length(); i++) {
            used += charWidth(text.charAt(i));
            if (used > width) return text.substring(0, i);
        }
        return text;
    }

    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && method_1727(candidate) > width) {
                    lines.add(ordered(line));
                    line = word;
                } else {
                    line = candidate;
                }
                while (method_1727(line) > width && line.length() > 1) {
                    String head = method_27523(line, width);
                    if (head.isEmpty()) head = line.substring(0, 1);
                    lines.add(ordered(head));
                    line = line.substring(head.length());
                }
            }
            lines.add(ordered(line));
        }
        return lines;
    }

    private static class_5481 ordered(String line) {
        return () -> line;
    }
}
