/*
 * Collects only commands added through the Fabric registration callback, which its constructor
 * fires itself with an empty registry access; unlike Minecraft's manager, the dispatcher holds no
 * vanilla commands, and VanillaCommands takes those first.
 */
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import standin.VanillaCommands;

/**
 * Stand-in for Minecraft's CommandManager: the dispatcher that mods fill through
 * CommandRegistrationCallback, plus the few vanilla commands the mod runs.
 */
public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_5364 environment) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() { }, environment);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    /** Runs a command line, with or without its leading slash; failures go to the source. */
    public int method_44252(class_2168 source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            if (VanillaCommands.handles(input)) {
                return VanillaCommands.execute(this, source, input);
            }
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException exception) {
            source.method_9213(class_2561.method_43470(exception.getMessage()));
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + exception));
        }
        return 0;
    }

    /** Stand-in for CommandManager.RegistrationEnvironment. */
    public enum class_5364 {
        field_25419,
        field_25420,
        field_25421
    }
}
