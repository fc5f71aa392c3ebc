/*
 * Checks what happens when the mod starts: the load log line, creative tab contents, the render
 * layer for glass, screens opening and closing, game rules and world spawn, lobby block
 * protection, and the saved state file. Several tests restart the host or start another with
 * Launcher.start on a world folder, so whatever they check afterwards can only come from what was
 * written to disk. The last test writes older-layout state files by hand through point and save,
 * starts the host on them and reads the migrated slots back.
 */
package com.melmevik.cubaoutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2507;

import org.junit.jupiter.api.Test;

import standin.launch.Launcher;

/** Jobs 1-3 and 36: mod load, client init, server start, and the state saved with the world. */
class StartTest extends HostTest {
    @Test
    void modLoadRegistersBlocksTabsCommandsAndLogs() throws Exception {
        // System.out is swapped for a buffer only while the second host starts. It is restored in
        // finally, so a failing start cannot leave the console captured.
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // The load runs on a separate world folder named other, apart from the test's own
            // world.
            Launcher.start(world.resolve("other"));
        } finally {
            System.setOut(console);
        }
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("Cubão Utils 1.1.0-test4-fix7 carregado."));

        // The creative dump lists each tab's items in order. Only the start and end of
        // colored_blocks are matched, but the whole building_blocks tab is.
        String tabs = run("creative");
        assertTrue(tabs.contains("colored_blocks: [cubaoutils:team_primary_placeholder, cubaoutils:team_secondary_placeholder, "
                + "cubaoutils:totem_glass_placeholder, cubaoutils:nucleus_placeholder, cubaoutils:glowing_red_concrete_powder"), tabs);
        assertTrue(tabs.contains("cubaoutils:purple_nucleus, cubaoutils:glowing_yellow_terracotta, cubaoutils:glowing_orange_terracotta, "
                + "cubaoutils:glowing_yellow_wool, cubaoutils:glowing_yellow_concrete]"), tabs);
        assertTrue(tabs.contains("building_blocks: [cubaoutils:glowing_smooth_quartz, cubaoutils:glowing_smooth_quartz_stairs, "
                + "cubaoutils:glowing_smooth_quartz_slab]"), tabs);
        assertTrue(run("setblock 3 70 3 cubaoutils:glowing_smooth_quartz_slab").contains("now cubaoutils:glowing_smooth_quartz_slab"));
        assertTrue(run("console /cubao help").contains("[console] [Cubão] "));
    }

    @Test
    void clientInitPutsGlassOnTranslucentLayerAndOpensAndClosesScreens() throws Exception {
        // The layer map is reached through the host's class loader and its INSTANCE field. The
        // exact string fixes both the five glass entries on the translucent layer and their order.
        Class<?> layerMap = Class.forName("net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap", true,
                host.getClass().getClassLoader());
        Object instance = layerMap.getField("INSTANCE").get(null);
        Map<?, ?> layers = (Map<?, ?>) layerMap.getMethod("layers").invoke(instance);
        assertEquals("{cubaoutils:red_totem_glass=translucent, cubaoutils:green_totem_glass=translucent, "
                + "cubaoutils:blue_totem_glass=translucent, cubaoutils:purple_totem_glass=translucent, "
                + "cubaoutils:totem_glass_placeholder=translucent}", layers.toString());

        run("join alice op", "as alice /cubao menu");
        assertTrue(run("screen alice").contains("screen: CubaoPanelScreen"));
        run("as alice /cubao equipe verde");
        assertTrue(run("screen alice").contains("screen: CubaoChoiceScreen"));
        // match recover closes the mod's screen that is open.
        run("as alice /cubao match recover");
        assertTrue(run("screen alice").contains("screen: none"));
    }

    @Test
    void serverStartAppliesGameRulesAndSyncsWorldSpawnToSavedLobby() throws Exception {
        String start = run("join alice op");
        // Each of the four game rules must appear in the output of the first run, and no world
        // spawn may be set before a lobby point exists.
        for (String rule : new String[]{"keepInventory = true", "sendCommandFeedback = false", "commandBlockOutput = false", "spawnRadius = 0"}) {
            assertTrue(start.contains("[server] gamerule " + rule), start);
        }
        assertFalse(start.contains("world spawn of"), start);
        // Saving the lobby point at 5 70 -3 with yaw -90 moves the world spawn there, and a
        // restart sets the spawn again from the saved lobby.
        String lobby = run("move alice 5 70 -3 -90 0", "as alice /cubao setpoint lobby");
        assertTrue(lobby.contains("world spawn of minecraft:overworld set to 5 70 -3 angle -90.0"), lobby);
        assertTrue(restart().contains("world spawn of minecraft:overworld set to 5 70 -3 angle -90.0"));
    }

    @Test
    void blockChangesInsideTheSavedLobbyAreRejectedUnlessEditing() {
        setup();
        String floor = run("block 0 80 3");
        // The floor block's id is taken from the text after the last ": " of the block reply, so
        // the test works whatever block the lobby uses there.
        String id = floor.substring(floor.lastIndexOf(": ") + 2).trim();
        // Inside the lobby a different block is refused, but the same block in another state,
        // lit=true, is accepted. Outside the lobby, at z 40, any change goes through.
        assertTrue(run("setblock 0 80 3 minecraft:stone").contains("refused, still " + id));
        assertTrue(run("setblock 0 80 3 " + id + "[lit=true]").contains("now " + id + "[lit=true]"));
        assertTrue(run("setblock 0 80 40 minecraft:stone").contains("now minecraft:stone"));
        // With lobby edit off, a player breaking a lobby block is cancelled. Turning edit on lets
        // the stone be placed.
        String broken = run("as alice /cubao lobbyedit off", "hold alice minecraft:stone", "break alice 1 80 3");
        assertTrue(broken.contains("was cancelled"), broken);
        run("as alice /cubao lobbyedit on");
        assertTrue(run("setblock 0 80 3 minecraft:stone").contains("now minecraft:stone"));
    }

    @Test
    void stateIsSavedWithTheWorldAndReadBack() throws Exception {
        // The point name is given as Spawn but listed as spawn. Slot C's rotation survives the
        // restart even though C has no anchor or teleport.
        run("join alice op", "move alice 10.25 64 -7.5 45 10", "as alice /cubao setpoint Spawn", "as alice /cubao setrotation C 90");
        restart();
        String points = run("console /cubao points");
        assertTrue(points.contains("spawn: 10.25, 64.00, -7.50 (yaw 45.0, pitch 10.0)"), points);
        String status = run("console /cubao setup status");
        assertTrue(status.contains("Slot C: anchor missing, teleport missing, rotation 90 degrees"), status);
    }

    @Test
    void olderLayoutsAreReadOnLoad() throws Exception {
        // The host is stopped, the file is written, and a new host is started on it, so the state
        // it reads comes only from that file.
        run("stop");
        class_2487 data = new class_2487();
        class_2487 spawns = new class_2487();
        // The old layout keys points by colour under Spawns and Totems. Green's spawn comes back
        // as slot B's teleport, and purple's totem as slot D's anchor.
        spawns.method_10566("green", point(3, 4, 5));
        data.method_10566("Spawns", spawns);
        class_2487 totems = new class_2487();
        totems.method_10566("purple", point(7, 8, 9));
        data.method_10566("Totems", totems);
        save(data);
        host = Launcher.start(world);
        String slots = run("console /cubao slots");
        assertTrue(slots.contains("Slot B: anchor missing, teleport OK"), slots);
        // Setting a rotation and stopping makes the host write the file again, now with
        // TotemAnchors and Teleports keyed by slot letter.
        run("console /cubao setrotation A 90", "stop");
        class_2487 saved = class_2507.read(world.resolve("data/cubaoutils.dat")).method_10562("data");
        assertEquals(7, saved.method_10562("TotemAnchors").method_10562("d").method_10550("X"));
        assertEquals(4.0, saved.method_10562("Teleports").method_10562("b").method_10574("Y"));

        // A second old layout keys arena spawns by slot letter under ArenaSpawns. The point saved
        // under c must come back as both the anchor and the teleport of slot C.
        class_2487 arena = new class_2487();
        class_2487 arenaSpawns = new class_2487();
        arenaSpawns.method_10566("c", point(1, 2, 3));
        arena.method_10566("ArenaSpawns", arenaSpawns);
        save(arena);
        host = Launcher.start(world);
        String migrated = run("console /cubao slots");
        assertTrue(migrated.contains("Slot C: anchor OK, teleport OK"), migrated);
    }

    private static class_2487 point(double x, double y, double z) {
        // Builds one point entry holding the world id and X, Y and Z as doubles, the shape the
        // hand-written layouts use.
        class_2487 point = new class_2487();
        point.method_10582("World", "minecraft:overworld");
        point.method_10549("X", x);
        point.method_10549("Y", y);
        point.method_10549("Z", z);
        return point;
    }

    private void save(class_2487 data) throws Exception {
        // Wraps the state under a data key and writes it to data/cubaoutils.dat, the same file the
        // saved state is read back from after a restart.
        class_2487 root = new class_2487();
        root.method_10566("data", data);
        class_2507.write(root, world.resolve("data/cubaoutils.dat"));
    }
}
