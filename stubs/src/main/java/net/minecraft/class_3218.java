package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's ServerWorld: entity spawning, lookup and the saved-data manager. */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;
    private class_2338 spawnPos = new class_2338(0, 64, 0);
    private float spawnAngle;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, Path dataDirectory) {
        super(key);
        this.server = server;
        this.persistentStateManager = new class_26(dataDirectory);
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    /** Adds the entity to this world and fires ServerEntityEvents.ENTITY_LOAD. */
    public boolean method_8649(class_1297 entity) {
        entity.world = this;
        // Always adds the entity and returns true, while Minecraft refuses an entity whose UUID is
        // already loaded and returns false.
        addEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    public Iterable<class_1297> method_27909() {
        return new ArrayList<>(entities);
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : entities) {
            if (entity.method_5667().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public class_2338 method_43126() {
        return spawnPos;
    }

    public float method_43127() {
        return spawnAngle;
    }

    public void method_8554(class_2338 pos, float angle) {
        this.spawnPos = pos;
        this.spawnAngle = angle;
    }
}
