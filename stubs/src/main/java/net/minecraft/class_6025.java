package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's Tameable. */
public interface class_6025 {
    UUID method_6139();
}
