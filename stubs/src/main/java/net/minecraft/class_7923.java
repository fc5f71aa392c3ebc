package net.minecraft;

/** Stand-in for Minecraft's Registries: the block, item and entity type registries. */
public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>("minecraft:air");
    public static final class_7922<class_1792> field_41178 = new class_7922<>("minecraft:air");
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>("minecraft:pig");

    private class_7923() {
    }
}
