package net.minecraft;

/** Stand-in for Minecraft's AbstractHorseEntity: tame when its summon data says Tame:1b. */
public class class_1496 extends class_1309 {
    private boolean tame;

    public class_1496(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_6727() {
        return tame;
    }

    @Override
    protected void readCustomData(class_2487 nbt) {
        tame = nbt.method_10577("Tame");
    }
}
