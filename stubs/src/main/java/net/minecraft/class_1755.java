package net.minecraft;

/** Stand-in for Minecraft's BucketItem: pours its fluid block next to the face it is used on. */
public class class_1755 extends class_1792 {
    private final class_2248 fluid;

    public class_1755(class_2248 fluid, class_1792.class_1793 settings) {
        super(settings);
        this.fluid = fluid;
    }

    public class_2248 fluid() {
        return fluid;
    }
}
