package net.minecraft;

/** Stand-in for Minecraft's ItemGroup (a creative tab). */
public class class_1761 {
}
