package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Fabric API's ServerLifecycleEvents. */
public final class ServerLifecycleEvents {
    /**
     * Fabric also has SERVER_STOPPING and others; only SERVER_STARTED exists here.
     */
    public static final Event<ServerStarted> SERVER_STARTED = Event.create(listeners -> server -> {
        for (ServerStarted listener : listeners) listener.onServerStarted(server);
    });

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }
}
