package net.fabricmc.fabric.api.object.builder.v1.block;

import java.util.function.ToIntFunction;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

/** Stand-in for Fabric API's FabricBlockSettings: copies another block's settings. */
public class FabricBlockSettings extends class_4970.class_2251 {
    public static FabricBlockSettings copyOf(class_4970 block) {
        FabricBlockSettings settings = new FabricBlockSettings();
        // Throws for a class_4970 that is not a class_2248; Fabric API copies from any.
        settings.copyFrom(((class_2248) block).settings());
        return settings;
    }

    public FabricBlockSettings strength(float hardness, float resistance) {
        method_9629(hardness, resistance);
        return this;
    }

    public FabricBlockSettings luminance(ToIntFunction<class_2680> luminance) {
        this.luminance = luminance;
        return this;
    }
}
