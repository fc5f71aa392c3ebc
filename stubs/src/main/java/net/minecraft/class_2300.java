package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Stand-in for Minecraft's EntitySelector over players: a name, @s, @p or @a. */
public final class class_2300 {
    private final String selector;

    public class_2300(String selector) {
        this.selector = selector;
    }

    public List<class_3222> method_9813(class_2168 source) throws CommandSyntaxException {
        List<class_3222> online = source.method_9211().method_3760().method_14571();
        List<class_3222> found = new ArrayList<>();
        // Only bare @a, @s and @p are selectors; one with bracketed arguments, which Minecraft
        // accepts, is treated as a player name.
        switch (selector) {
            case "@a" -> found.addAll(online);
            case "@s" -> {
                if (source.method_9228() instanceof class_3222 self) found.add(self);
            }
            case "@p" -> online.stream()
                    .filter(player -> player.method_37908() == source.method_9225())
                    .min(Comparator.comparingDouble(player -> player.method_19538().method_1025(source.method_9222())))
                    .ifPresent(found::add);
            default -> {
                class_3222 player = source.method_9211().method_3760().method_14566(selector);
                if (player != null) found.add(player);
            }
        }
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return found;
    }
}
