package net.minecraft;

/** Stand-in for Minecraft's BlockState: a block with a property string. */
public final class class_2680 {
    private final class_2248 block;
    private final String properties;

    class_2680(class_2248 block, String properties) {
        this.block = block;
        this.properties = properties;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    /**
     * Only a chest counts as having a block entity here, while Minecraft answers true for every
     * block that provides one.
     */
    public boolean method_31709() {
        return block == class_2246.CHEST;
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.isCollidable() ? class_265.FULL : class_265.EMPTY;
    }

    @Override
    public String toString() {
        return properties.isEmpty() ? block.toString() : block + "[" + properties + "]";
    }
}
