/*
 * Block whose superclass takes a dye and settings. It also keeps a fixed TotemColor, separate from
 * that dye, which getTotemColor returns.
 */
package com.melmevik.cubaoutils.block;

import com.melmevik.cubaoutils.game.TotemColor;

import net.minecraft.class_1767;
import net.minecraft.class_2506;
import net.minecraft.class_4970;

public class TotemGlassBlock extends class_2506 {
    private final TotemColor color;

    public TotemGlassBlock(TotemColor color, class_1767 dyeColor, class_4970.class_2251 settings) {
        super(dyeColor, settings);
        this.color = color;
    }

    public TotemColor getTotemColor() {
        return color;
    }
}
