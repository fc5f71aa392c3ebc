package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2300;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Stand-in host: the vanilla commands the mod runs, read word by word: gamerule, setworldspawn,
 * execute in/at ... run, playsound and summon, and gamemode as an admin types it.
 */
public final class VanillaCommands {
    private static final Set<String> NAMES = Set.of("gamerule", "setworldspawn", "execute", "playsound", "summon", "gamemode");

    private VanillaCommands() {
    }

    public static boolean handles(String input) {
        return NAMES.contains(input.split(" ", 2)[0]);
    }

    public static int execute(class_2170 manager, class_2168 source, String input) throws CommandSyntaxException {
        String[] words = input.trim().split(" +");
        switch (words[0]) {
            case "gamerule" -> {
                require(words, 3, "gamerule <rule> <value>");
                source.method_9211().setGameRule(words[1], words[2]);
                return 1;
            }
            case "setworldspawn" -> {
                // Coordinates are required in this stub, whereas vanilla setworldspawn with no
                // arguments uses the source's own block position.
                require(words, 4, "setworldspawn <x> <y> <z> [angle]");
                class_2338 pos = new class_2338(coordinate(words[1], source.method_9222().field_1352),
                        coordinate(words[2], source.method_9222().field_1351), coordinate(words[3], source.method_9222().field_1350));
                float angle = words.length > 4 ? Float.parseFloat(words[4]) : 0;
                source.method_9225().method_8554(pos, angle);
                source.method_9211().print("[server] world spawn of " + source.method_9225().method_27983().method_29177() + " set to " + pos + " angle " + angle);
                return 1;
            }
            case "execute" -> {
                return executeChain(manager, source, words, 1);
            }
            case "gamemode" -> {
                // What an admin does by hand: level 2, a mode name and a selector or player name.
                if (!source.method_9259(2)) {
                    throw new CommandSyntaxException("Unknown or incomplete command: " + input);
                }
                // A target is required here, whereas vanilla gamemode given only a mode applies it
                // to the player running the command.
                require(words, 3, "gamemode <survival|creative|adventure|spectator> <targets>");
                class_1934 mode = null;
                for (class_1934 candidate : class_1934.values()) {
                    mode = candidate.method_8381().equals(words[1]) ? candidate : mode;
                }
                if (mode == null) {
                    throw new CommandSyntaxException("Unknown game mode '" + words[1] + "'");
                }
                List<class_3222> targets = new class_2300(words[2]).method_9813(source);
                for (class_3222 player : targets) {
                    player.method_7336(mode);
                }
                return targets.size();
            }
            case "playsound" -> {
                require(words, 4, "playsound <sound> <source> <targets> ...");
                float volume = words.length > 7 ? Float.parseFloat(words[7]) : 1;
                float pitch = words.length > 8 ? Float.parseFloat(words[8]) : 1;
                List<class_3222> targets = new class_2300(words[3]).method_9813(source);
                // No sound is played: each target only gets a printed line, and the position words
                // 4 to 6 and the minimum volume are ignored, unlike vanilla playsound.
                for (class_3222 player : targets) {
                    player.method_5682().print("[" + player.method_7334().getName() + "] sound: " + words[1]
                            + String.format(Locale.ROOT, " (volume %.2f, pitch %.2f)", volume, pitch));
                }
                return targets.size();
            }
            default -> {
                return summon(source, input);
            }
        }
    }

    private static int executeChain(class_2170 manager, class_2168 source, String[] words, int index) throws CommandSyntaxException {
        if (index >= words.length) {
            throw new CommandSyntaxException("Unknown or incomplete command: execute");
        }
        switch (words[index]) {
            case "in" -> {
                class_3218 world = source.method_9211().method_3847(class_5321.method_29179(class_7924.field_41223, new class_2960(words[index + 1])));
                if (world == null) {
                    throw new CommandSyntaxException("Unknown dimension '" + words[index + 1] + "'");
                }
                return executeChain(manager, source.method_9227(world), words, index + 2);
            }
            case "at" -> {
                int result = 0;
                for (class_3222 target : new class_2300(words[index + 1]).method_9813(source)) {
                    result += executeChain(manager, source.method_9227(target.method_51469()).method_9208(target.method_19538()), words, index + 2);
                }
                return result;
            }
            case "run" -> {
                return manager.method_44252(source, String.join(" ", List.of(words).subList(index + 1, words.length)));
            }
            // Only in, at and run are read here, so vanilla execute's other parts end up as
            // errors.
            default -> throw new CommandSyntaxException("Unknown execute part '" + words[index] + "'");
        }
    }

    private static int summon(class_2168 source, String input) throws CommandSyntaxException {
        String[] parts = input.trim().split(" +", 6);
        if (parts.length < 2) {
            throw new CommandSyntaxException("Unknown or incomplete command: summon");
        }
        class_2960 id = new class_2960(parts[1]);
        if (!class_7923.field_41177.method_10250(id)) {
            throw new CommandSyntaxException("Can't find element '" + id + "' of type 'minecraft:entity_type'");
        }
        class_243 at = source.method_9222();
        double x = parts.length > 4 ? offset(parts[2], at.field_1352) : at.field_1352;
        double y = parts.length > 4 ? offset(parts[3], at.field_1351) : at.field_1351;
        double z = parts.length > 4 ? offset(parts[4], at.field_1350) : at.field_1350;
        class_1297 entity = class_7923.field_41177.method_10223(id).method_5883(source.method_9225());
        if (entity == null) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        entity.method_5814(x, y, z);
        if (parts.length > 5) {
            entity.method_5651(class_2522.method_10718(parts[5]));
        }
        source.method_9225().method_8649(entity);
        source.method_45068(class_2561.method_43470("Summoned new " + id.method_12832()));
        return 1;
    }

    /**
     * Only absolute and ~ relative values are read: vanilla's ^ local coordinates fail in
     * parseDouble, and an integer x or z for summon is not centred on the block as vanilla does.
     */
    private static double offset(String word, double origin) {
        return word.startsWith("~") ? origin + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0) : Double.parseDouble(word);
    }

    private static int coordinate(String word, double origin) {
        return (int) Math.floor(offset(word, origin));
    }

    private static void require(String[] words, int count, String usage) throws CommandSyntaxException {
        if (words.length < count) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + usage);
        }
    }
}
