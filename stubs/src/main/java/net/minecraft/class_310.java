package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Minecraft's MinecraftClient: one per player that joined with the mod, with its
 * open screen and a task queue. The host marks the client in use while it acts for its player.
 */
public class class_310 {
    private static final Map<UUID, class_310> CLIENTS = new HashMap<>();
    private static class_310 current;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final class_3222 player;
    private final class_634 networkHandler = new class_634();
    private final Deque<Runnable> tasks = new ArrayDeque<>();

    private class_310(class_3222 player) {
        this.player = player;
    }

    /** The modded client of a joining player. */
    public static class_310 connect(class_3222 player) {
        class_310 client = new class_310(player);
        CLIENTS.put(player.method_5667(), client);
        return client;
    }

    public static void disconnect(class_3222 player) {
        CLIENTS.remove(player.method_5667());
    }

    public static class_310 of(class_3222 player) {
        return CLIENTS.get(player.method_5667());
    }

    public static class_310 method_1551() {
        return current;
    }

    /** Marks the client in use and gives back the one that was. */
    public static class_310 use(class_310 client) {
        class_310 previous = current;
        current = client;
        return previous;
    }

    public class_3222 player() {
        return player.method_5682().method_3760().method_14602(player.method_5667());
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks as the client in use; false when there was none. */
    public boolean runTasks() {
        class_310 previous = use(this);
        boolean ran = false;
        try {
            Runnable task;
            while ((task = tasks.poll()) != null) {
                task.run();
                ran = true;
            }
        } finally {
            use(previous);
        }
        return ran;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, 427, 240);
        }
    }

    void print(String line) {
        player.method_5682().print("[" + player.method_7334().getName() + "] " + line);
    }
}
