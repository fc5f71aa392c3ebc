package net.minecraft;

/** Stand-in for Minecraft's CommandRegistryAccess; the mod does not read it. */
public interface class_7157 {
}
