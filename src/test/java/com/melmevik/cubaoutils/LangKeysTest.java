/*
 * Scans every .java file under src/main/java for quoted cubaoutils keys, and at each call site
 * matched by CALL it counts the top-level arguments after the first to learn how many %s that
 * key's text must hold. It then adds the keys the code assembles from parts and the block keys
 * registered in ModBlocks, parses en_us.json with a regex, and compares the two sides. Each
 * mismatch becomes a line in one list, so a single run reports every problem, and the test passes
 * only when that list is empty.
 */
package com.melmevik.cubaoutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every key the sources use needs text in en_us.json with one %s per argument its call sites
 * pass, and the file holds no key that nothing uses.
 */
class LangKeysTest {
    private static final Path SOURCES = Path.of("src/main/java");
    /**
     * The last character must be a letter, digit or underscore, and the match takes the whole
     * literal between its quotes, so "cubaoutils.menu.title" yields cubaoutils.menu.title.
     */
    private static final Pattern KEY = Pattern.compile("\"(cubaoutils\\.[a-z0-9_.]*[a-z0-9_])\"");
    /**
     * The match ends right after the opening parenthesis, or after "source," for error, so the
     * scan below starts at the argument holding the key and the source argument is never counted.
     */
    private static final Pattern CALL = Pattern.compile("method_43469\\(|\\berror\\(source,");
    /**
     * Matches register, registerTotemGlass or registerNucleus followed by a quoted lowercase id,
     * even when a line break comes before the quote.
     */
    private static final Pattern BLOCK = Pattern.compile("register(?:TotemGlass|Nucleus)?\\(\\s*\"([a-z0-9_]+)\"");
    /**
     * Pairs a quoted name with a quoted value, letting escaped quotes sit inside either one;
     * values keep their escapes as written.
     */
    private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    @Test
    void languageFileMatchesSources() throws IOException {
        // Maps each key to the argument counts seen at its call sites; an empty set means the key
        // appears only as a plain literal and so wants 0 placeholders.
        Map<String, Set<Integer>> used = new TreeMap<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(SOURCES)) {
            files = walk.filter(path -> path.toString().endsWith(".java")).toList();
        }
        for (Path file : files) {
            String text = Files.readString(file);
            // Literals ending in "." are prefixes and do not match; file names are not keys.
            for (Matcher key = KEY.matcher(text); key.find(); ) {
                if (!key.group(1).endsWith(".json")) {
                    used.putIfAbsent(key.group(1), new TreeSet<>());
                }
            }
            for (Matcher call = CALL.matcher(text); call.find(); ) {
                // The key is in the first argument, alone or in a ternary; each later top-level
                // argument fills one %s.
                int depth = 0;
                int commas = 0;
                int firstEnd = -1;
                int i = call.end();
                // Runs until depth drops below zero at the call's closing parenthesis; the loop's
                // i++ then leaves i one past it, which is why the substring ends at i - 1.
                for (; depth >= 0; i++) {
                    char c = text.charAt(i);
                    if (c == '"') {
                        // Skips a string literal, jumping over each escaped character so that \"
                        // does not end it and brackets or commas inside strings are ignored.
                        for (i++; text.charAt(i) != '"'; i++) {
                            i += text.charAt(i) == '\\' ? 1 : 0;
                        }
                    } else if ("([{".indexOf(c) >= 0) {
                        depth++;
                    } else if (")]}".indexOf(c) >= 0) {
                        depth--;
                    } else if (c == ',' && depth == 0 && commas++ == 0) {
                        firstEnd = i;
                    }
                }
                // With no top-level comma the first argument runs to the closing parenthesis; a
                // ternary such as c ? "k1" : "k2" gives both keys the same count.
                Matcher key = KEY.matcher(text.substring(call.end(), firstEnd < 0 ? i - 1 : firstEnd));
                while (key.find()) {
                    // A key passed 1 argument at one site and 2 at another ends with {1, 2} and is
                    // reported below.
                    used.computeIfAbsent(key.group(1), k -> new TreeSet<>()).add(commas);
                }
            }
        }
        // Families the code builds from parts, as its loops and enums do.
        List<String> built = new ArrayList<>(List.of(("phase.lobby phase.preparing phase.countdown phase.running"
                + " phase.finishing phase.resetting slot.a slot.b slot.c slot.d team.red team.green team.blue"
                + " team.purple").split(" ")));
        for (int i = 1; i <= 6; i++) {
            built.add("command.help.admin." + i);
        }
        for (int i = 1; i <= 4; i++) {
            built.add("command.help.player." + i);
        }
        // Step 4 alone has .solo and .duo variants, so the five steps add 12 keys.
        for (int step = 1; step <= 5; step++) {
            for (String suffix : step == 4 ? new String[] {".solo", ".duo"} : new String[] {""}) {
                built.add("menu.how.step." + step + ".title" + suffix);
                built.add("menu.how.step." + step + ".desc" + suffix);
            }
        }
        built.forEach(key -> used.putIfAbsent("cubaoutils." + key, new TreeSet<>()));
        Matcher block = BLOCK.matcher(Files.readString(SOURCES.resolve("com/melmevik/cubaoutils/block/ModBlocks.java")));
        while (block.find()) {
            // Block names take no arguments, so this replaces any count set already recorded for
            // the key.
            used.put("block.cubaoutils." + block.group(1), new TreeSet<>());
        }

        Map<String, String> lang = new HashMap<>();
        Path file = Path.of("src/main/resources/assets/cubaoutils/lang/en_us.json");
        for (Matcher entry = ENTRY.matcher(Files.readString(file)); entry.find(); ) {
            lang.put(entry.group(1), entry.group(2));
        }
        List<String> problems = new ArrayList<>();
        used.forEach((key, counts) -> {
            String text = lang.get(key);
            // Only the single-count case reaches the %s check, and the TreeSet's first element is
            // then that count.
            int wanted = counts.isEmpty() ? 0 : counts.iterator().next();
            if (counts.size() > 1) {
                problems.add(key + " is passed " + counts + " arguments at different sites");
            } else if (text == null || text.isBlank()) {
                problems.add(key + " has no text");
            } else if (text.split("%s", -1).length - 1 != wanted) {
                problems.add(key + " needs " + wanted + " %s: " + text);
            }
        });
        new TreeSet<>(lang.keySet()).stream().filter(key -> !used.containsKey(key))
                .forEach(key -> problems.add(key + " is used by no source"));
        // A floor on the number of keys found, so a scan that matches almost nothing cannot pass
        // on a short problem list.
        assertTrue(used.size() > 300, "found only " + used.size() + " keys");
        assertEquals(List.of(), problems);
    }
}
