package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's Explosion: every non-air block within the power's radius is affected,
 * and affecting the world turns them to air.
 */
public class class_1927 {
    private final class_1937 field_9187;
    private final List<class_2338> affectedBlocks = new ArrayList<>();

    public class_1927(class_1937 world, class_1297 entity, double x, double y, double z, float power) {
        this.field_9187 = world;
        int radius = (int) Math.ceil(power);
        class_2338 center = class_2338.method_49637(x, y, z);
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -radius; dy <= radius; dy++)
                for (int dz = -radius; dz <= radius; dz++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    // Ignores blast resistance and the rays Minecraft casts, so every non-air
                    // block in range is affected, obsidian and bedrock included.
                    if (dx * dx + dy * dy + dz * dz <= power * power && !world.method_8320(pos).method_26215()) {
                        affectedBlocks.add(pos);
                    }
                }
    }

    public List<class_2338> method_8346() {
        return affectedBlocks;
    }

    public void method_8350(boolean particles) {
        for (class_2338 pos : affectedBlocks) {
            field_9187.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        }
    }
}
