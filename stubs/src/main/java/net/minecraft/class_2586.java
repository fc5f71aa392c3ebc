package net.minecraft;

/** Stand-in for Minecraft's BlockEntity; the stand-in's blocks have none. */
public abstract class class_2586 {
}
