package net.minecraft;

/** Stand-in for Minecraft's TitleS2CPacket. */
public record class_5904(class_2561 title) implements class_2596 {
}
