package net.minecraft;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for Minecraft's MutableText. getString() resolves keys through the language file. */
public final class class_5250 implements class_2561 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private final String literal;
    private final String key;
    private final Object[] args;
    private final Set<class_124> formatting = EnumSet.noneOf(class_124.class);
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Formats only gather in a set here, so two colors, or a color and RESET, all stay in it; in
     * Minecraft's Style a later color replaces an earlier one and RESET clears the style.
     */
    public class_5250 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    public class_5250 method_27695(class_124... formats) {
        for (class_124 format : formats) {
            method_27692(format);
        }
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.formatting.addAll(formatting);
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** The translation key, or null for literal text. */
    public String key() {
        return key;
    }

    public Set<class_124> formatting() {
        return formatting;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(literal);
        } else {
            String pattern = class_2477.method_10517().method_4679(key);
            Matcher matcher = ARG.matcher(pattern);
            int next = 0;
            while (matcher.find()) {
                String replacement;
                if (matcher.group(2).equals("%")) {
                    replacement = "%";
                } else {
                    int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                    Object arg = index < args.length ? args[index] : "";
                    replacement = arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
                }
                matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
            }
            matcher.appendTail(out);
        }
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
