package net.minecraft;

/** Stand-in for Minecraft's Formatting: the colours and styles the mod uses. */
public enum class_124 {
    field_1063,
    field_1060,
    field_1075,
    field_1061,
    field_1076,
    field_1054,
    field_1065,
    field_1080,
    field_1068,
    field_1067
}
