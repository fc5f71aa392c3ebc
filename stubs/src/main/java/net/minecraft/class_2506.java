package net.minecraft;

/** Stand-in for Minecraft's StainedGlassBlock. */
public class class_2506 extends class_2248 {
    private final class_1767 color;

    public class_2506(class_1767 color, class_4970.class_2251 settings) {
        super(settings);
        this.color = color;
    }

    public class_1767 method_10622() {
        return color;
    }
}
