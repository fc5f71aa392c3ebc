package net.minecraft;

/** Stand-in for Minecraft's StainedGlassBlock. */
public class class_2506 extends class_2248 {
    /**
     * Drops the color; Minecraft's block keeps it.
     */
    public class_2506(class_1767 color, class_4970.class_2251 settings) {
        super(settings);
    }
}
