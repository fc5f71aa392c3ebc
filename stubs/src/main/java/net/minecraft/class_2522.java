package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Stand-in for Minecraft's StringNbtReader: parses SNBT such as a summon command's data. */
public final class class_2522 {
    private static final Pattern INT = Pattern.compile("[-+]?\\d+");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:e[-+]?\\d+)?");
    private final String text;
    private int cursor;

    private class_2522(String text) {
        this.text = text;
    }

    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        class_2522 reader = new class_2522(snbt);
        class_2520 element = reader.value();
        reader.skip();
        if (!(element instanceof class_2487 compound) || reader.cursor < snbt.length()) {
            throw new CommandSyntaxException("Invalid NBT: " + snbt);
        }
        return compound;
    }

    private void skip() {
        while (cursor < text.length() && Character.isWhitespace(text.charAt(cursor))) cursor++;
    }

    private char peek() throws CommandSyntaxException {
        skip();
        if (cursor >= text.length()) throw new CommandSyntaxException("Unexpected end of NBT");
        return text.charAt(cursor);
    }

    private void expect(char c) throws CommandSyntaxException {
        if (peek() != c) throw new CommandSyntaxException("Expected '" + c + "' at " + cursor + " in " + text);
        cursor++;
    }

    private class_2520 value() throws CommandSyntaxException {
        char c = peek();
        if (c == '{') {
            cursor++;
            class_2487 compound = new class_2487();
            if (peek() == '}') {
                cursor++;
                return compound;
            }
            do {
                String key = string();
                expect(':');
                compound.method_10566(key, value());
            } while (separator('}'));
            return compound;
        }
        if (c == '[') {
            cursor++;
            if (text.startsWith("I;", cursor) || text.startsWith("B;", cursor) || text.startsWith("L;", cursor)) {
                char kind = text.charAt(cursor);
                cursor += 2;
                List<Number> numbers = new ArrayList<>();
                if (peek() != ']') {
                    // Any numeric tag is narrowed to the array's type, and a non-number becomes 0;
                    // Minecraft's reader requires each element to already have the array's element
                    // type.
                    do numbers.add(((class_2520) value()).number()); while (separator(']'));
                } else cursor++;
                return array(kind, numbers);
            }
            class_2499 list = new class_2499();
            if (peek() == ']') {
                cursor++;
                return list;
            }
            // Elements of any types go in one list; Minecraft's reader refuses a list that mixes
            // tag types.
            do list.add(value()); while (separator(']'));
            return list;
        }
        boolean quoted = c == '"' || c == '\'';
        String token = string();
        return quoted ? new class_2520(class_2520.STRING, token) : scalar(token);
    }

    /**
     * A comma must be followed by another entry, so a trailing comma before the closing bracket
     * fails here, while Minecraft's reader accepts it.
     */
    private boolean separator(char close) throws CommandSyntaxException {
        char c = peek();
        cursor++;
        if (c == ',') return true;
        if (c == close) return false;
        throw new CommandSyntaxException("Expected ',' or '" + close + "' at " + (cursor - 1) + " in " + text);
    }

    private String string() throws CommandSyntaxException {
        char quote = peek();
        StringBuilder out = new StringBuilder();
        if (quote == '"' || quote == '\'') {
            cursor++;
            while (cursor < text.length() && text.charAt(cursor) != quote) {
                char c = text.charAt(cursor++);
                // A backslash here keeps whatever character follows; Minecraft's reader allows
                // escaping only the backslash and the quote and rejects others.
                out.append(c == '\\' && cursor < text.length() ? text.charAt(cursor++) : c);
            }
            expect(quote);
            return out.toString();
        }
        while (cursor < text.length() && (Character.isLetterOrDigit(text.charAt(cursor)) || "_-.+".indexOf(text.charAt(cursor)) >= 0)) {
            out.append(text.charAt(cursor++));
        }
        if (out.length() == 0) throw new CommandSyntaxException("Expected a value at " + cursor + " in " + text);
        return out.toString();
    }

    private static class_2520 scalar(String token) {
        String lower = token.toLowerCase(java.util.Locale.ROOT);
        if (lower.equals("true") || lower.equals("false")) return new class_2520(class_2520.BYTE, (byte) (lower.equals("true") ? 1 : 0));
        char suffix = lower.charAt(lower.length() - 1);
        String body = lower.substring(0, lower.length() - 1);
        try {
            if (INT.matcher(lower).matches()) return new class_2520(class_2520.INT, Integer.parseInt(lower));
            if (suffix == 'b' && INT.matcher(body).matches()) return new class_2520(class_2520.BYTE, Byte.parseByte(body));
            if (suffix == 's' && INT.matcher(body).matches()) return new class_2520(class_2520.SHORT, Short.parseShort(body));
            if (suffix == 'l' && INT.matcher(body).matches()) return new class_2520(class_2520.LONG, Long.parseLong(body));
            if (suffix == 'f' && DECIMAL.matcher(body).matches()) return new class_2520(class_2520.FLOAT, Float.parseFloat(body));
            if (suffix == 'd' && DECIMAL.matcher(body).matches()) return new class_2520(class_2520.DOUBLE, Double.parseDouble(body));
            if (DECIMAL.matcher(lower).matches()) return new class_2520(class_2520.DOUBLE, Double.parseDouble(lower));
        } catch (NumberFormatException ignored) {
            // Out of range: kept as a string, as Minecraft does.
        }
        return new class_2520(class_2520.STRING, token);
    }

    private static class_2520 array(char kind, List<Number> numbers) {
        if (kind == 'B') {
            byte[] bytes = new byte[numbers.size()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = numbers.get(i).byteValue();
            return new class_2520(class_2520.BYTE_ARRAY, bytes);
        }
        if (kind == 'L') {
            return new class_2520(class_2520.LONG_ARRAY, numbers.stream().mapToLong(Number::longValue).toArray());
        }
        return new class_2520(class_2520.INT_ARRAY, numbers.stream().mapToInt(Number::intValue).toArray());
    }
}
