package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's World: blocks by position (air where none is set) and the entities
 * in it. Every block write goes through method_30092, as in Minecraft.
 */
public abstract class class_1937 implements class_1922 {
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();

    protected class_1937(class_5321<class_1937> key) {
        this.key = key;
    }

    public abstract MinecraftServer method_8503();

    public boolean method_8608() {
        return false;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /**
     * flags and maxUpdateDepth are ignored, so no neighbour updates or block callbacks run, unlike
     * in Minecraft.
     */
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth) {
        class_2680 old = method_8320(pos);
        if (old == state) {
            return false;
        }
        if (state.method_26215()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.method_10062(), state);
        }
        return true;
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return method_30092(pos, state, flags, 512);
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity != except && box.method_994(entity.method_5829()) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        return method_8333(except, box, entity -> true);
    }

    void addEntity(class_1297 entity) {
        entities.add(entity);
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    /** Number of blocks between the corners, inclusive, that are in the given state's block. */
    public int count(class_2338 from, class_2338 to, class_2248 block) {
        int count = 0;
        for (int x = Math.min(from.method_10263(), to.method_10263()); x <= Math.max(from.method_10263(), to.method_10263()); x++)
            for (int y = Math.min(from.method_10264(), to.method_10264()); y <= Math.max(from.method_10264(), to.method_10264()); y++)
                for (int z = Math.min(from.method_10260(), to.method_10260()); z <= Math.max(from.method_10260(), to.method_10260()); z++)
                    if (method_8320(new class_2338(x, y, z)).method_26204() == block) count++;
        return count;
    }

    public Map<class_2338, class_2680> blocks() {
        return blocks;
    }
}
