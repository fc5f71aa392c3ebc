/*
 * Defines the mod's custom packet channels and the server side of its lobby UI. It receives panel
 * button actions and team confirmations from clients, applies them through CubaoGameManager on the
 * server thread, and writes panel and choice packets back. Every panel action except teams needs
 * permission level 2. Each send first checks that the client can receive the channel and that the
 * lobby UI is usable, returning false otherwise. startReasonKey turns the numeric start-block
 * reason carried in panel packets into a translation key.
 */
package com.melmevik.cubaoutils.network;

import com.melmevik.cubaoutils.game.CubaoGameManager;
import com.melmevik.cubaoutils.game.CubaoMode;
import com.melmevik.cubaoutils.game.TotemColor;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class CubaoNetwork {
	/**
	 * OPEN_PANEL, OPEN_CHOICE and CLOSE_UI are sent to clients here, while PANEL_ACTION and
	 * CONFIRM_CHOICE are received.
	 */
	public static final class_2960 OPEN_PANEL = new class_2960("cubaoutils", "open_panel");
	public static final class_2960 OPEN_CHOICE = new class_2960("cubaoutils", "open_choice");
	public static final class_2960 PANEL_ACTION = new class_2960("cubaoutils", "panel_action");
	public static final class_2960 CONFIRM_CHOICE = new class_2960("cubaoutils", "confirm_choice");
	public static final class_2960 CLOSE_UI = new class_2960("cubaoutils", "close_ui");

	private CubaoNetwork() {
	}

	/**
	 * Each handler reads its string on the networking thread, then queues the work with execute,
	 * so game state is only touched on the server thread.
	 */
	public static void registerServerReceivers() {
		ServerPlayNetworking.registerGlobalReceiver(PANEL_ACTION, (server, player, handler, buf, responseSender) -> {
			// A string longer than 32 characters makes the read fail, so nothing is queued for it.
			String action = buf.method_10800(32);
			server.execute(() -> handlePanelAction(server, player, action));
		});
		ServerPlayNetworking.registerGlobalReceiver(CONFIRM_CHOICE, (server, player, handler, buf, responseSender) -> {
			String raw = buf.method_10800(32);
			server.execute(() -> confirmChoice(player, raw));
		});
	}

	private static void handlePanelAction(MinecraftServer server, class_3222 player, String action) {
		// Teams only reopens the panel on its settings tab, so any player may use it without
		// permission.
		if ("teams".equals(action)) {
			sendPanel(player, true);
			return;
		}
		// Without permission level 2 the player gets an action-bar error and nothing changes.
		if (!player.method_5687(2)) {
			player.method_7353(class_2561.method_43471("cubaoutils.menu.error.permission"), true);
			return;
		}
		switch (action) {
			case "start" -> {
				var result = CubaoGameManager.startGame(server);
				// On failure the reason is shown and the panel is resent so the client sees the
				// current state; on success nothing is sent from here.
				if (!result.success()) {
					player.method_7353(result.message(), true);
					sendPanel(player);
				}
			}
			case "force_start" -> {
				var result = CubaoGameManager.forceStartGame(server);
				if (!result.success()) {
					player.method_7353(result.message(), true);
					sendPanel(player);
				}
			}
			case "stop" -> {
				CubaoGameManager.stopGame(server);
			}
			case "mode_solo", "mode_duo" -> {
				// mode_duo picks DUO and mode_solo picks SOLO; the result message is shown whether
				// or not the change succeeded, then the panel is refreshed.
				CubaoMode next = "mode_duo".equals(action) ? CubaoMode.DUO : CubaoMode.SOLO;
				var result = CubaoGameManager.setMode(server, next);
				player.method_7353(result.message(), true);
				sendPanel(player);
			}
			default -> player.method_7353(class_2561.method_43471("cubaoutils.menu.error.unknown_action"), true);
		}
	}

	private static void confirmChoice(class_3222 player, String raw) {
		// Unrecognised colour text becomes null and a chat error instead of reaching selectTeam;
		// for example "Azul" normalises to azul and selects BLUE.
		TotemColor color = TotemColor.fromString(raw).orElse(null);
		if (color == null) {
			player.method_7353(class_2561.method_43471("cubaoutils.command.invalid_color"), false);
			return;
		}
		var result = CubaoGameManager.selectTeam(player, color);
		player.method_7353(result.message(), true);
		// After any selection attempt the panel reopens on its settings tab.
		sendPanel(player, true);
	}

	public static boolean sendPanel(class_3222 player) {
		return sendPanel(player, false);
	}

	/**
	 * The write order below is the packet layout, and the client reader must take the fields in
	 * the same order, so any change here needs the matching change on the reading side.
	 */
	public static boolean sendPanel(class_3222 player, boolean settingsTab) {
		if (!ServerPlayNetworking.canSend(player, OPEN_PANEL)) {
			return false;
		}
		MinecraftServer server = player.method_5682();
		// A missing server, or a lobby UI that cannot be used now, sends nothing and returns
		// false.
		if (server == null || !CubaoGameManager.canUseLobbyUi(server)) {
			return false;
		}

		CubaoGameManager.PanelSnapshot snapshot = CubaoGameManager.panelSnapshot(server);
		class_2540 buf = PacketByteBufs.create();
		buf.writeBoolean(player.method_5687(2));
		// Phase and mode travel as ordinals, so reordering GamePhase or CubaoMode constants
		// changes what the client decodes.
		buf.method_10804(snapshot.phase().ordinal());
		buf.method_10804(snapshot.mode().ordinal());
		buf.method_10804(snapshot.onlinePlayers());
		buf.method_10804(snapshot.assignedPlayers());
		buf.method_10804(snapshot.selectedTeams());
		buf.method_10804(snapshot.activeTeams());
		buf.method_10804(snapshot.eliminatedTeams());
		buf.writeBoolean(snapshot.lobbyConfigured());
		buf.method_10804(snapshot.configuredSlots());
		buf.method_10804(snapshot.startBlockReason());
		buf.writeBoolean(snapshot.forceStartAvailable());
		buf.writeBoolean(settingsTab);
		// Writes one team count per colour in declaration order: RED, GREEN, BLUE, PURPLE.
		for (TotemColor color : TotemColor.values()) {
			buf.method_10804(CubaoGameManager.getTeamCount(server, color));
		}
		TotemColor currentTeam = CubaoGameManager.getPlayerTeam(player);
		// -1 marks a player with no team; otherwise the colour ordinal is written, for example 2
		// for BLUE.
		buf.method_10804(currentTeam == null ? -1 : currentTeam.ordinal());
		ServerPlayNetworking.send(player, OPEN_PANEL, buf);
		return true;
	}

	/**
	 * Sends one colour's details for the choice screen, together with the player's current team,
	 * the phase ordinal and the mode's players per team.
	 */
	public static boolean sendChoice(class_3222 player, TotemColor color) {
		if (!ServerPlayNetworking.canSend(player, OPEN_CHOICE)) {
			return false;
		}
		MinecraftServer server = player.method_5682();
		if (server == null || !CubaoGameManager.canUseLobbyUi(server)) {
			return false;
		}

		TotemColor current = CubaoGameManager.getPlayerTeam(player);
		class_2540 buf = PacketByteBufs.create();
		// Ids are capped at 32 characters and name keys at 128 when written.
		buf.method_10788(color.id(), 32);
		buf.method_10788(color.nameKey(), 128);
		buf.writeInt(color.rgb());
		buf.method_10804(CubaoGameManager.getTeamCount(server, color));
		// Without a current team, empty id and key strings and the colour 0xA1A4A8 are written.
		buf.method_10788(current == null ? "" : current.id(), 32);
		buf.method_10788(current == null ? "" : current.nameKey(), 128);
		buf.writeInt(current == null ? 0xA1A4A8 : current.rgb());
		buf.method_10804(CubaoGameManager.getPhase(server).ordinal());
		buf.method_10804(CubaoGameManager.getMode(server).playersPerTeam());
		ServerPlayNetworking.send(player, OPEN_CHOICE, buf);
		return true;
	}

	/**
	 * Sends an empty packet, skipping clients that cannot receive it without any error.
	 */
	public static void sendCloseUi(class_3222 player) {
		if (!ServerPlayNetworking.canSend(player, CLOSE_UI)) {
			return;
		}
		ServerPlayNetworking.send(player, CLOSE_UI, PacketByteBufs.create());
	}

	/**
	 * Maps the start-block reason code from the panel snapshot to a translation key: codes 1 to 8
	 * each name a blocking cause, for example 4 gives need_two, and any other value, including 0,
	 * gives the ready key.
	 */
	public static String startReasonKey(int reason) {
		return switch (reason) {
			case 1 -> "cubaoutils.menu.play.blocked.state";
			case 2 -> "cubaoutils.menu.play.blocked.no_team";
			case 3 -> "cubaoutils.menu.play.blocked.unassigned";
			case 4 -> "cubaoutils.menu.play.blocked.need_two";
			case 5 -> "cubaoutils.menu.play.blocked.lobby";
			case 6 -> "cubaoutils.menu.play.blocked.slots";
			case 7 -> "cubaoutils.menu.play.blocked.schematic";
			case 8 -> "cubaoutils.menu.play.blocked.anchors";
			default -> "cubaoutils.menu.play.ready";
		};
	}
}
