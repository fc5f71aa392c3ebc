package net.minecraft;

/** Stand-in for Minecraft's Items: air, the items the mod names and a block item per vanilla block. */
public final class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8705 = register("water_bucket", new class_1755(class_2246.field_10382, new class_1792.class_1793()));
    public static final class_1792 field_8187 = register("lava_bucket", new class_1755(class_2246.field_10164, new class_1792.class_1793()));
    public static final class_1792 field_8377 = register("diamond_pickaxe", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8176 = register("cooked_beef", new class_1792(new class_1792.class_1793()));

    static {
        for (class_2960 id : java.util.List.copyOf(class_7923.field_41175.method_10235())) {
            class_2248 block = class_7923.field_41175.method_10223(id);
            // Every other registered block gets a block item here; in Minecraft some blocks, such
            // as fire, have none.
            if (block != class_2246.field_10124 && block != class_2246.field_10382 && block != class_2246.field_10164) {
                register(id.method_12832(), new class_1747(block, new class_1792.class_1793()));
            }
        }
    }

    private class_1802() {
    }

    private static class_1792 register(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960(name), item);
    }
}
