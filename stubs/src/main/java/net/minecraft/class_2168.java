package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's ServerCommandSource. */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final int level;
    private final boolean silent;
    private final class_1297 entity;
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, int level, boolean silent,
                      class_1297 entity, Consumer<class_2561> output) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.level = level;
        this.silent = silent;
        this.entity = entity;
        this.output = output;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public class_2168 method_9206(int level) {
        return new class_2168(server, world, position, level, silent, entity, output);
    }

    public class_2168 method_9217() {
        return new class_2168(server, world, position, level, true, entity, output);
    }

    public class_2168 method_9208(class_243 position) {
        return new class_2168(server, world, position, level, silent, entity, output);
    }

    public class_2168 method_9227(class_3218 world) {
        return new class_2168(server, world, position, level, silent, entity, output);
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_243 method_9222() {
        return position;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_1297 method_9228() {
        return entity;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public void method_45068(class_2561 message) {
        if (!silent) {
            output.accept(message);
        }
    }

    public void method_9213(class_2561 message) {
        if (!silent) {
            // Flattens the message to plain text before colouring it red, which loses its own
            // styles and click events; Minecraft's keeps them.
            output.accept(class_2561.method_43470(message.getString()).method_27692(class_124.field_1061));
        }
    }
}
