package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Minecraft's Registry: values by id and ids by value, in registration order. */
public class class_2378<T> implements Iterable<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        // Refuses only a repeated id; Minecraft also rejects a value registered twice, which here
        // just takes the newer id.
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    public T method_10223(class_2960 id) {
        return byId.get(id);
    }

    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    public Set<class_2960> method_10235() {
        return byId.keySet();
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
