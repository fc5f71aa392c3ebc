package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's Item and Item.Settings. */
public class class_1792 implements class_1935 {
    private static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();

    /**
     * The settings are ignored here; Minecraft's reads stack size, durability and more from them.
     */
    public class_1792(class_1793 settings) {
    }

    static class_1792 forBlock(class_2248 block) {
        return BLOCK_ITEMS.getOrDefault(block, class_1802.field_8162);
    }

    static void bindBlock(class_2248 block, class_1792 item) {
        BLOCK_ITEMS.put(block, item);
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    /** Stand-in for Item.Settings. */
    public static class class_1793 {
    }
}
