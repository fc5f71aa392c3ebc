package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Stand-in for Minecraft's dedicated server: the three worlds of one world folder, the players,
 * the scoreboard, the commands, game rules and a task queue run between ticks. What players see
 * is printed through the host's output.
 */
public class MinecraftServer {
    public static final class_5321<class_1937> OVERWORLD = world("overworld");
    public static final class_5321<class_1937> NETHER = world("the_nether");
    public static final class_5321<class_1937> END = world("the_end");

    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2995 scoreboard = new class_2995();
    private final Map<String, String> gameRules = new LinkedHashMap<>();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Consumer<String> output;
    private class_2170 commandManager;

    public MinecraftServer(Path worldDirectory, Consumer<String> output) {
        this.output = output;
        worlds.put(OVERWORLD, new class_3218(this, OVERWORLD, worldDirectory.resolve("data")));
        worlds.put(NETHER, new class_3218(this, NETHER, worldDirectory.resolve("DIM-1/data")));
        worlds.put(END, new class_3218(this, END, worldDirectory.resolve("DIM1/data")));
    }

    private static class_5321<class_1937> world(String name) {
        return class_5321.method_29179(class_7924.field_41223, new class_2960(name));
    }

    /** Creates the command manager, which fires CommandRegistrationCallback. */
    public void loadCommands() {
        commandManager = new class_2170(class_2170.class_5364.field_25421);
    }

    /**
     * Tasks always wait in the queue here, even when queued from the server's own thread;
     * Minecraft's server runs such a task at once when it is called on its own thread outside task
     * processing.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; false when there was none. */
    public boolean runTasks() {
        boolean ran = false;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
            ran = true;
        }
        return ran;
    }

    /**
     * Only the end-of-tick event fires here; Fabric also fires a start-of-tick event at the
     * beginning of each tick.
     */
    public void tick() {
        runTasks();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        runTasks();
    }

    public void save() {
        for (class_3218 world : worlds.values()) {
            world.method_17983().method_125();
        }
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_2168 method_3739() {
        class_3218 overworld = method_30002();
        return new class_2168(this, overworld, new class_243(overworld.method_43126().method_10263(), overworld.method_43126().method_10264(),
                overworld.method_43126().method_10260()), 4, false, null, text -> print("[console] " + text.getString()));
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2995 method_3845() {
        return scoreboard;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3218 method_30002() {
        return worlds.get(OVERWORLD);
    }

    public void setGameRule(String rule, String value) {
        gameRules.put(rule, value);
        print("[server] gamerule " + rule + " = " + value);
    }

    public String gameRule(String rule) {
        return gameRules.get(rule);
    }

    /** Prints a line of the host's output. */
    public void print(String line) {
        output.accept(line);
    }
}
