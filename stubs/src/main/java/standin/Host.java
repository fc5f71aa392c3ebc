package standin;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1755;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1927;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_2966;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in host: does a Fabric dedicated server's part for the mods on the class path (their
 * entrypoints, one world folder, players and their clients) and reads console lines. Each line
 * prints what the players see. The README lists the console words.
 */
public final class Host implements Function<String, String> {
    private final MinecraftServer server;
    private final Map<String, class_3222> offline = new HashMap<>();
    private final List<String> startOutput = new ArrayList<>();
    private Consumer<String> sink;
    private boolean stopped;

    /** A host whose start output comes back with the first line it runs. */
    public Host(Path world) {
        this(world, null);
    }

    private Host(Path world, Consumer<String> sink) {
        this.sink = sink == null ? startOutput::add : sink;
        class_2966.method_12851();
        // The NPC mod a server of this mod has installed.
        class_1299.register("easy_npc:humanoid", class_1309::new, 0.6, 1.8);
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            for (String name : mod.entrypoints("main")) ((ModInitializer) instantiate(name)).onInitialize();
            for (String name : mod.entrypoints("client")) ((ClientModInitializer) instantiate(name)).onInitializeClient();
        }
        server = new MinecraftServer(world, this::print);
        server.loadCommands();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        settle();
        print("[server] Done, world " + world);
    }

    public static void main(String[] args) throws IOException {
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "world"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped && (line = in.readLine()) != null) {
            host.run(line);
        }
        if (!host.stopped) {
            host.run("stop");
        }
    }

    /** Runs one console line and gives back what it printed. */
    @Override
    public String apply(String line) {
        List<String> printed = new ArrayList<>(startOutput);
        startOutput.clear();
        Consumer<String> previous = sink;
        sink = printed::add;
        try {
            run(line);
        } finally {
            sink = previous;
        }
        return String.join("\n", printed);
    }

    private void print(String line) {
        sink.accept(line);
    }

    private static Object instantiate(String name) {
        try {
            return Class.forName(name, true, Host.class.getClassLoader()).getConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create entrypoint " + name, exception);
        }
    }

    void run(String line) {
        String[] w = line.trim().split(" +");
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> join(w[1], List.of(w).contains("op"), List.of(w).contains("vanilla"));
                case "leave" -> leave(player(w[1]));
                case "as" -> server.method_3734().method_44252(player(w[1]).method_5671(), rest(line, 2));
                case "console" -> server.method_3734().method_44252(server.method_3739(), rest(line, 1));
                case "tab" -> tab(player(w[1]), rest(line, 2));
                case "tick" -> {
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                        server.tick();
                        settle();
                    }
                }
                case "move" -> move(player(w[1]), w);
                case "hold" -> hold(player(w[1]), w[2]);
                case "break" -> breakBlock(player(w[1]), pos(w, 2));
                case "use" -> use(player(w[1]), pos(w, 2), class_2350.method_10168(w[5]));
                case "die" -> respawn(player(w[1]));
                case "setblock" -> setBlock(world(w, 5), pos(w, 1), w[4]);
                case "block" -> print("[server] block at " + pos(w, 1) + ": " + world(w, 4).method_8320(pos(w, 1)));
                case "count" -> print("[server] count: " + world(w, 8).count(pos(w, 1), pos(w, 4), block(w[7])));
                case "entities" -> {
                    for (class_1297 entity : world(w, 1).method_27909()) print("[entity] " + entity.describe());
                }
                case "explode" -> explode(world(w, 5), pos(w, 1), Float.parseFloat(w[4]));
                case "creative" -> creative();
                case "screen" -> screen(player(w[1]), null);
                case "render" -> screen(player(w[1]), Path.of(w[2]));
                case "click" -> click(player(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                case "close" -> close(player(w[1]));
                case "stop" -> {
                    server.save();
                    stopped = true;
                    print("[server] Stopped, state saved");
                }
                default -> print("[host] unknown console word: " + w[0]);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
            print("[host] cannot run '" + line + "': " + exception.getMessage());
        }
        settle();
    }

    /** Runs the server's and the clients' queued tasks until none is left. */
    private void settle() {
        // Server and client tasks run in turn on one thread here, where the game runs the client
        // and the server on separate threads; the loop keeps going while any task ran, because a
        // task on one side can queue work on the other.
        boolean ran = true;
        while (ran) {
            ran = server.runTasks();
            for (class_3222 player : List.copyOf(server.method_3760().method_14571())) {
                class_310 client = class_310.of(player);
                ran |= client != null && client.runTasks();
            }
        }
    }

    /** The line after its first words, trailing space kept: "tab NAME /cubao tp " asks for the next word. */
    private static String rest(String line, int words) {
        return line.stripLeading().split(" +", words + 1)[words];
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    private static class_2338 pos(String[] w, int from) {
        return new class_2338(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private class_3218 world(String[] w, int index) {
        if (w.length <= index) return server.method_30002();
        class_3218 world = server.method_3847(class_5321.method_29179(class_7924.field_41223, new class_2960(w[index])));
        if (world == null) throw new IllegalArgumentException("no dimension " + w[index]);
        return world;
    }

    private static class_2248 block(String id) {
        class_2960 key = new class_2960(id);
        if (!class_7923.field_41175.method_10250(key)) throw new IllegalArgumentException("no block " + id);
        return class_7923.field_41175.method_10223(key);
    }

    private void join(String name, boolean op, boolean vanilla) {
        class_3222 player = offline.remove(name);
        if (player == null) {
            class_3218 overworld = server.method_30002();
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            player = new class_3222(server, overworld, new GameProfile(uuid, name));
            class_2338 spawn = overworld.method_43126();
            // A new player stands at the exact centre of the world spawn block here; the game
            // spreads new players in survival over a radius around the spawn, set by a game rule.
            player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, overworld.method_43127(), 0);
        }
        player.setPermissionLevel(op ? 4 : 0);
        server.method_3760().method_14571().add(player);
        player.method_51469().method_8649(player);
        if (!vanilla) class_310.connect(player);
        print("[server] " + name + " joined the game" + (vanilla ? " (vanilla client)" : ""));
        // Only the join event fires here; Fabric also fires an init event earlier, when the
        // connection enters the play state, and no player gets it in this host.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987,
                (id, buf) -> ServerPlayNetworking.send(player(name), id, buf), server);
    }

    private void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        server.method_3760().method_14571().remove(player);
        player.method_31472();
        class_310.disconnect(player);
        offline.put(player.method_7334().getName(), player);
        print("[server] " + player.method_7334().getName() + " left the game");
    }

    private void tab(class_3222 player, String partial) {
        String input = partial.startsWith("/") ? partial.substring(1) : partial;
        print("[" + player.method_7334().getName() + "] suggestions: "
                + String.join(", ", server.method_3734().method_9235().suggest(input, player.method_5671())));
    }

    private void move(class_3222 player, String[] w) {
        double x = Double.parseDouble(w[2]);
        double y = Double.parseDouble(w[3]);
        double z = Double.parseDouble(w[4]);
        boolean rotation = w.length > 6;
        float yaw = rotation ? Float.parseFloat(w[5]) : player.method_36454();
        float pitch = rotation ? Float.parseFloat(w[6]) : player.method_36455();
        player.method_14251(world(w, rotation ? 7 : 5), x, y, z, yaw, pitch);
        print("[" + player.method_7334().getName() + "] moved to " + player.method_19538() + " in " + player.method_51469().method_27983().method_29177());
    }

    private void hold(class_3222 player, String id) {
        class_2960 key = new class_2960(id);
        if (!class_7923.field_41178.method_10250(key)) throw new IllegalArgumentException("no item " + id);
        class_1792 item = class_7923.field_41178.method_10223(key);
        player.method_31548().method_5447(player.method_31548().field_7545, new class_1799(item));
        print("[" + player.method_7334().getName() + "] holds " + item);
    }

    private void breakBlock(class_3222 player, class_2338 pos) {
        String name = "[" + player.method_7334().getName() + "] ";
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        class_1934 mode = player.field_13974.method_14257();
        if (state.method_26215()) {
            print(name + "there is nothing to break at " + pos);
        } else if (mode == class_1934.field_9216 || mode == class_1934.field_9219) {
            print(name + "cannot break blocks in " + mode.method_8381() + " mode");
        } else if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, null)) {
            print(name + "break of " + state + " at " + pos + " was cancelled");
        } else if (!world.method_8652(pos, class_2246.field_10124.method_9564(), 3)) {
            print(name + "break of " + state + " at " + pos + " was refused by the world");
        } else {
            // The block is only replaced with air here, with no drops as a survival break would
            // give in the game. Both break events get null for the block entity, where the game
            // passes the block entity that stood at pos.
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, null);
            print(name + "broke " + state + " at " + pos);
        }
    }

    private void use(class_3222 player, class_2338 pos, class_2350 side) {
        if (side == null) throw new IllegalArgumentException("side must be up, down, north, south, west or east");
        String name = "[" + player.method_7334().getName() + "] ";
        class_3218 world = player.method_51469();
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5), side, pos, false);
        if (UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, hit) == class_1269.field_5814) {
            print(name + "use on " + pos + " was refused");
            return;
        }
        class_1799 stack = player.method_5998(class_1268.field_5808);
        class_1934 mode = player.field_13974.method_14257();
        if (mode == class_1934.field_9216 || mode == class_1934.field_9219) {
            // As in the game: the callback runs first, then these modes change no block.
            print(name + "cannot use " + stack.method_7909() + " in " + mode.method_8381() + " mode");
        } else if (stack.method_7909() instanceof class_1747 blockItem) {
            place(name, world, new class_1750(player, class_1268.field_5808, stack, hit).method_8037(), blockItem.method_7711());
        } else if (stack.method_7909() instanceof class_1755 bucket) {
            class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(player, world, class_1268.field_5808);
            if (result.method_5467() == class_1269.field_5814) {
                print(name + "use of " + stack.method_7909() + " was refused");
            } else {
                place(name, world, pos.method_10093(side), bucket.fluid());
            }
        } else {
            // Other items end here without the item-use callback; in the game, once the block
            // interaction passes, the client goes on to use the item, which fires UseItemCallback
            // for any held item.
            print(name + "used " + stack.method_7909() + " on " + pos + ": nothing happened");
        }
    }

    private void place(String name, class_3218 world, class_2338 pos, class_2248 block) {
        boolean placed = world.method_8652(pos, block.method_9564(), 3);
        print(name + (placed ? "placed " + block + " at " + pos : "could not place " + block + " at " + pos));
    }

    private void respawn(class_3222 old) {
        class_3218 world = server.method_3847(old.method_26281() != null ? old.method_26281() : MinecraftServer.OVERWORLD);
        class_3222 player = new class_3222(server, world, old.method_7334());
        class_2338 spawn = old.method_26280();
        class_243 at = spawn == null ? null : class_1657.method_26091(world, spawn, 0, true, false).orElse(null);
        if (at == null) {
            world = server.method_30002();
            at = new class_243(world.method_43126().method_10263() + 0.5, world.method_43126().method_10264(), world.method_43126().method_10260() + 0.5);
        }
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, world.method_43127(), 0);
        player.method_26284(old.method_26281(), spawn, 0, true, false);
        player.setPermissionLevel(old.method_5687(4) ? 4 : 0);
        player.method_7336(old.field_13974.method_14257());
        // Only the 36 main inventory slots carry over here; the game's keepInventory keeps the
        // whole inventory, armour and offhand included, and also keeps experience.
        if ("true".equals(server.gameRule("keepInventory"))) {
            for (int slot = 0; slot < 36; slot++) player.method_31548().method_5447(slot, old.method_31548().method_5438(slot));
        }
        List<class_3222> players = server.method_3760().method_14571();
        players.set(players.indexOf(old), player);
        old.method_31472();
        world.method_8649(player);
        print("[" + old.method_7334().getName() + "] died and respawned at " + player.method_19538());
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, false);
    }

    private void setBlock(class_3218 world, class_2338 pos, String id) {
        int bracket = id.indexOf('[');
        class_2248 block = block(bracket < 0 ? id : id.substring(0, bracket));
        class_2680 state = bracket < 0 ? block.method_9564() : block.method_9605(id.substring(bracket + 1, id.length() - 1));
        class_2680 before = world.method_8320(pos);
        boolean changed = world.method_8652(pos, state, 3);
        print("[server] setblock at " + pos + ": " + (changed ? "now " + state : before == state ? "already " + state : "refused, still " + before));
    }

    private void explode(class_3218 world, class_2338 pos, float radius) {
        class_1927 explosion = new class_1927(world, null, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, radius);
        List<class_2338> affected = List.copyOf(explosion.method_8346());
        explosion.method_8350(true);
        long destroyed = affected.stream().filter(block -> world.method_8320(block).method_26215()).count();
        print("[server] explosion at " + pos + " destroyed " + destroyed + " of " + affected.size() + " blocks");
    }

    private void creative() {
        for (class_5321<?> group : List.of(class_7706.field_41059, class_7706.field_40195)) {
            FabricItemGroupEntries entries = new FabricItemGroupEntries();
            @SuppressWarnings("unchecked")
            var key = (class_5321<net.minecraft.class_1761>) group;
            ItemGroupEvents.modifyEntriesEvent(key).invoker().modifyEntries(entries);
            print("[creative] " + group.method_29177().method_12832() + ": " + entries.items());
        }
    }

    private class_310 client(class_3222 player) {
        class_310 client = class_310.of(player);
        if (client == null) throw new IllegalArgumentException(player.method_7334().getName() + " has no modded client");
        return client;
    }

    private void screen(class_3222 player, Path image) {
        String name = "[" + player.method_7334().getName() + "] ";
        class_310 client = client(player);
        class_437 screen = client.field_1755;
        if (screen == null) {
            print(name + "screen: none");
            return;
        }
        class_332 context = new class_332(screen.field_22789, screen.field_22790);
        class_310 previous = class_310.use(client);
        try {
            screen.method_25394(context, -1, -1, 0);
        } finally {
            class_310.use(previous);
        }
        print(name + "screen: " + screen.getClass().getSimpleName());
        for (String text : context.texts()) print(name + "  " + text);
        if (image != null) {
            try {
                ImageIO.write(context.image(), "png", image.toFile());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            print(name + "rendered to " + image);
        }
    }

    private void click(class_3222 player, double x, double y) {
        class_310 client = client(player);
        if (client.field_1755 == null) throw new IllegalArgumentException("no screen is open");
        class_310 previous = class_310.use(client);
        try {
            client.field_1755.method_25402(x, y, 0);
        } finally {
            class_310.use(previous);
        }
    }

    private void close(class_3222 player) {
        class_310 client = client(player);
        if (client.field_1755 == null) throw new IllegalArgumentException("no screen is open");
        class_310 previous = class_310.use(client);
        try {
            client.field_1755.method_25419();
        } finally {
            class_310.use(previous);
        }
    }
}
