/*
 * Block palette for the theme with id "cores": each method forwards to ModBlocks for a
 * TotemColor's primary or secondary block, or for the block that replaces a placeholder in the
 * target color.
 */
package com.melmevik.cubaoutils.game;

import com.melmevik.cubaoutils.block.ModBlocks;

import net.minecraft.class_2248;

/**
 * Paleta de blocos do tema "cores".
 */
public final class ColorThemePalette {
    public static final String ID = "cores";

    private ColorThemePalette() {
    }

    public static class_2248 primary(TotemColor color) {
        return ModBlocks.colorThemePrimaryFor(color);
    }

    public static class_2248 secondary(TotemColor color) {
        return ModBlocks.colorThemeSecondaryFor(color);
    }

    public static class_2248 replacePlaceholder(class_2248 source, TotemColor target) {
        return ModBlocks.placeholderReplacement(source, target);
    }
}
