package net.minecraft;

/** Stand-in for Minecraft's ItemGroups: the keys of the creative tabs the mod fills. */
public final class class_7706 {
    private static final class_5321<class_2378<class_1761>> GROUPS = class_5321.ofRegistry(new class_2960("item_group"));
    public static final class_5321<class_1761> field_40195 = class_5321.method_29179(GROUPS, new class_2960("building_blocks"));
    public static final class_5321<class_1761> field_41059 = class_5321.method_29179(GROUPS, new class_2960("colored_blocks"));

    private class_7706() {
    }
}
