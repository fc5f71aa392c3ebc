/*
 * Sets up the client side: the four team totem glass blocks and the placeholder get the render
 * layer from class_1921.method_23583, and three packet receivers are registered. Two receivers
 * decode a fixed sequence of unlabelled fields and open the panel or choice screen, and the third
 * closes any of the mod's screens. The static senders carry the player's panel action or team
 * choice back to the server as one capped string.
 */
package com.melmevik.cubaoutils;

import com.melmevik.cubaoutils.block.ModBlocks;
import com.melmevik.cubaoutils.client.CubaoChoiceScreen;
import com.melmevik.cubaoutils.client.CubaoConfirmScreen;
import com.melmevik.cubaoutils.client.CubaoPanelScreen;
import com.melmevik.cubaoutils.game.CubaoMode;
import com.melmevik.cubaoutils.game.GamePhase;
import com.melmevik.cubaoutils.network.CubaoNetwork;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1921;
import net.minecraft.class_2540;

public final class CubaoUtilsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        BlockRenderLayerMap.INSTANCE.putBlocks(class_1921.method_23583(),
                ModBlocks.RED_TOTEM_GLASS,
                ModBlocks.GREEN_TOTEM_GLASS,
                ModBlocks.BLUE_TOTEM_GLASS,
                ModBlocks.PURPLE_TOTEM_GLASS,
                ModBlocks.TOTEM_GLASS_PLACEHOLDER);

        // Fields are read in the exact order the server writes them, with no labels. Any change to
        // that order, or one extra or missing field, shifts every value after it.
        ClientPlayNetworking.registerGlobalReceiver(CubaoNetwork.OPEN_PANEL, (client, handler, buf, responseSender) -> {
            boolean canConfigure = buf.readBoolean();
            GamePhase phase = phaseFromOrdinal(buf.method_10816());
            // Only the DUO ordinal gives DUO. Every other number, including an out-of-range one,
            // falls back to SOLO.
            CubaoMode mode = buf.method_10816() == CubaoMode.DUO.ordinal() ? CubaoMode.DUO : CubaoMode.SOLO;
            int onlinePlayers = buf.method_10816();
            int assignedPlayers = buf.method_10816();
            int selectedTeams = buf.method_10816();
            int activeTeams = buf.method_10816();
            int eliminatedTeams = buf.method_10816();
            boolean lobbyConfigured = buf.readBoolean();
            int configuredSlots = buf.method_10816();
            int startBlockReason = buf.method_10816();
            boolean forceStartAvailable = buf.readBoolean();
            boolean teamPicker = buf.readBoolean();
            // The packet has to carry exactly four team counts, one per team.
            int[] teamCounts = new int[4];
            for (int i = 0; i < teamCounts.length; i++) {
                teamCounts[i] = buf.method_10816();
            }
            int playerTeamOrdinal = buf.method_10816();
            // The screen is built and opened inside client.execute rather than in the receiver
            // itself, and it always opens on the PLAY tab.
            client.execute(() -> client.method_1507(new CubaoPanelScreen(canConfigure, phase, mode, onlinePlayers, assignedPlayers, selectedTeams, activeTeams, eliminatedTeams, lobbyConfigured, configuredSlots, startBlockReason, forceStartAvailable, CubaoPanelScreen.Tab.PLAY, teamCounts, playerTeamOrdinal, teamPicker)));
        });
        ClientPlayNetworking.registerGlobalReceiver(CubaoNetwork.OPEN_CHOICE, (client, handler, buf, responseSender) -> {
            // The string caps of 32 for team ids and 128 for name keys have to match what the
            // server writes.
            String teamId = buf.method_10800(32);
            String nameKey = buf.method_10800(128);
            int accentColor = buf.readInt();
            int playersInTeam = buf.method_10816();
            String currentTeamId = buf.method_10800(32);
            String currentNameKey = buf.method_10800(128);
            int currentAccentColor = buf.readInt();
            GamePhase phase = phaseFromOrdinal(buf.method_10816());
            int capacity = buf.method_10816();
            client.execute(() -> client.method_1507(new CubaoChoiceScreen(teamId, nameKey, accentColor, playersInTeam, currentTeamId, currentNameKey, currentAccentColor, phase, capacity)));
        });
        // Closes the current screen only when it belongs to the mod, so any other open screen is
        // left as it is.
        ClientPlayNetworking.registerGlobalReceiver(CubaoNetwork.CLOSE_UI, (client, handler, buf, responseSender) -> client.execute(() -> {
            if (client.field_1755 instanceof CubaoPanelScreen || client.field_1755 instanceof CubaoChoiceScreen || client.field_1755 instanceof CubaoConfirmScreen) {
                client.method_1507(null);
            }
        }));
    }

    /**
     * A null action is sent as an empty string, and the action is capped at 32 characters when
     * written.
     */
    public static void sendAction(String action) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10788(action == null ? "" : action, 32);
        ClientPlayNetworking.send(CubaoNetwork.PANEL_ACTION, buf);
    }

    /**
     * Works like sendAction on its own channel. A null team id is sent as an empty string.
     */
    public static void confirmChoice(String teamId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10788(teamId == null ? "" : teamId, 32);
        ClientPlayNetworking.send(CubaoNetwork.CONFIRM_CHOICE, buf);
    }

    /**
     * Any ordinal outside the enum's range falls back to LOBBY. For example, -1, or values.length
     * for a newer server phase, both give LOBBY.
     */
    private static GamePhase phaseFromOrdinal(int ordinal) {
        GamePhase[] values = GamePhase.values();
        if (ordinal >= 0 && ordinal < values.length) {
            return values[ordinal];
        }
        return GamePhase.LOBBY;
    }
}
