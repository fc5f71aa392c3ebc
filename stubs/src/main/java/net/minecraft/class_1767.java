package net.minecraft;

/** Stand-in for Minecraft's DyeColor: the dyes the mod names. */
public enum class_1767 {
    field_7952,
    field_7964,
    field_7942,
    field_7951,
    field_7945
}
