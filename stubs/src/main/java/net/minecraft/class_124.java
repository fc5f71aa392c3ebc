package net.minecraft;

/** Stand-in for Minecraft's Formatting: the colours and styles the mod uses. */
public enum class_124 {
    field_1063(0x555555),
    field_1060(0x55FF55),
    field_1075(0x55FFFF),
    field_1061(0xFF5555),
    field_1076(0xFF55FF),
    field_1054(0xFFFF55),
    field_1065(0xFFAA00),
    field_1080(0xAAAAAA),
    field_1068(0xFFFFFF),
    field_1067(-1);

    private final int color;

    class_124(int color) {
        this.color = color;
    }

    /** RGB of a colour, null for a style such as bold. */
    public Integer method_532() {
        return color < 0 ? null : color;
    }
}
