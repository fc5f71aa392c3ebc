package net.minecraft;

/** Stand-in for Minecraft's StatusEffects: the effects the mod uses. */
public final class class_1294 {
    public static final class_1291 field_5909 = new class_1291("slowness");
    public static final class_1291 field_5905 = new class_1291("invisibility");
    public static final class_1291 field_5912 = new class_1291("glowing");

    private class_1294() {
    }
}
