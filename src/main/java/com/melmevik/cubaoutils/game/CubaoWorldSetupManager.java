/*
 * Prepares a server world for the game. applyDefaults sets four game rules and moves the world
 * spawn to the saved lobby. installFreshWorld either pastes the lobby schematic into an empty area
 * or repairs an existing lobby, then fills in missing arena slots and lobby holograms. Before
 * touching the world, installFreshWorld runs a chain of checks, then holds CubaoLobbyProtection's
 * install lock from beginInstall until its finally block. All commands go through run, and
 * positions and slot data are read from and written to CubaoPersistentState.
 */
package com.melmevik.cubaoutils.game;

import com.melmevik.cubaoutils.CubaoUtils;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class CubaoWorldSetupManager {
    private CubaoWorldSetupManager() {}

    /**
     * The four gamerule commands run first; the log line reports whether the spawn sync succeeded,
     * which fails when no lobby is saved.
     */
    public static void applyDefaults(MinecraftServer server) {
        run(server, "gamerule keepInventory true");
        run(server, "gamerule sendCommandFeedback false");
        run(server, "gamerule commandBlockOutput false");
        run(server, "gamerule spawnRadius 0");
        if (syncLobbyWorldSpawn(server)) {
            CubaoUtils.LOGGER.info("Defaults do Cubão aplicados e world spawn sincronizado com o Lobby.");
        } else {
            CubaoUtils.LOGGER.info("Defaults do Cubão aplicados; Lobby ainda não está configurado para sincronizar o world spawn.");
        }
    }

    /**
     * Used as the lobby anchor only when no lobby has been saved yet.
     */
    private static final class_2338 DEFAULT_LOBBY = new class_2338(0, 81, 3);
    /**
     * Entry i belongs to ArenaSlot.values()[i], so this array, DEFAULT_YAWS and the enum order
     * must stay aligned.
     */
    private static final int[][] DEFAULT_SLOTS = {{0,-15,-78}, {-73,-15,-1}, {0,-15,70}, {73,-15,0}};
    private static final float[] DEFAULT_YAWS = {0f, -90f, 180f, 90f};

    /**
     * Every check before beginInstall returns a failure result without changing the world or the
     * saved state.
     */
    public static SetupResult installFreshWorld(MinecraftServer server) {
        if (CubaoGameManager.getPhase(server) != GamePhase.LOBBY) return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.match"));
        if (!CubaoSchematicService.hasLobbySchematic() || !CubaoSchematicService.hasBaseSchematic(CubaoMode.SOLO) || !CubaoSchematicService.hasBaseSchematic(CubaoMode.DUO)) {
            return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.schematics"));
        }
        // Refuses to run unless the entity registry knows easy_npc:humanoid.
        if (!class_7923.field_41177.method_10250(new class_2960("easy_npc", "humanoid"))) return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.npc_mod"));
        CubaoPersistentState state = CubaoPersistentState.get(server);
        class_3218 world = server.method_30002();
        if (world == null) return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.overworld"));
        CubaoPersistentState.SavedPoint savedLobby = state.getLobby();
        class_2338 anchor = savedLobby == null ? DEFAULT_LOBBY : savedLobby.blockPos();
        // A saved lobby must be in the method_30002 world, because every check, paste and repair
        // below works on that world.
        if (savedLobby != null && !savedLobby.worldKey().equals(world.method_27983())) return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.dimension"));
        CubaoSchematicService.LobbyAudit audit = CubaoSchematicService.inspectLobby(world, anchor);
        if (!audit.available()) return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.audit"));

        boolean installed = false;
        CubaoSchematicService.LobbyRepair repair = null;
        // beginInstall sits outside the try, so a busy refusal never calls endInstall. Once it
        // succeeds, every return below, including the failures, passes through the finally block.
        if (!CubaoLobbyProtection.beginInstall(server)) return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.busy"));
        try {
        // A saved lobby or an audit that finds the lobby already built takes the repair path;
        // otherwise the schematic is pasted fresh.
        if (savedLobby != null || audit.looksInstalled()) {
            // Lobby já existente: restaura as peças do arquivo oficial sem apagar teleportes ou demais configurações salvas.
            repair = CubaoSchematicService.repairLobby(world, anchor);
            if (!repair.success()) return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.repair"));
        } else {
            // More than 300 matching blocks means a partial lobby is already present, so pasting
            // over it is refused.
            if (audit.matchingBlocks() > 300) return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.partial"));
            CubaoSchematicService.Bounds bounds = CubaoSchematicService.lobbyBoundsAt(anchor);
            // Every block of the area is checked for a block entity.
            for (int x = bounds.minX(); x <= bounds.maxX(); x++)
                for (int y = bounds.minY(); y <= bounds.maxY(); y++)
                    for (int z = bounds.minZ(); z <= bounds.maxZ(); z++)
                        if (world.method_8320(new class_2338(x, y, z)).method_31709()) return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.block_entities"));
            // Bounds are inclusive block coordinates, so the box extends one past each maximum to
            // cover whole blocks. For example, minX 0 and maxX 10 give a box from 0 to 11.
            class_238 box = new class_238(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX() + 1, bounds.maxY() + 1, bounds.maxZ() + 1);
            for (class_1297 entity : world.method_8335(null, box)) {
                // Pasting is refused if the area contains any easy_npc entity or any entity of
                // type class_1299.field_42457.
                if ("easy_npc".equals(class_7923.field_41177.method_10221(entity.method_5864()).method_12836()) || entity.method_5864() == class_1299.field_42457) {
                    return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.entities"));
                }
            }
            if (!CubaoSchematicService.pasteLobby(server, world, anchor)) return new SetupResult(false, class_2561.method_43471("cubaoutils.setup.error.paste"));
            installed = true;
        }

        // A new lobby point is centered on the anchor block (+0.5 on x and z) with yaw -180.
        if (savedLobby == null) {
            state.setLobby(new CubaoPersistentState.ServerPlayerPoint(world.method_27983(), anchor.method_10263() + 0.5D, anchor.method_10264(), anchor.method_10260() + 0.5D, -180f, 0f));
        }
        // This counts a filled anchor and a filled teleport separately, so it ranges from 0 to 8.
        int completedSlots = completeMissingSlots(state, world);
        CubaoHologramManager.LobbyHologramSync holograms = CubaoHologramManager.ensureLobby(world, new class_243(anchor.method_10263() + 0.5D, anchor.method_10264(), anchor.method_10260() + 0.5D));

        syncLobbyWorldSpawn(server);
        // Only a fresh install applies the game rules, and applyDefaults syncs the world spawn
        // once more.
        if (installed) applyDefaults(server);

        if (installed) return new SetupResult(true, class_2561.method_43469("cubaoutils.setup.installed", completedSlots));
        // repair is non-null here, because any path that did not install went through the repair
        // branch.
        int fixedBlocks = repair.restoredBlocks();
        int fixedEntities = repair.restoredNpcs() + repair.restoredDisplays() + holograms.createdDisplays();
        int legacyRemoved = repair.removedLegacyTeamNpcs();
        // The plain ready message is used only when the repair and the hologram sync changed
        // nothing and nothing remains different or missing.
        if (fixedBlocks == 0 && fixedEntities == 0 && legacyRemoved == 0 && holograms.removedLegacyDisplays() == 0 && completedSlots == 0 && repair.differentBlocks() == 0 && repair.remainingMissingEntities() == 0) {
            return new SetupResult(true, class_2561.method_43471("cubaoutils.setup.ready"));
        }
        class_2561 details = class_2561.method_43469("cubaoutils.setup.repaired", fixedBlocks, repair.restoredNpcs(), repair.restoredDisplays() + holograms.createdDisplays(), completedSlots, repair.differentBlocks(), repair.remainingMissingEntities());
        // Each extra count wraps the previous message as an argument of a new translatable text.
        if (legacyRemoved > 0) details = class_2561.method_43469("cubaoutils.setup.team_npcs_removed", details, legacyRemoved);
        if (holograms.removedLegacyDisplays() > 0) details = class_2561.method_43469("cubaoutils.setup.legacy_holograms_removed", details, holograms.removedLegacyDisplays());
        return new SetupResult(true, details);
        } finally {
            CubaoLobbyProtection.endInstall(server);
        }
    }

    /**
     * For each slot, an unset anchor gets its default position and default rotation, and an unset
     * teleport gets the block center with that slot's default yaw. Existing values are left alone.
     */
    private static int completeMissingSlots(CubaoPersistentState state, class_3218 world) {
        int changed = 0;
        for (int i = 0; i < 4; i++) {
            ArenaSlot slot = ArenaSlot.values()[i];
            int[] p = DEFAULT_SLOTS[i];
            if (state.getSlotAnchor(slot) == null) {
                state.setSlotAnchor(slot, world, new class_2338(p[0], p[1], p[2]));
                state.setSlotRotation(slot, slot.defaultRotation());
                changed++;
            }
            if (state.getTeleport(slot) == null) {
                state.setTeleport(slot, new CubaoPersistentState.ServerPlayerPoint(world.method_27983(), p[0] + 0.5D, p[1], p[2] + 0.5D, DEFAULT_YAWS[i], 0f));
                changed++;
            }
        }
        return changed;
    }

    public record SetupResult(boolean success, class_2561 message) {}

    /**
     * Returns false when no lobby is saved, or when the command result is zero or below.
     */
    public static boolean syncLobbyWorldSpawn(MinecraftServer server) {
        var lobby = CubaoPersistentState.get(server).getLobby();
        if (lobby == null) return false;
        String dimension = lobby.worldKey().method_29177().toString();
        // Builds a command such as "execute in <dimension id> run setworldspawn 0 81 3 -180" for a
        // lobby at block 0, 81, 3 with yaw -180.
        String command = "execute in " + dimension + " run setworldspawn "
                + lobby.blockPos().method_10263() + " "
                + lobby.blockPos().method_10264() + " "
                + lobby.blockPos().method_10260() + " "
                + formatAngle(lobby.yaw());
        int result = run(server, command);
        if (result <= 0) {
            CubaoUtils.LOGGER.warn("Não foi possível sincronizar o world spawn com o Lobby (resultado {}).", result);
        }
        return result > 0;
    }

    /**
     * Non-finite angles become "0", and a trailing ".0" is removed. For example, -180f becomes
     * "-180", while 90.5f stays "90.5".
     */
    private static String formatAngle(float value) {
        if (!Float.isFinite(value)) return "0";
        String text = Float.toString(value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /**
     * Passes the command with a source derived from the server, with 4 given to method_9206, and
     * returns the integer result of method_44252.
     */
    private static int run(MinecraftServer server, String command) {
        class_2168 source = server.method_3739().method_9206(4).method_9217();
        return server.method_3734().method_44252(source, command);
    }
}
