package net.minecraft;

import java.util.Locale;

/** Stand-in for Minecraft's Direction: the six block faces and their offsets. */
public enum class_2350 {
    field_11033(0, -1, 0),
    field_11036(0, 1, 0),
    field_11043(0, 0, -1),
    field_11035(0, 0, 1),
    field_11039(-1, 0, 0),
    field_11034(1, 0, 0);

    private static final String[] NAMES = {"down", "up", "north", "south", "west", "east"};
    private final int dx;
    private final int dy;
    private final int dz;

    class_2350(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int method_10148() {
        return dx;
    }

    public int method_10164() {
        return dy;
    }

    public int method_10165() {
        return dz;
    }

    public String method_10151() {
        return NAMES[ordinal()];
    }

    /** The face called name ("up", "north", ...), or null. */
    public static class_2350 method_10168(String name) {
        for (class_2350 direction : values()) {
            if (direction.method_10151().equals(name.toLowerCase(Locale.ROOT))) {
                return direction;
            }
        }
        return null;
    }
}
