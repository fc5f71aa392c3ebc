package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Brigadier's CommandDispatcher over space-separated words. A node whose requirement
 * fails for the source is hidden, and literals are tried before arguments.
 */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns the builder itself, where Brigadier returns the LiteralCommandNode it builds.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        // Splits on runs of spaces instead of reading with Brigadier's parser, so quoted or
        // multi-word arguments are not supported.
        for (String word : input.trim().split(" +")) {
            node = child(node, word, source, arguments);
            if (node == null) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && child.getRequirement().test(source)) {
                return child;
            }
        }
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                // Only the first argument child whose requirement passes is tried, and its parse
                // failure propagates; Brigadier moves on to the next child.
                arguments.put(argument.getName(), argument.getType().parse(new StringReader(word)));
                return child;
            }
        }
        return null;
    }

    /** What a client's tab key offers for the last word of the input. */
    public List<String> suggest(String input, S source) {
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        try {
            for (int i = 0; i < words.length - 1 && node != null; i++) {
                node = child(node, words[i], source, arguments);
            }
        } catch (CommandSyntaxException exception) {
            return List.of();
        }
        List<String> result = new ArrayList<>();
        if (node == null) {
            return result;
        }
        String partial = words[words.length - 1];
        CommandContext<S> context = new CommandContext<>(source, arguments);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().startsWith(partial)) {
                    result.add(literal.getLiteral());
                }
            } else if (child instanceof RequiredArgumentBuilder<?, ?>) {
                @SuppressWarnings("unchecked")
                RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) child;
                SuggestionsBuilder builder = new SuggestionsBuilder(partial);
                try {
                    result.addAll((argument.getSuggestionsProvider() != null
                            ? argument.getSuggestionsProvider().getSuggestions(context, builder)
                            : argument.getType().listSuggestions(context, builder)).join().getList());
                } catch (CommandSyntaxException exception) {
                    // No suggestions for this argument.
                }
            }
        }
        return result;
    }
}
