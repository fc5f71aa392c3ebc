package net.minecraft;

/** Stand-in for Minecraft's GameMode. */
public enum class_1934 {
    field_9215,
    field_9220,
    field_9216,
    field_9219;

    private static final String[] NAMES = {"survival", "creative", "adventure", "spectator"};

    public String method_8381() {
        return NAMES[ordinal()];
    }
}
