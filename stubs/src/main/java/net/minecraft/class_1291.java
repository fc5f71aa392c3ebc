package net.minecraft;

/** Stand-in for Minecraft's StatusEffect. */
public final class class_1291 {
    private final String name;

    /**
     * Minecraft's constructor takes a category and a colour, not a name.
     */
    class_1291(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
