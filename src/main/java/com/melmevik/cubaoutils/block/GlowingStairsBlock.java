/*
 * Subclass that adds no behaviour of its own: the constructor passes the base block state and
 * settings straight to class_2510.
 */
package com.melmevik.cubaoutils.block;

import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

public final class GlowingStairsBlock extends class_2510 {
    public GlowingStairsBlock(class_2680 baseBlockState, class_4970.class_2251 settings) {
        super(baseBlockState, settings);
    }
}
