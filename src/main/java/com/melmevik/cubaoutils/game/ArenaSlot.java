/*
 * Four fixed arena slots, each pairing a lowercase id with a default rotation in quarter-turn
 * steps. The id builds the slot's translation key, and fromString accepts it back in any letter
 * case.
 */
package com.melmevik.cubaoutils.game;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_2561;

public enum ArenaSlot {
    A("a", 0),
    B("b", 270),
    C("c", 180),
    D("d", 90);

    private final String id;
    private final int defaultRotation;

    ArenaSlot(String id, int defaultRotation) {
        this.id = id;
        this.defaultRotation = defaultRotation;
    }

    public String id() {
        return id;
    }

    public int defaultRotation() {
        return defaultRotation;
    }

    public class_2561 displayName() {
        // The key is the id appended to a fixed prefix, so slot B uses "cubaoutils.slot.b".
        return class_2561.method_43471("cubaoutils.slot." + id);
    }

    /**
     * Null, or any text other than a, b, c or d in any case, gives an empty Optional; for example
     * "C" maps to C and "e" to empty.
     */
    public static Optional<ArenaSlot> fromString(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "a" -> Optional.of(A);
            case "b" -> Optional.of(B);
            case "c" -> Optional.of(C);
            case "d" -> Optional.of(D);
            default -> Optional.empty();
        };
    }
}
