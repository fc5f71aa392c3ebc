package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's LivingEntity: health, absorption and status effects. */
public class class_1309 extends class_1297 {
    private float health = 20.0F;
    private float absorption;
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0, Math.min(health, method_6063()));
    }

    /**
     * Fixed at 20 for every type here; Minecraft's reads the max health attribute, which varies by
     * type.
     */
    public float method_6063() {
        return 20.0F;
    }

    public void method_6073(float absorption) {
        this.absorption = absorption;
    }

    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579(), effect);
        return true;
    }

    public boolean method_6016(class_1291 effect) {
        return effects.remove(effect) != null;
    }

    public boolean method_6012() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public boolean method_6059(class_1291 effect) {
        return effects.containsKey(effect);
    }

    public class_1293 method_6112(class_1291 effect) {
        return effects.get(effect);
    }

    public Map<class_1291, class_1293> method_6088() {
        return effects;
    }

    public class_1799 method_5998(class_1268 hand) {
        return class_1799.field_8037;
    }
}
