package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's Block: its states are its id with an optional property string. */
public class class_2248 extends class_4970 implements class_1935 {
    private final Map<String, class_2680> states = new HashMap<>();
    private final class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        this.defaultState = method_9605("");
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    /** The state with the given "key=value,..." properties. */
    public class_2680 method_9605(String properties) {
        return states.computeIfAbsent(properties, key -> new class_2680(this, key));
    }

    public boolean isCollidable() {
        return settings.collidable;
    }

    public class_4970.class_2251 settings() {
        return settings;
    }

    @Override
    public class_1792 method_8389() {
        return class_1792.forBlock(this);
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41175.method_10221(this));
    }
}
