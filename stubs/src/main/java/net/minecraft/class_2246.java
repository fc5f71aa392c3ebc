package net.minecraft;

/** Stand-in for Minecraft's Blocks: air, stone, the fluids and the vanilla blocks the mod names, and a chest. */
public final class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.method_9637().method_9634()));
    public static final class_2248 field_10340 = register("stone", solid());
    /**
     * Water and lava are plain blocks without collision here, not fluid blocks as in Minecraft.
     */
    public static final class_2248 field_10382 = register("water", new class_2248(class_4970.class_2251.method_9637().method_9634()));
    public static final class_2248 field_10164 = register("lava", new class_2248(class_4970.class_2251.method_9637().method_9634()));
    public static final class_2248 field_10431 = register("oak_log", new class_2465(class_4970.class_2251.method_9637()));
    public static final class_2248 field_9979 = register("sandstone", solid());
    public static final class_2248 field_10087 = register("white_stained_glass", new class_2506(class_1767.field_7952, class_4970.class_2251.method_9637()));
    public static final class_2248 field_10272 = register("red_stained_glass", new class_2506(class_1767.field_7964, class_4970.class_2251.method_9637()));
    public static final class_2248 field_10357 = register("green_stained_glass", new class_2506(class_1767.field_7942, class_4970.class_2251.method_9637()));
    public static final class_2248 field_10271 = register("light_blue_stained_glass", new class_2506(class_1767.field_7951, class_4970.class_2251.method_9637()));
    public static final class_2248 field_10399 = register("purple_stained_glass", new class_2506(class_1767.field_7945, class_4970.class_2251.method_9637()));
    public static final class_2248 field_10540 = register("obsidian", solid());
    /**
     * Concrete powder is a plain solid block here; Minecraft's falls like sand and hardens beside
     * water.
     */
    public static final class_2248 field_10287 = register("red_concrete_powder", solid());
    public static final class_2248 field_10529 = register("green_concrete_powder", solid());
    public static final class_2248 field_10321 = register("light_blue_concrete_powder", solid());
    public static final class_2248 field_10404 = register("purple_concrete_powder", solid());
    public static final class_2248 field_10143 = register("yellow_terracotta", solid());
    public static final class_2248 field_10184 = register("orange_terracotta", solid());
    public static final class_2248 field_10490 = register("yellow_wool", solid());
    public static final class_2248 field_10542 = register("yellow_concrete", solid());
    public static final class_2248 field_9978 = register("smooth_quartz", solid());
    public static final class_2248 field_10245 = register("smooth_quartz_stairs", new class_2510(field_9978.method_9564(), class_4970.class_2251.method_9637()));
    public static final class_2248 field_10601 = register("smooth_quartz_slab", new class_2482(class_4970.class_2251.method_9637()));
    public static final class_2248 field_10314 = register("red_wool", solid());
    public static final class_2248 field_10170 = register("green_wool", solid());
    public static final class_2248 field_10294 = register("light_blue_wool", solid());
    public static final class_2248 field_10259 = register("purple_wool", solid());
    public static final class_2248 field_10058 = register("red_concrete", solid());
    public static final class_2248 field_10367 = register("green_concrete", solid());
    public static final class_2248 field_10242 = register("light_blue_concrete", solid());
    public static final class_2248 field_10206 = register("purple_concrete", solid());
    /** The one block here that holds a block entity; the mod names it nowhere. */
    static final class_2248 CHEST = register("chest", solid());

    private class_2246() {
    }

    private static class_2248 solid() {
        return new class_2248(class_4970.class_2251.method_9637());
    }

    private static class_2248 register(String name, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, new class_2960(name), block);
    }
}
