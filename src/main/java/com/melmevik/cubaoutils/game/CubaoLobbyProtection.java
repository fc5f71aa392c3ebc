/*
 * Decides whether block changes inside the saved lobby's bounds are refused. Protection applies
 * only when a lobby is saved in the same dimension as the world and the position lies within the
 * bounds CubaoSchematicService derives from the lobby block position. Two per-server switches lift
 * it: editing mode, and an install held from beginInstall until endInstall.
 */
package com.melmevik.cubaoutils.game;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Protege o terreno do lobby salvo: nenhum bloco pode ser trocado dentro da
 * bounding box do lobby, a menos que o modo edição ou uma instalação esteja ativa.
 */
public final class CubaoLobbyProtection {
    /**
     * A server in either set skips protection. Weak keys let a server's entry go once the server
     * itself is no longer referenced.
     */
    private static final Set<MinecraftServer> EDITING = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<MinecraftServer> INSTALLING = Collections.newSetFromMap(new WeakHashMap<>());

    private CubaoLobbyProtection() {
    }

    public static boolean isProtected(class_3218 world, class_2338 pos) {
        if (world == null) {
            return false;
        }
        MinecraftServer server = world.method_8503();
        if (server == null) {
            return false;
        }
        CubaoPersistentState.SavedPoint lobby = CubaoPersistentState.get(server).getLobby();
        if (lobby == null || !lobby.worldKey().equals(world.method_27983())) {
            return false;
        }
        return CubaoSchematicService.lobbyBoundsAt(lobby.blockPos()).contains(pos);
    }

    public static boolean isEditing(class_3218 world) {
        MinecraftServer server = world.method_8503();
        return server != null && (EDITING.contains(server) || INSTALLING.contains(server));
    }

    public static boolean shouldReject(class_3218 world, class_2338 pos, class_2680 oldState, class_2680 newState) {
        if (isEditing(world)) {
            return false;
        }
        if (!isProtected(world, pos)) {
            return false;
        }
        // Only a change of block type is refused, so a state change that keeps the same block
        // passes.
        return oldState.method_26204() != newState.method_26204();
    }

    /**
     * Refuses a change inside the protected area unless editing or an install is active, and tells
     * the player with a translated message.
     */
    public static boolean canPlayerModify(class_3222 player, class_2338 pos) {
        if (isProtected(player.method_51469(), pos) && !isEditing(player.method_51469())) {
            player.method_7353(class_2561.method_43471("cubaoutils.lobby.protected"), true);
            return false;
        }
        return true;
    }

    /**
     * Returns whether the set changed, so enabling editing twice returns false the second time.
     */
    public static boolean toggleEditing(MinecraftServer server, boolean enabled) {
        if (enabled) {
            return EDITING.add(server);
        }
        return EDITING.remove(server);
    }

    /**
     * Returns false without changes when an install is already active on this server, so a second
     * install cannot start before endInstall.
     */
    public static boolean beginInstall(MinecraftServer server) {
        if (INSTALLING.contains(server)) {
            return false;
        }
        INSTALLING.add(server);
        return true;
    }

    public static void endInstall(MinecraftServer server) {
        INSTALLING.remove(server);
    }
}
