package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's TameableEntity: tamed when its summon data names an Owner. */
public class class_1321 extends class_1309 implements class_6025 {
    private UUID owner;

    public class_1321(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_6181() {
        return owner != null;
    }

    @Override
    public UUID method_6139() {
        return owner;
    }

    @Override
    protected void readCustomData(class_2487 nbt) {
        int[] ints = nbt.method_10561("Owner");
        if (ints.length == 4) {
            owner = new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
        } else if (!nbt.method_10558("Owner").isEmpty()) {
            owner = UUID.fromString(nbt.method_10558("Owner"));
        }
    }
}
