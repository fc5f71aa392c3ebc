package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

/** Stand-in for Fabric API's ClientPlayNetworking: receivers shared by every modded client. */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static boolean hasReceiver(class_2960 channel) {
        return RECEIVERS.containsKey(channel);
    }

    /** Sends from the client in use to its player on the server. */
    public static void send(class_2960 channel, class_2540 buf) {
        class_310 client = class_310.method_1551();
        ServerPlayNetworking.deliver(client.player(), channel, buf);
    }

    public static void deliver(class_310 client, class_2960 channel, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler != null) {
            class_310 previous = class_310.use(client);
            try {
                // The handler runs at once on the calling thread; Fabric API calls it on the
                // network thread.
                handler.receive(client, client.method_1562(), buf, (id, answer) -> ServerPlayNetworking.deliver(client.player(), id, answer));
            } finally {
                class_310.use(previous);
            }
        }
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
