package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Fabric API's ServerPlayNetworking. A packet reaches a player's client only when
 * that client has the mod (a receiver for the channel); a vanilla client gets nothing.
 */
public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static boolean canSend(class_3222 player, class_2960 channel) {
        return class_310.of(player) != null && ClientPlayNetworking.hasReceiver(channel);
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        class_310 client = class_310.of(player);
        if (client != null) {
            ClientPlayNetworking.deliver(client, channel, buf);
        }
    }

    /** Hands a packet a client sent to the server's receiver for its channel, if any. */
    public static void deliver(class_3222 player, class_2960 channel, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        if (handler != null) {
            handler.receive(player.method_5682(), player, player.field_13987, buf, (id, answer) -> send(player, id, answer));
        }
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
