/*
 * Block that carries a fixed TotemColor set at construction and read back through getTotemColor.
 * Its settings pass unchanged to the superclass.
 */
package com.melmevik.cubaoutils.block;

import com.melmevik.cubaoutils.game.TotemColor;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

public class NucleusBlock extends class_2248 {
    private final TotemColor color;

    public NucleusBlock(TotemColor color, class_4970.class_2251 settings) {
        super(settings);
        this.color = color;
    }

    public TotemColor getTotemColor() {
        return color;
    }
}
