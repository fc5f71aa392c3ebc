package net.minecraft;

/** Stand-in for Minecraft's Bootstrap: fills the vanilla registries before any mod runs. */
public final class class_2966 {
    private class_2966() {
    }

    public static void method_12851() {
        class_2246.field_10124.method_9564();
        class_1802.field_8705.toString();
        class_1299.field_6097.toString();
    }
}
