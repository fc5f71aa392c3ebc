package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

/** Stand-in for Minecraft's EntityArgumentType, players only. */
public final class class_2186 implements ArgumentType<class_2300> {
    private class_2186() {
    }

    public static class_2186 method_9308() {
        return new class_2186();
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2300.class).method_9813(context.getSource());
    }

    @Override
    public class_2300 parse(StringReader reader) {
        // Takes the whole word as the selector; Minecraft parses selector syntax such as @a[...]
        // and rejects bad input.
        return new class_2300(reader.readUnquotedString());
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof class_2168 source) {
            for (class_3222 player : source.method_9211().method_3760().method_14571()) {
                // This match is case-sensitive; Minecraft's suggestions ignore case.
                if (player.method_7334().getName().startsWith(builder.getRemaining())) {
                    builder.suggest(player.method_7334().getName());
                }
            }
        }
        // Minecraft also suggests @r.
        for (String selector : new String[]{"@a", "@p", "@s"}) {
            if (selector.startsWith(builder.getRemaining())) builder.suggest(selector);
        }
        return builder.buildFuture();
    }
}
