/*
 * Runs the whole match lifecycle for each server: teams picked through scoreboard teams in the
 * lobby, staged arena preparation, an arrival barrier, a countdown, the running match and a timed
 * result screen. A staged reset then returns everyone to the lobby. All runtime data lives in one
 * Session per MinecraftServer, and tick moves every timed state forward according to the current
 * phase. The event hooks for join, respawn, disconnect, entity load, block break and block place
 * read and change that same Session. Lasting configuration and pending player cleanups are read
 * from and written to CubaoPersistentState, while pasting and clearing the arena are handed to
 * CubaoSchematicService. Phases normally run LOBBY, PREPARING, COUNTDOWN, RUNNING, FINISHING,
 * RESETTING and back to LOBBY; a preparation failure, stopGame or emergencyReset jumps straight to
 * RESETTING.
 */
package com.melmevik.cubaoutils.game;

import com.melmevik.cubaoutils.CubaoUtils;
import com.melmevik.cubaoutils.block.NucleusBlock;
import com.melmevik.cubaoutils.block.TotemGlassBlock;
import com.melmevik.cubaoutils.mixin.PlayerShoulderAccessor;
import com.melmevik.cubaoutils.network.CubaoNetwork;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1321;
import net.minecraft.class_1496;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_6025;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Static-only manager: the private constructor blocks instantiation, and every entry point first
 * looks up the Session of the server it is given, so separate servers in one JVM never share match
 * state.
 */
public final class CubaoGameManager {
    /**
     * Weak keys let a session be dropped once its server object is no longer referenced; every
     * access goes through session(), which holds the map's lock because WeakHashMap is not
     * synchronized on its own.
     */
    private static final Map<MinecraftServer, Session> SESSIONS = new WeakHashMap<>();
    /**
     * Countdown length in ticks; with the 20-tick step below, tick shows the "3" title at 60
     * remaining, "2" at 40, "1" at 20, and calls beginRunning once the counter reaches 0.
     */
    private static final int COUNTDOWN_TOTAL_TICKS = 80;
    private static final int COUNTDOWN_STEP_TICKS = 20;
    /**
     * Lower bound for the arrival barrier: even if every participant is already in place, the
     * countdown cannot start before this many barrier ticks have passed.
     */
    private static final int ARENA_READY_MIN_TICKS = 40;
    /**
     * Upper bound for the arrival barrier; when it runs out with anyone still missing, preparation
     * fails and a reset begins.
     */
    private static final int ARRIVAL_TIMEOUT_TICKS = 100;
    /**
     * Period of the barrier's recheck cycle, which re-teleports participants who are not in place
     * and refreshes the ready/total action-bar status.
     */
    private static final int ARRIVAL_RECHECK_TICKS = 20;
    /**
     * Squared distance compared in isAtCountdownPoint, so a player counts as arrived within 1.5
     * blocks of the freeze point (1.5 squared = 2.25).
     */
    private static final double ARRIVAL_TOLERANCE_SQ = 2.25;
    /**
     * Length of the FINISHING phase after a victory or draw, and also how long the lobby-only test
     * results stay before finishLobbyTest restores the testers.
     */
    private static final int FINISH_TOTAL_TICKS = 160;
    /**
     * Fade-in, stay and fade-out ticks for the victory and draw titles, passed as they are to
     * titlePlayers.
     */
    private static final int RESULT_TITLE_FADE_IN_TICKS = 10;
    private static final int RESULT_TITLE_STAY_TICKS = 100;
    private static final int RESULT_TITLE_FADE_OUT_TICKS = 20;
    /**
     * Number of blocks each totem's bounds are grown on every side to form the zone where
     * canPlaceNearTotem refuses placement.
     */
    private static final int TOTEM_BUILD_PROTECTION_MARGIN = 1;
    /**
     * Per-player throttle for the build-protection action-bar warning; placement is still refused
     * while the cooldown runs, only the message is suppressed.
     */
    private static final int TOTEM_BUILD_WARNING_COOLDOWN_TICKS = 30;
    /**
     * Per-player throttle for the warning shown when someone hits a nucleus whose glass is not
     * gone yet.
     */
    private static final int CORE_GLASS_WARNING_COOLDOWN_TICKS = 30;
    /**
     * Value reloaded into scanCooldown after each core scan; because of the post-decrement check
     * in tick, a scan happens every sixth RUNNING tick unless a nucleus break forces one sooner.
     */
    private static final int CORE_SCAN_INTERVAL = 5;
    /**
     * Pause inserted between preparation stages and before reset work so the action-bar notice
     * reaches clients before the heavy step runs on a later tick.
     */
    private static final int HEAVY_OPERATION_NOTICE_TICKS = 12;
    /**
     * After a reset finishes, the lobby UI and game starts stay blocked for this many ticks,
     * counted down in the LOBBY branch of tick.
     */
    private static final int POST_RESET_UI_LOCK_TICKS = 20;
    /**
     * Stack size of the second item in giveStartingKit.
     */
    private static final int STARTING_FOOD_COUNT = 16;
    /**
     * Delay before the one-time lobby hologram rebuild, and the retry delay when the lobby or its
     * world is not available yet.
     */
    private static final int HOLOGRAM_AUTO_REBUILD_DELAY_TICKS = 60;

    private CubaoGameManager() {
    }
    /**
     * Creates the session lazily on first use; computeIfAbsent inside the lock ensures two threads
     * asking at once still get the same Session instance.
     */
    private static Session session(MinecraftServer server) {
        synchronized (SESSIONS) {
            return SESSIONS.computeIfAbsent(server, ignored -> new Session());
        }
    }
    public static GamePhase getPhase(MinecraftServer server) {
        return session(server).phase;
    }
    public static boolean isGameActive(MinecraftServer server) {
        return getPhase(server) != GamePhase.LOBBY;
    }
    /**
     * Lobby UI is usable only in LOBBY with no post-reset lock left; setMode and canForceStart
     * rely on this same gate.
     */
    public static boolean canUseLobbyUi(MinecraftServer server) {
        Session session = session(server);
        return session.phase == GamePhase.LOBBY && session.uiLockTicks <= 0;
    }
    /**
     * Checks run from most specific to least: RESETTING is tested first so it wins over the
     * generic match-in-progress text, and the final key is reached only when the lobby UI is
     * actually usable.
     */
    public static class_2561 lobbyUiBlockedMessage(MinecraftServer server) {
        Session session = session(server);
        if (session.phase == GamePhase.RESETTING)
            return class_2561.method_43471("cubaoutils.reset.in_progress");
        if (session.phase == GamePhase.LOBBY && session.uiLockTicks > 0)
            return class_2561.method_43471("cubaoutils.message.ui_unlocking");
        if (session.phase != GamePhase.LOBBY)
            return class_2561.method_43471("cubaoutils.message.match_in_progress");
        return class_2561.method_43471("cubaoutils.command.menu.only_lobby");
    }
    /**
     * In the lobby the persisted mode is returned so a pending change shows right away; during a
     * match the mode copied into the session at start is returned, so changing the config
     * mid-match has no effect.
     */
    public static CubaoMode getMode(MinecraftServer server) {
        Session session = session(server);
        return session.phase == GamePhase.LOBBY ? CubaoPersistentState.get(server).getMode() : session.mode;
    }
    /**
     * Mode changes are refused unless the lobby UI is usable and the new mode has a base
     * schematic. After the change, every team is trimmed to the new capacity and the arena is
     * flagged as not known clean, so the next preparation clears it.
     */
    public static TeamResult setMode(MinecraftServer server, CubaoMode mode) {
        Session session = session(server);
        if (!canUseLobbyUi(server))
            return TeamResult.fail(class_2561.method_43471("cubaoutils.mode.lobby_only"));
        if (!CubaoSchematicService.hasBaseSchematic(mode))
            return TeamResult.fail(
                    class_2561.method_43469("cubaoutils.mode.schematic_missing", mode.schematicName()));
        CubaoPersistentState.get(server).setMode(mode);
        // Trims over-full teams in online-list order: switching from two players per team to one
        // with two RED players keeps the first RED in the list and unassigns the second.
        for (TotemColor color : TotemColor.values()) {
            int seen = 0;
            for (class_3222 player : server.method_3760().method_14571()) {
                if (scoreboardColor(server, player) == color) {
                    seen++;
                    if (seen > mode.playersPerTeam())
                        clearCubaoScoreboardTeam(server, player);
                }
            }
        }
        // Trimming can empty a team, so the selection order is compacted again to keep slot
        // indices in step.
        compactSelectionOrder(server, session);
        session.arenaKnownClean = false;
        return TeamResult.ok(class_2561.method_43471(
                mode == CubaoMode.SOLO ? "cubaoutils.mode.selected.solo" : "cubaoutils.mode.selected.duo"));
    }
    /**
     * Once a match is running, the color frozen in participants wins, so scoreboard edits cannot
     * move a player between teams mid-match; in the lobby, or for non-participants, the scoreboard
     * team decides. Returns null with no server or no team.
     */
    public static TotemColor getPlayerTeam(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null)
            return null;
        Session session = session(server);
        TotemColor frozen = session.participants.get(player.method_5667());
        if (session.phase != GamePhase.LOBBY && frozen != null)
            return frozen;
        return scoreboardColor(server, player);
    }
    /**
     * Counts online players only; a disconnected player frees their place because scoreboardColor
     * is looked up only for players in the online list.
     */
    public static int getTeamCount(MinecraftServer server, TotemColor color) {
        int count = 0;
        for (class_3222 player : server.method_3760().method_14571())
            if (scoreboardColor(server, player) == color)
                count++;
        return count;
    }
    public static int getSelectedPlayerCount(MinecraftServer server) {
        int count = 0;
        for (class_3222 player : server.method_3760().method_14571())
            if (scoreboardColor(server, player) != null)
                count++;
        return count;
    }
    /**
     * Number of distinct teams with at least one online player, in selection order.
     */
    public static int getSelectedTeamCount(MinecraftServer server) {
        return orderedSelectedTeams(server).size();
    }
    public static int getActiveTeamCount(MinecraftServer server) {
        return session(server).activeTeams.size();
    }
    public static int getEliminatedTeamCount(MinecraftServer server) {
        return session(server).eliminatedTeams.size();
    }
    public static boolean isTeamActive(MinecraftServer server, TotemColor color) {
        return session(server).activeTeams.contains(color);
    }
    public static ArenaSlot getActiveSlot(MinecraftServer server, TotemColor color) {
        return session(server).activeSlots.get(color);
    }
    /**
     * An active slot from a running match wins; in the lobby the slot is the team's index in the
     * selection order, so the second team to get a player maps to ArenaSlot.values()[1]. Returns
     * null outside the lobby without an active slot, or when there are more teams than slots.
     */
    public static ArenaSlot getSelectedSlot(MinecraftServer server, TotemColor color) {
        ArenaSlot active = getActiveSlot(server, color);
        if (active != null)
            return active;
        if (getPhase(server) != GamePhase.LOBBY)
            return null;
        List<TotemColor> ordered = orderedSelectedTeams(server);
        int index = ordered.indexOf(color);
        ArenaSlot[] slots = ArenaSlot.values();
        return index >= 0 && index < slots.length ? slots[index] : null;
    }
    /**
     * Acts as a toggle: picking the team you are already on leaves it. Fails outside an unlocked
     * lobby or when the target team is full for the current mode.
     */
    public static TeamResult selectTeam(class_3222 player, TotemColor color) {
        MinecraftServer server = player.method_5682();
        if (server == null)
            return TeamResult.fail(class_2561.method_43471("cubaoutils.message.server_unavailable"));
        Session session = session(server);
        if (session.phase != GamePhase.LOBBY || session.uiLockTicks > 0)
            return TeamResult.fail(session.phase == GamePhase.LOBBY
                    ? class_2561.method_43471("cubaoutils.message.ui_unlocking")
                    : class_2561.method_43471("cubaoutils.message.team_locked"));
        // The scoreboard teams must exist before a player can be assigned to one of them.
        ensureScoreboardTeams(server);
        TotemColor current = scoreboardColor(server, player);
        if (current == color) {
            clearCubaoScoreboardTeam(server, player);
            compactSelectionOrder(server, session);
            return TeamResult.ok(
                    class_2561.method_43469("cubaoutils.message.team_left", color.displayName()));
        }
        // Capacity comes from getMode, which in the lobby is the persisted mode, so a team fills
        // at one player in solo and two in duo.
        int capacity = getMode(server).playersPerTeam();
        if (getTeamCount(server, color) >= capacity)
            return TeamResult.fail(class_2561.method_43469(
                    capacity == 1 ? "cubaoutils.message.team_full.solo" : "cubaoutils.message.team_full.duo",
                    color.displayName()));
        // Checked before the player is moved: only a team that was empty goes to the end of the
        // selection order, while joining a team that already has players keeps its place and
        // therefore its slot.
        boolean targetWasEmpty = getTeamCount(server, color) == 0;
        // Removes the player from any previous Cubão team first; if that empties the old team, the
        // compaction below drops it from the order.
        clearCubaoScoreboardTeam(server, player);
        assignScoreboardTeam(server, player, color);
        if (targetWasEmpty) {
            session.selectionOrder.remove(color);
            session.selectionOrder.add(color);
        }
        compactSelectionOrder(server, session);
        return TeamResult.ok(class_2561.method_43469("cubaoutils.message.team_joined", color.displayName(),
                getTeamCount(server, color), capacity));
    }
    /**
     * Only works in the lobby; during a match the frozen participant map decides teams, so
     * scoreboard changes are not made.
     */
    public static void clearPlayerTeam(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null || getPhase(server) != GamePhase.LOBBY)
            return;
        clearCubaoScoreboardTeam(server, player);
        compactSelectionOrder(server, session(server));
    }
    /**
     * Lobby-only; clears every online player's Cubão team and both the session and persisted
     * selection orders.
     */
    public static void clearAllTeams(MinecraftServer server) {
        if (getPhase(server) != GamePhase.LOBBY)
            return;
        clearSelections(server, session(server));
    }
    /**
     * Saves the player's current world, position and rotation as the lobby return point used by
     * restoreLobbyPlayer.
     */
    public static void setLobby(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null)
            return;
        CubaoPersistentState.get(server).setLobby(pointFrom(player));
    }
    /**
     * Stores the block the player stands on, in their current world, as the slot's schematic
     * anchor; startGame and validateStart refuse slots without one.
     */
    public static void setSlotAnchor(class_3222 player, ArenaSlot slot) {
        MinecraftServer server = player.method_5682();
        if (server == null)
            return;
        CubaoPersistentState.get(server).setSlotAnchor(slot, player.method_51469(), player.method_24515());
    }
    /**
     * Stores the player's exact position and rotation as the slot's team spawn, later used for
     * teleports, respawns and arrival checks.
     */
    public static void setTeleport(class_3222 player, ArenaSlot slot) {
        MinecraftServer server = player.method_5682();
        if (server == null)
            return;
        CubaoPersistentState.get(server).setTeleport(slot, pointFrom(player));
    }
    /**
     * Persists a rotation in degrees for the slot; this class only writes it and passes nothing
     * else to it.
     */
    public static void setSlotRotation(MinecraftServer server, ArenaSlot slot, int degrees) {
        CubaoPersistentState.get(server).setSlotRotation(slot, degrees);
    }
    /**
     * Alias of setTeleport kept as a second entry point with the same effect.
     */
    public static void setArenaSpawn(class_3222 player, ArenaSlot slot) {
        setTeleport(player, slot);
    }
    /**
     * Normal start: needs at least two teams, each exactly full.
     */
    public static StartResult startGame(MinecraftServer server) {
        return startGame(server, false, null);
    }
    /**
     * Forced start: allows a single team and teams with fewer players than the mode's capacity,
     * but never an empty one.
     */
    public static StartResult forceStartGame(MinecraftServer server) {
        return startGame(server, true, null);
    }
    /**
     * Simulated match for a lone tester: refused unless exactly one player is online, then forced
     * through startGame with a fixed two-team pairing.
     */
    public static StartResult testFullMatchAlone(class_3222 tester) {
        MinecraftServer server = tester.method_5682();
        if (server == null)
            return StartResult.fail(class_2561.method_43471("cubaoutils.test.match.no_server"));
        if (server.method_3760().method_14571().size() != 1)
            return StartResult
                    .fail(class_2561.method_43471("cubaoutils.test.match.only_one_player"));
        return startGame(server, true, tester);
    }
    /**
     * Shared start path. Every check that can fail runs before any session field changes, so a
     * refused start leaves the lobby as it was; on success the session moves to PREPARING and
     * tickPreparation takes over on later ticks.
     */
    private static StartResult startGame(MinecraftServer server, boolean force, class_3222 soloTester) {
        Session session = session(server);
        if (session.phase == GamePhase.RESETTING)
            return StartResult.fail(class_2561.method_43471("cubaoutils.start.resetting"));
        if (session.phase == GamePhase.LOBBY && session.uiLockTicks > 0)
            return StartResult.fail(class_2561.method_43471("cubaoutils.start.ui_unlocking"));
        if (session.phase != GamePhase.LOBBY)
            return StartResult.fail(class_2561.method_43471("cubaoutils.start.already_running"));
        // A lobby test still showing results is finished first so its players are restored before
        // they are captured as participants or spectators.
        if (session.testFinishTicks > 0)
            finishLobbyTest(server, session);
        CubaoPersistentState config = CubaoPersistentState.get(server);
        if (config.getLobby() == null)
            return StartResult.fail(class_2561.method_43471("cubaoutils.start.no_lobby"));
        CubaoMode mode = config.getMode();
        if (!CubaoSchematicService.hasBaseSchematic(mode))
            return StartResult.fail(class_2561.method_43469("cubaoutils.start.no_schematic",
                    mode.schematicName() + ".schem"));
        compactSelectionOrder(server, session);
        boolean simulatedMatch = soloTester != null;
        // The tester plays for their current scoreboard team or, without one, RED; the opponent is
        // BLUE when the tester is RED and RED otherwise, so the opponent team has no players.
        TotemColor testerColor = simulatedMatch ? scoreboardColor(server, soloTester) : null;
        if (simulatedMatch && testerColor == null)
            testerColor = TotemColor.RED;
        List<TotemColor> candidateTeams;
        if (simulatedMatch) {
            TotemColor opponent = testerColor == TotemColor.RED ? TotemColor.BLUE : TotemColor.RED;
            candidateTeams = List.of(testerColor, opponent);
        } else {
            candidateTeams = orderedSelectedTeams(server);
            if (candidateTeams.isEmpty())
                return StartResult
                        .fail(class_2561.method_43471("cubaoutils.start.no_selected_team"));
            // Fewer than two teams is allowed only for forced starts.
            if (!force && candidateTeams.size() < 2)
                return StartResult.fail(class_2561.method_43471("cubaoutils.start.not_enough_teams"));
            for (TotemColor color : candidateTeams) {
                int count = getTeamCount(server, color);
                // A team passes with 1 to playersPerTeam players, and without force it must be
                // exactly full; in duo, a team of one fails a normal start but passes a forced
                // one, and a team of three fails both.
                if (count <= mode.playersPerTeam() && (force || count == mode.playersPerTeam())
                        && count != 0)
                    continue;
                return StartResult.fail(class_2561.method_43469("cubaoutils.start.team_incomplete",
                        color.displayName(), count, mode.playersPerTeam()));
            }
        }
        // Teams get slots by position: the first selected team takes ArenaSlot.values()[0], the
        // next [1], and so on; any slot without both an anchor and a spawn aborts the start.
        ArenaSlot[] slots = ArenaSlot.values();
        EnumMap<TotemColor, ArenaSlot> proposedSlots = new EnumMap<>(TotemColor.class);
        for (int i = 0; i < candidateTeams.size(); i++) {
            ArenaSlot slot = slots[i];
            TotemColor color = candidateTeams.get(i);
            if (config.getSlotAnchor(slot) == null)
                return StartResult
                        .fail(class_2561.method_43469("cubaoutils.start.no_slot_anchor", slot.displayName()));
            if (config.getTeleport(slot) == null)
                return StartResult
                        .fail(class_2561.method_43469("cubaoutils.start.no_slot_spawn", slot.displayName()));
            proposedSlots.put(color, slot);
        }
        // The tester's scoreboard team is assigned only after all checks pass, so a failed test
        // start leaves the scoreboard untouched.
        if (simulatedMatch && scoreboardColor(server, soloTester) == null) {
            ensureScoreboardTeams(server);
            assignScoreboardTeam(server, soloTester, testerColor);
        }
        // Wipes all runtime data from the previous match before new data is written;
        // selectionOrder and arenaKnownClean survive this.
        session.resetForStart();
        session.mode = mode;
        session.activeTeams.addAll(candidateTeams);
        session.activeSlots.putAll(proposedSlots);
        // Every online player is sorted once: a scoreboard color among the active teams makes them
        // a participant frozen to that color, anything else makes them a spectator sent to the
        // lobby in spectator state.
        for (class_3222 player : server.method_3760().method_14571()) {
            TotemColor color = scoreboardColor(server, player);
            if (color != null && session.activeTeams.contains(color))
                session.participants.put(player.method_5667(), color);
            else {
                session.spectators.add(player.method_5667());
                prepareMatchSpectator(server, player);
            }
            // Closes the client UI for everyone online, participants and spectators alike.
            CubaoNetwork.sendCloseUi(player);
        }
        // Stage 0 runs only after the notice wait, so the "starting" action bar appears before the
        // first heavy step.
        session.phase = GamePhase.PREPARING;
        session.preparationStage = 0;
        session.preparationSlotCursor = 0;
        session.preparationWaitTicks = HEAVY_OPERATION_NOTICE_TICKS;
        session.forceStartPending = force;
        actionbarParticipants(server, session,
                class_2561.method_43471("cubaoutils.prepare.starting").method_27695(
                        class_124.field_1065, class_124.field_1067));
        return StartResult.ok(class_2561.method_43471(
                simulatedMatch ? "cubaoutils.test.match.started"
                        : force ? "cubaoutils.start.force_preparing" : "cubaoutils.start.preparing"));
    }
    /**
     * Reports the first blocking reason as a numeric code, in this order: 1 not in lobby, 5 no
     * lobby point, 7 no base schematic, 2 no teams, 4 fewer than two teams, 3 a team not exactly
     * full, 8 missing anchor, 6 missing spawn, 0 ready. Unlike startGame it ignores the UI lock
     * and the force option.
     */
    public static StartValidation validateStart(MinecraftServer server) {
        Session session = session(server);
        if (session.phase != GamePhase.LOBBY)
            return new StartValidation(1, 0);
        CubaoPersistentState state = CubaoPersistentState.get(server);
        // teamCount stays 0 for the checks made before teams are counted.
        if (state.getLobby() == null)
            return new StartValidation(5, 0);
        CubaoMode mode = state.getMode();
        if (!CubaoSchematicService.hasBaseSchematic(mode))
            return new StartValidation(7, 0);
        List<TotemColor> teams = orderedSelectedTeams(server);
        if (teams.isEmpty())
            return new StartValidation(2, 0);
        if (teams.size() < 2)
            return new StartValidation(4, teams.size());
        for (TotemColor team : teams)
            if (getTeamCount(server, team) != mode.playersPerTeam())
                return new StartValidation(3, teams.size());
        ArenaSlot[] slots = ArenaSlot.values();
        for (int i = 0; i < teams.size(); i++) {
            if (state.getSlotAnchor(slots[i]) == null)
                return new StartValidation(8, teams.size());
            if (state.getTeleport(slots[i]) == null)
                return new StartValidation(6, teams.size());
        }
        return new StartValidation(0, teams.size());
    }
    /**
     * Mirrors the forced-start rules: unlocked lobby UI, a lobby point, a base schematic, at least
     * one team, and anchor plus spawn for every slot those teams would use; team fullness is not
     * checked.
     */
    public static boolean canForceStart(MinecraftServer server) {
        if (!canUseLobbyUi(server))
            return false;
        if (CubaoPersistentState.get(server).getLobby() == null)
            return false;
        if (!CubaoSchematicService.hasBaseSchematic(CubaoPersistentState.get(server).getMode()))
            return false;
        List<TotemColor> teams = orderedSelectedTeams(server);
        if (teams.isEmpty())
            return false;
        ArenaSlot[] slots = ArenaSlot.values();
        CubaoPersistentState state = CubaoPersistentState.get(server);
        for (int i = 0; i < teams.size(); i++)
            if (state.getSlotAnchor(slots[i]) == null || state.getTeleport(slots[i]) == null)
                return false;
        return true;
    }
    /**
     * Gathers the lobby panel data in one call; configuredSlots counts every slot that has both an
     * anchor and a spawn, whether or not a team would use it.
     */
    public static PanelSnapshot panelSnapshot(MinecraftServer server) {
        CubaoPersistentState state = CubaoPersistentState.get(server);
        int configuredSlots = 0;
        for (ArenaSlot slot : ArenaSlot.values())
            if (state.getSlotAnchor(slot) != null && state.getTeleport(slot) != null)
                configuredSlots++;
        StartValidation validation = validateStart(server);
        return new PanelSnapshot(getPhase(server), getMode(server),
                server.method_3760().method_14571().size(), getSelectedPlayerCount(server),
                getSelectedTeamCount(server), getActiveTeamCount(server),
                getEliminatedTeamCount(server), state.getLobby() != null, configuredSlots,
                validation.reason(), canForceStart(server));
    }
    /**
     * Returns teams with online players in selection order. The second loop appends any team with
     * players that is still missing from the order, in enum order, and records it so later calls
     * see the same order.
     */
    private static List<TotemColor> orderedSelectedTeams(MinecraftServer server) {
        Session session = session(server);
        compactSelectionOrder(server, session);
        List<TotemColor> result = new ArrayList<>();
        for (TotemColor color : session.selectionOrder)
            if (getTeamCount(server, color) > 0)
                result.add(color);
        for (TotemColor color : TotemColor.values())
            if (getTeamCount(server, color) > 0 && !result.contains(color)) {
                result.add(color);
                session.selectionOrder.add(color);
            }
        return result;
    }
    /**
     * Keeps the selection order consistent with the scoreboard and persists it on every call. An
     * empty session order, as after a restart, is first rebuilt from the persisted order; then
     * teams without online players are dropped and newly populated ones appended in enum order.
     * Example: persisted [BLUE, RED] with players only on RED gives [RED].
     */
    private static void compactSelectionOrder(MinecraftServer server, Session session) {
        CubaoPersistentState state = CubaoPersistentState.get(server);
        if (session.selectionOrder.isEmpty())
            for (TotemColor color : state.getSelectionOrder())
                if (getTeamCount(server, color) > 0)
                    session.selectionOrder.add(color);
        session.selectionOrder.removeIf(candidate -> getTeamCount(server, candidate) <= 0);
        for (TotemColor color : TotemColor.values())
            if (getTeamCount(server, color) > 0 && !session.selectionOrder.contains(color))
                session.selectionOrder.add(color);
        state.setSelectionOrder(new ArrayList<>(session.selectionOrder));
    }
    /**
     * Preparation state machine: 0 decides whether to clear, 1 clears the arena, 2 finds and
     * announces the next slot, 3 pastes it and returns to 2, and 4 is the arrival barrier. Each
     * stage sets a 12-tick wait that is counted down to 0 before the next stage runs, so stages
     * run 13 ticks apart.
     */
    private static void tickPreparation(MinecraftServer server, Session session) {
        if (session.preparationWaitTicks > 0) {
            session.preparationWaitTicks--;
            return;
        }
        if (session.preparationStage == 4) {
            tickArrivalBarrier(server, session);
            return;
        }
        if (session.preparationStage == 0) {
            // A clean arena from an earlier clear or reset lets preparation skip the expensive
            // clear and go straight to pasting.
            if (session.arenaKnownClean) {
                actionbarParticipants(server, session,
                        class_2561.method_43471("cubaoutils.prepare.clean_ready").method_27695(
                                class_124.field_1060, class_124.field_1067));
                session.preparationStage = 2;
            } else {
                actionbarParticipants(server, session, class_2561.method_43471("cubaoutils.prepare.clearing")
                        .method_27695(class_124.field_1054, class_124.field_1067));
                session.preparationStage = 1;
            }
            session.preparationWaitTicks = HEAVY_OPERATION_NOTICE_TICKS;
            return;
        }
        if (session.preparationStage == 1) {
            // A clear failure aborts preparation and begins a reset that keeps team selections.
            if (!clearArenaWorld(server)) {
                failAsyncPreparation(server, session,
                        class_2561.method_43471("cubaoutils.start.arena_clear_failed"));
                return;
            }
            session.arenaKnownClean = true;
            actionbarParticipants(server, session,
                    class_2561.method_43471("cubaoutils.prepare.clean_done").method_27695(
                            class_124.field_1060, class_124.field_1067));
            session.preparationStage = 2;
            session.preparationWaitTicks = HEAVY_OPERATION_NOTICE_TICKS;
            return;
        }
        if (session.preparationStage == 2) {
            ArenaSlot[] slots = ArenaSlot.values();
            // Skips slots that no active team uses; once the cursor passes the last slot, every
            // team is pasted and the players are positioned.
            while (session.preparationSlotCursor < slots.length
                    && colorForActiveSlot(session,
                            slots[session.preparationSlotCursor]) == null)
                session.preparationSlotCursor++;
            if (session.preparationSlotCursor >= slots.length) {
                completePreparation(server, session);
                return;
            }
            ArenaSlot slot = slots[session.preparationSlotCursor];
            // Progress shown as pasted teams plus one: with three active slots and one team
            // already pasted, the notice reads 2 of 3.
            int current = preparedSlotCount(session) + 1;
            int total = session.activeSlots.size();
            actionbarParticipants(server, session,
                    class_2561.method_43469("cubaoutils.prepare.pasting", slot.displayName(),
                            current, total).method_27695(class_124.field_1075,
                                    class_124.field_1067));
            session.preparationStage = 3;
            session.preparationWaitTicks = HEAVY_OPERATION_NOTICE_TICKS;
            return;
        }
        if (session.preparationStage == 3) {
            // The cursor advances before pasting, so a skipped or failed slot is never retried,
            // and stage 2 resumes at the next slot.
            ArenaSlot slot = ArenaSlot.values()[session.preparationSlotCursor];
            TotemColor color = colorForActiveSlot(session, slot);
            session.preparationSlotCursor++;
            session.preparationStage = 2;
            if (color == null || !session.activeTeams.contains(color)) {
                session.preparationWaitTicks = HEAVY_OPERATION_NOTICE_TICKS;
                return;
            }
            CubaoSchematicService.PasteResult paste = CubaoSchematicService
                    .pasteSlotAfterArenaClear(server, slot, color, session.mode);
            if (!paste.success()) {
                failAsyncPreparation(server, session, schematicErrorMessage(paste.status(), slot));
                return;
            }
            CubaoPersistentState.SavedBlock anchor = CubaoPersistentState.get(server).getSlotAnchor(slot);
            // The paste must return exactly coresPerTeam totems for the mode; any other count is
            // treated as an invalid schematic and aborts preparation.
            if (anchor == null || paste.totems().size() != session.mode.coresPerTeam()) {
                failAsyncPreparation(server, session, class_2561
                        .method_43469("cubaoutils.start.invalid_schematic_slot", slot.displayName()));
                return;
            }
            List<CorePoint> cores = new ArrayList<>();
            List<TotemZone> zones = new ArrayList<>();
            for (CubaoSchematicService.TotemDefinition totem : paste.totems()) {
                // A totem with no glass recorded could never be protected or broken in order, so
                // it also aborts preparation.
                if (totem.originalGlassPositions().isEmpty()) {
                    failAsyncPreparation(server, session, class_2561.method_43469(
                            "cubaoutils.start.invalid_schematic_slot", slot.displayName()));
                    return;
                }
                // Cores are keyed by the anchor's world plus the nucleus position from the paste;
                // coreStillProtected and the tick scan look them up by the same key.
                CorePoint core = new CorePoint(anchor.worldKey(), totem.nucleusPos().method_10062());
                cores.add(core);
                // The original glass positions are stored per core; breaking the nucleus is
                // allowed only after none of these positions still holds glass of the team's
                // color.
                session.runtimeCoreGlass.put(core, Set.copyOf(totem.originalGlassPositions()));
                // Protected build zone: the totem bounds grown by the margin on every side,
                // checked by canPlaceNearTotem.
                zones.add(new TotemZone(anchor.worldKey(), totem.bounds().expand(
                        TOTEM_BUILD_PROTECTION_MARGIN, TOTEM_BUILD_PROTECTION_MARGIN)));
            }
            // Unmodifiable copies are stored, so later code reads the lists but never edits them.
            session.runtimeCores.put(color, List.copyOf(cores));
            session.runtimeTotemZones.put(color, List.copyOf(zones));
            // The arena now holds pasted builds, so the next start must clear it again unless a
            // reset clears it first.
            session.arenaKnownClean = false;
            session.preparationWaitTicks = HEAVY_OPERATION_NOTICE_TICKS;
        }
    }
    /**
     * Runs once after the last paste: positions and equips participants, then sets the barrier
     * counters (40 ticks minimum, 100 timeout, 20 recheck).
     */
    private static void completePreparation(MinecraftServer server, Session session) {
        CubaoPersistentState config = CubaoPersistentState.get(server);
        preparePlayers(server, config, session);
        session.preparationStage = 4;
        session.preparationWaitTicks = 0;
        session.arrivalMinWaitTicks = ARENA_READY_MIN_TICKS;
        session.arrivalTimeoutTicks = ARRIVAL_TIMEOUT_TICKS;
        session.arrivalRecheckTicks = ARRIVAL_RECHECK_TICKS;
        actionbarParticipants(server, session,
                class_2561.method_43471("cubaoutils.prepare.positioning")
                        .method_27695(class_124.field_1060, class_124.field_1067));
    }
    /**
     * Arrival barrier run each preparation tick once stage 4 is reached. No freeze points at all,
     * meaning no participant was online with a spawn, fails at once. Counters are decremented
     * before checking, so a group that is in place from the start begins the countdown on the 40th
     * barrier tick.
     */
    private static void tickArrivalBarrier(MinecraftServer server, Session session) {
        if (session.countdownPoints.isEmpty()) {
            failAsyncPreparation(server, session,
                    class_2561.method_43471("cubaoutils.prepare.no_players_positioned"));
            return;
        }
        if (session.arrivalMinWaitTicks > 0)
            session.arrivalMinWaitTicks--;
        if (session.arrivalTimeoutTicks > 0)
            session.arrivalTimeoutTicks--;
        if (session.arrivalRecheckTicks > 0)
            session.arrivalRecheckTicks--;
        int ready = 0;
        int total = 0;
        for (Map.Entry<UUID, FreezePoint> entry : session.countdownPoints.entrySet()) {
            UUID uuid = entry.getKey();
            TotemColor color = session.participants.get(uuid);
            // Only participants of active teams count toward ready/total.
            if (color == null || !session.activeTeams.contains(color))
                continue;
            total++;
            class_3222 player = server.method_3760().method_14602(uuid);
            FreezePoint point = entry.getValue();
            // An offline participant still adds to total but can never be ready, so a disconnect
            // during positioning ends in the timeout failure.
            if (player != null && isAtCountdownPoint(player, point)) {
                ready++;
                continue;
            }
            // Stragglers are teleported again only when the recheck counter has run out, which
            // happens every 20 ticks rather than every tick.
            if (player != null && session.arrivalRecheckTicks <= 0) {
                teleport(server, player, point);
                player.method_18800(0.0D, 0.0D, 0.0D);
            }
        }
        // The status refreshes on the same 20-tick cycle as the re-teleports, shown green when
        // everyone is ready and yellow otherwise.
        if (session.arrivalRecheckTicks <= 0) {
            session.arrivalRecheckTicks = ARRIVAL_RECHECK_TICKS;
            actionbarParticipants(server, session,
                    class_2561.method_43469("cubaoutils.prepare.position_status", ready, total)
                            .method_27695(ready == total ? class_124.field_1060 : class_124.field_1054,
                                    class_124.field_1067));
        }
        // Starting takes priority over the timeout, so a group that becomes ready on the timeout
        // tick still starts.
        if (total > 0 && ready == total && session.arrivalMinWaitTicks <= 0) {
            startCountdown(server, session);
            return;
        }
        if (session.arrivalTimeoutTicks <= 0)
            failAsyncPreparation(server, session,
                    class_2561.method_43469("cubaoutils.prepare.position_timeout", ready, total));
    }
    /**
     * Checks the dimension first, then the squared 3D distance: an offset of (1, 1, 0.5) gives 1 +
     * 1 + 0.25 = 2.25, which is still in place.
     */
    private static boolean isAtCountdownPoint(class_3222 player, FreezePoint point) {
        if (!player.method_51469().method_27983().equals(point.worldKey()))
            return false;
        double dx = player.method_23317() - point.x();
        double dy = player.method_23318() - point.y();
        double dz = player.method_23321() - point.z();
        return dx * dx + dy * dy + dz * dz <= ARRIVAL_TOLERANCE_SQ;
    }
    /**
     * Switches to COUNTDOWN and zeroes the preparation and barrier counters; countdownPoints stays
     * filled so tick keeps freezing the players until beginRunning.
     */
    private static void startCountdown(MinecraftServer server, Session session) {
        session.phase = GamePhase.COUNTDOWN;
        session.countdownTicks = COUNTDOWN_TOTAL_TICKS;
        session.preparationStage = -1;
        session.preparationWaitTicks = 0;
        session.arrivalMinWaitTicks = 0;
        session.arrivalTimeoutTicks = 0;
        session.arrivalRecheckTicks = 0;
        titleParticipants(server, session,
                class_2561.method_43471("cubaoutils.countdown.prepare").method_27695(
                        class_124.field_1065, class_124.field_1067),
                class_2561.method_43473(), 0, 24, 0);
        playSoundParticipants(server, session, "minecraft:block.note_block.pling", 1.0F, 0.95F);
    }
    /**
     * Announces the reason to everyone online and starts a reset with clearSelections false, so
     * teams stay selected for another attempt.
     */
    private static void failAsyncPreparation(MinecraftServer server, Session session,
            class_2561 reason) {
        chatAll(server, class_2561.method_43469("cubaoutils.prepare.failed", reason)
                .method_27695(class_124.field_1061, class_124.field_1067));
        beginReset(server, session, false);
    }
    /**
     * Reverse lookup from slot to team; returns null when no active team holds the slot.
     */
    private static TotemColor colorForActiveSlot(Session session, ArenaSlot slot) {
        for (Map.Entry<TotemColor, ArenaSlot> entry : session.activeSlots.entrySet())
            if (entry.getValue() == slot && session.activeTeams.contains(entry.getKey()))
                return entry.getKey();
        return null;
    }
    private static int preparedSlotCount(Session session) {
        // Conta os slots cujo schematic do time já foi colado com sucesso.
        return session.runtimeCores.size();
    }
    /**
     * Lobby-only test paste for one slot and color, reporting the counts returned by the paste;
     * afterwards the arena no longer counts as clean.
     */
    public static TeamResult testPasteSlot(MinecraftServer server, ArenaSlot slot, TotemColor color) {
        if (getPhase(server) != GamePhase.LOBBY)
            return TeamResult.fail(class_2561.method_43471("cubaoutils.test.unavailable_phase"));
        CubaoSchematicService.PasteResult result = CubaoSchematicService.pasteSlot(server, slot,
                color);
        if (!result.success())
            return TeamResult.fail(schematicErrorMessage(result.status(), slot));
        session(server).arenaKnownClean = false;
        return TeamResult.ok(class_2561.method_43469("cubaoutils.test.schematic_pasted",
                slot.displayName(), color.displayName(), result.primaryCount(),
                result.secondaryCount(), result.glassCount()));
    }
    /**
     * Lobby-only test paste of the base schematic into one slot; it also marks the arena as not
     * known clean.
     */
    public static TeamResult testPasteBaseSlot(MinecraftServer server, ArenaSlot slot) {
        if (getPhase(server) != GamePhase.LOBBY)
            return TeamResult.fail(class_2561.method_43471("cubaoutils.test.unavailable_phase"));
        CubaoSchematicService.BasePasteResult result = CubaoSchematicService.pasteBaseSlot(server,
                slot);
        if (!result.success())
            return TeamResult.fail(schematicErrorMessage(result.status(), slot));
        session(server).arenaKnownClean = false;
        return TeamResult.ok(class_2561.method_43469("cubaoutils.test.schematic_base_pasted",
                slot.displayName()));
    }
    /**
     * Lobby-only test clear of a single slot; arenaKnownClean is left as is because only part of
     * the arena was cleared.
     */
    public static TeamResult testClearSlot(MinecraftServer server, ArenaSlot slot) {
        if (getPhase(server) != GamePhase.LOBBY)
            return TeamResult.fail(class_2561.method_43471("cubaoutils.test.unavailable_phase"));
        CubaoSchematicService.ClearResult result = CubaoSchematicService.clearSlot(server, slot);
        return result.success()
                ? TeamResult.ok(
                        class_2561.method_43469("cubaoutils.test.slot_cleared", slot.displayName()))
                : TeamResult.fail(schematicErrorMessage(result.status(), slot));
    }
    /**
     * Lobby-only clear of the whole arena; success marks it known clean so the next preparation
     * can skip stage 1.
     */
    public static TeamResult testClearArena(MinecraftServer server) {
        if (getPhase(server) != GamePhase.LOBBY)
            return TeamResult.fail(class_2561.method_43471("cubaoutils.test.unavailable_phase"));
        boolean cleared = clearArenaWorld(server);
        if (cleared) {
            session(server).arenaKnownClean = true;
            return TeamResult
                    .ok(class_2561.method_43471("cubaoutils.test.arena_cleared"));
        }
        return TeamResult
                .fail(class_2561.method_43471("cubaoutils.test.arena_clear_failed"));
    }
    /**
     * Admin paste is refused only while preparation or a reset is modifying the arena; it is
     * allowed in the lobby and during countdown, running and finishing.
     */
    public static TeamResult adminPasteSlot(MinecraftServer server, ArenaSlot slot,
            TotemColor color) {
        Session session = session(server);
        if (session.phase == GamePhase.PREPARING || session.phase == GamePhase.RESETTING)
            return TeamResult
                    .fail(class_2561.method_43471("cubaoutils.schem.admin_locked"));
        CubaoSchematicService.PasteResult result = CubaoSchematicService.pasteSlot(server, slot,
                color);
        if (!result.success())
            return TeamResult.fail(schematicErrorMessage(result.status(), slot));
        session.arenaKnownClean = false;
        return TeamResult.ok(class_2561.method_43469("cubaoutils.schem.admin_pasted",
                slot.displayName(), color.displayName()));
    }
    public static TeamResult adminPasteBaseSlot(MinecraftServer server, ArenaSlot slot) {
        Session session = session(server);
        if (session.phase == GamePhase.PREPARING || session.phase == GamePhase.RESETTING)
            return TeamResult
                    .fail(class_2561.method_43471("cubaoutils.schem.admin_locked"));
        CubaoSchematicService.BasePasteResult result = CubaoSchematicService.pasteBaseSlot(server,
                slot);
        if (!result.success())
            return TeamResult.fail(schematicErrorMessage(result.status(), slot));
        session.arenaKnownClean = false;
        return TeamResult.ok(class_2561.method_43469("cubaoutils.schem.admin_base_pasted",
                slot.displayName()));
    }
    /**
     * Returns false without touching the world when the current persisted mode has no base
     * schematic; otherwise it returns the schematic service's clear result.
     */
    public static boolean clearArenaWorld(MinecraftServer server) {
        if (!CubaoSchematicService
                .hasBaseSchematic(CubaoPersistentState.get(server).getMode()))
            return false;
        return CubaoSchematicService.clearArena(server);
    }
    /**
     * Sends every online player to the lobby with full inventory and progress clearing; the lobby
     * point may be null, in which case nobody is teleported.
     */
    private static void recoverOnlinePlayersToLobby(MinecraftServer server) {
        CubaoPersistentState.SavedPoint lobby = CubaoPersistentState.get(server).getLobby();
        for (class_3222 player : server.method_3760().method_14571())
            restoreLobbyPlayer(server, player, lobby);
    }
    /**
     * Maps a schematic status to a chat message; MISSING_SCHEMATIC reports the fixed
     * CuboBaseSchem.schem name rather than the mode's own schematic name used by startGame.
     */
    private static class_2561 schematicErrorMessage(CubaoSchematicService.Status status,
            ArenaSlot slot) {
        return switch (status) {
        case SUCCESS -> class_2561.method_43473();
        case MISSING_SCHEMATIC ->
                class_2561.method_43469("cubaoutils.start.no_schematic", "CuboBaseSchem.schem");
        case INVALID_FORMAT -> class_2561.method_43471("cubaoutils.start.invalid_schematic_format");
        case MISSING_SLOT_ANCHOR ->
                class_2561.method_43469("cubaoutils.start.no_slot_anchor", slot.displayName());
        case WORLD_MISSING ->
                class_2561.method_43469("cubaoutils.start.slot_world_missing", slot.displayName());
        case INVALID_PLACEHOLDERS -> class_2561.method_43469(
                "cubaoutils.start.invalid_schematic_slot", slot.displayName());
        case WORLDEDIT_ERROR -> class_2561.method_43469("cubaoutils.start.worldedit_error",
                slot.displayName());
        };
    }
    /**
     * Sets up each online participant of an active team that has a slot and a spawn; anyone
     * skipped gets no freeze point, so the barrier does not wait for them. The setup applies the
     * same effect that beginRunning removes, for 200 ticks at amplifier 255, gives the starting
     * kit, refills health and food, and stores the team spawn through method_26284 before
     * teleporting.
     */
    private static void preparePlayers(MinecraftServer server, CubaoPersistentState config,
            Session session) {
        for (Map.Entry<UUID, TotemColor> entry : session.participants.entrySet()) {
            if (!session.activeTeams.contains(entry.getValue()))
                continue;
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null)
                continue;
            ArenaSlot slot = session.activeSlots.get(entry.getValue());
            if (slot == null)
                continue;
            CubaoPersistentState.SavedPoint spawn = config.getTeleport(slot);
            if (spawn == null)
                continue;
            // The freeze point copies the spawn exactly; it is both the teleport target and the
            // spot isAtCountdownPoint measures against.
            FreezePoint point = new FreezePoint(spawn.worldKey(), spawn.x(), spawn.y(), spawn.z(),
                    spawn.yaw(), spawn.pitch());
            session.countdownPoints.put(player.method_5667(), point);
            player.method_7336(class_1934.field_9216);
            player.method_5684(true);
            player.method_6092(new class_1293(class_1294.field_5909, 200, 255, false, false, false));
            giveStartingKit(player);
            player.method_6033(player.method_6063());
            player.method_7344().method_7580(20);
            player.method_7344().method_7581(5.0F);
            player.method_18800(0.0D, 0.0D, 0.0D);
            player.method_26284(spawn.worldKey(), spawn.blockPos(), spawn.yaw(), true, false);
            teleport(server, player, point);
        }
    }
    /**
     * Starts the match: the arena bounds are captured first so that entities loading from now on
     * in those bounds are tagged as match entities. Participants of active teams have the
     * countdown setup lifted, and clearing countdownPoints ends the per-tick freeze.
     */
    private static void beginRunning(MinecraftServer server, Session session) {
        session.entityCaptureRegions = CubaoSchematicService.arenaResetBounds(server);
        session.phase = GamePhase.RUNNING;
        // Iterates a copy of the keys, which are the players that still hold freeze points from
        // the countdown.
        for (UUID uuid : new HashSet<>(session.countdownPoints.keySet())) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null)
                continue;
            TotemColor color = session.participants.get(uuid);
            if (color != null && session.activeTeams.contains(color)) {
                player.method_5684(false);
                player.method_6016(class_1294.field_5909);
                player.method_7336(class_1934.field_9215);
            }
        }
        session.countdownPoints.clear();
        titleParticipants(server, session,
                class_2561.method_43471("cubaoutils.countdown.go").method_27695(
                        class_124.field_1060, class_124.field_1067),
                class_2561.method_43471("cubaoutils.subtitle.protect_totem").method_27695(
                        class_124.field_1054, class_124.field_1067),
                0, 35, 10);
        playSoundParticipants(server, session, "minecraft:entity.ender_dragon.growl", 1.0F, 1.0F);
    }
    /**
     * Empties the inventory before adding the two kit stacks, so leftovers from earlier play never
     * add to the kit.
     */
    private static void giveStartingKit(class_3222 player) {
        player.method_31548().method_5448();
        player.method_31548().method_7394(new class_1799(class_1802.field_8377));
        player.method_31548().method_7394(new class_1799(class_1802.field_8176, STARTING_FOOD_COUNT));
    }
    /**
     * Tag for fixed map entities that match cleanup must never remove.
     */
    private static final String PERSISTENT_MAP_TAG = "cubao_persistent";
    /**
     * Tag put on entities captured during a running match; onEntityLoad and cleanTrackedEntities
     * remove tagged entities that do not belong to the current running match.
     */
    private static final String MATCH_ENTITY_TAG = "cubao_match_runtime";

    /**
     * Entidades fixas do mapa: marcadas com a tag persistente ou vindas do namespace easy_npc.
     */
    static boolean isPersistentMapEntity(class_1297 entity) {
        return entity.method_5752().contains(PERSISTENT_MAP_TAG)
                || class_7923.field_41177.method_10221(entity.method_5864()).method_12836()
                        .equals("easy_npc");
    }

    /**
     * Players and persistent map entities never count as pets; otherwise an entity is a pet if it
     * matches any of the three owner or taming checks.
     */
    private static boolean isTamedPet(class_1297 entity) {
        return !(entity instanceof class_1657) && !isPersistentMapEntity(entity) && (
                entity instanceof class_1321 tameable && tameable.method_6181()
                        || entity instanceof class_1496 horse && horse.method_6727()
                        || entity instanceof class_6025 ownable && ownable.method_6139() != null);
    }

    /**
     * Only empties the inventory; effects and other progress are cleared separately by
     * clearPlayerProgress.
     */
    private static void clearMatchInventory(class_3222 player) {
        player.method_31548().method_5448();
    }
    /**
     * Remove efeitos, entidades no ombro, experiência, fogo, dano de queda, falta de ar
     * e absorção do jogador.
     */
    private static void clearPlayerProgress(class_3222 player) {
        player.method_6012();
        PlayerShoulderAccessor shoulders = (PlayerShoulderAccessor) player;
        shoulders.cubao$setLeftShoulderEntity(new class_2487());
        shoulders.cubao$setRightShoulderEntity(new class_2487());
        // These fields and the calls below are set to zero or their reset values so nothing from
        // the match carries over to the lobby.
        player.field_7520 = 0;
        player.field_7495 = 0;
        player.field_7510 = 0.0F;
        player.method_20803(0);
        player.field_6017 = 0.0F;
        player.method_5855(player.method_5748());
        player.method_6073(0.0F);
    }

    /**
     * Called whenever an entity loads into a world. The checks run in a fixed order: players are
     * ignored, persistent entities lose the match tag before any removal branch can see them, then
     * pets, then tagged entities. Because the set of match entity ids lives in memory, a tagged
     * entity loading after a restart, or after its match ended, is removed.
     */
    public static void onEntityLoad(class_1297 entity, class_3218 level) {
        if (entity instanceof class_1657)
            return;
        if (isPersistentMapEntity(entity)) {
            // Entidades persistentes do mapa nunca mantêm a tag da partida.
            entity.method_5752().remove(MATCH_ENTITY_TAG);
            return;
        }
        MinecraftServer server = level.method_8503();
        Session session = session(server);
        boolean pet = isTamedPet(entity);

        // Pets domesticados são removidos durante o reset e, na lobby, enquanto a
        // limpeza de pets estiver armada.
        if (pet && (session.phase == GamePhase.RESETTING
                || session.phase == GamePhase.LOBBY
                        && CubaoPersistentState.get(server).isPetCleanupArmed())) {
            entity.method_31472();
            return;
        }

        if (entity.method_5752().contains(MATCH_ENTITY_TAG)) {
            // Entidades marcadas só sobrevivem se pertencem à partida em andamento.
            if (session.phase != GamePhase.RUNNING
                    || !session.matchEntityIds.contains(entity.method_5667()))
                entity.method_31472();
            return;
        }
        // Untagged entities are captured only while a match is running; outside RUNNING they load
        // unchanged.
        if (session.phase != GamePhase.RUNNING)
            return;
        // During a match, pets are tracked wherever they load, while other entities are tracked
        // only inside the arena capture regions.
        if (pet) {
            trackMatchEntity(session, entity, level);
            return;
        }
        for (CubaoSchematicService.WorldBounds region : session.entityCaptureRegions) {
            if (region.worldKey().equals(level.method_27983())
                    && region.bounds().contains(entity.method_24515())) {
                trackMatchEntity(session, entity, level);
                return;
            }
        }
    }

    /**
     * Records the world next to each id so cleanTrackedEntities can find the entity again without
     * scanning every world.
     */
    private static void trackMatchEntity(Session session, class_1297 entity, class_3218 level) {
        if (isPersistentMapEntity(entity)) return;
        entity.method_5780(MATCH_ENTITY_TAG);
        session.matchEntityIds.add(entity.method_5667());
        session.matchEntityWorlds.put(entity.method_5667(), level.method_27983());
    }

    /**
     * Removes every loaded tamed pet in every world; the pets are gathered into a list first so
     * the world's entity collection is not changed while it is being iterated.
     */
    private static void clearAllLoadedPets(MinecraftServer server) {
        int removed = 0;
        for (class_3218 level : server.method_3738()) {
            List<class_1297> pets = new ArrayList<>();
            for (class_1297 entity : level.method_27909())
                if (!isPersistentMapEntity(entity) && isTamedPet(entity))
                    pets.add(entity);
            for (class_1297 pet : pets) {
                if (isPersistentMapEntity(pet)) continue;
                pet.method_31472();
                removed++;
            }
        }
        if (removed > 0)
            CubaoUtils.LOGGER.info(
                    "Cubão: {} pets domesticados removidos pelo reset (antigos e novos).",
                    removed);
    }

    /**
     * Removes tracked entities that are currently loaded and still tagged, and strips the tag from
     * any that have become persistent. Entities that are unloaded keep their tag, and onEntityLoad
     * removes them later because the id set is emptied here.
     */
    private static void cleanTrackedEntities(MinecraftServer server, Session session) {
        for (UUID uuid : new HashSet<>(session.matchEntityIds)) {
            class_5321<class_1937> dim = session.matchEntityWorlds.get(uuid);
            class_3218 level = dim == null ? null : server.method_3847(dim);
            if (level == null)
                continue;
            class_1297 entity = level.method_14190(uuid);
            if (entity != null && isPersistentMapEntity(entity))
                entity.method_5752().remove(MATCH_ENTITY_TAG);
            else if (entity != null && entity.method_5752().contains(MATCH_ENTITY_TAG))
                entity.method_31472();
        }
        session.matchEntityIds.clear();
        session.matchEntityWorlds.clear();
        session.entityCaptureRegions = List.of();
    }
    /**
     * Does nothing in LOBBY or RESETTING; from any other phase it shows the cancel title to
     * participants and begins a reset that also clears team selections.
     */
    public static void stopGame(MinecraftServer server) {
        Session session = session(server);
        if (session.phase == GamePhase.LOBBY)
            return;
        if (session.phase == GamePhase.RESETTING)
            return;
        titleParticipants(server, session,
                class_2561.method_43471("cubaoutils.title.cancelled").method_27695(
                        class_124.field_1061, class_124.field_1067),
                class_2561.method_43471("cubaoutils.subtitle.returning_lobby")
                        .method_27692(class_124.field_1080),
                0, 30, 10);
        beginReset(server, session, true);
    }
    /**
     * Recuperação a partir de qualquer estado: reinicia um reset em andamento ou inicia
     * um novo, devolvendo os jogadores da lobby ao ponto salvo.
     */
    public static boolean emergencyReset(MinecraftServer server) {
        Session session = session(server);
        // During a reset this only restarts the reset stage machine, which is how a reset parked
        // in its failed stage gets another try.
        if (session.phase == GamePhase.RESETTING) {
            session.resetStage = 0;
            session.resetFailed = false;
            chatAll(server, class_2561.method_43471("cubaoutils.reset.retrying").method_27695(
                    class_124.field_1054, class_124.field_1067));
            return true;
        }
        // From the lobby, test players are restored and every online player is fully sent back to
        // the lobby before the reset starts.
        if (session.phase == GamePhase.LOBBY) {
            cancelLobbyTest(server, session);
            recoverOnlinePlayersToLobby(server);
        }
        // Team selections are cleared when recovering from a match but kept when recovering from
        // the lobby; the method always reports true.
        beginReset(server, session, session.phase != GamePhase.LOBBY);
        return true;
    }
    /**
     * Decide se o jogador pode quebrar o bloco conforme a fase da partida e as regras
     * de proteção dos totens.
     */
    public static boolean canBreakBlock(class_3222 player, class_2338 pos, class_2680 state) {
        MinecraftServer server = player.method_5682();
        if (server == null)
            return true;
        Session session = session(server);
        // A block counts as a totem part when it is a nucleus or a totem glass of any color.
        boolean isTotemPart = state.method_26204() instanceof NucleusBlock
                || state.method_26204() instanceof TotemGlassBlock;
        TotemColor participantColor = session.participants.get(player.method_5667());
        boolean participant = participantColor != null;

        // In the lobby only totem parts are protected, and permission level 2 bypasses that
        // protection.
        if (session.phase == GamePhase.LOBBY) {
            // Na lobby apenas operadores podem quebrar partes do totem.
            if (isTotemPart && !player.method_5687(2)) {
                player.method_7353(
                        class_2561.method_43471("cubaoutils.message.totem_protected"), true);
                return false;
            }
            return true;
        }

        // During preparation, countdown, finishing and reset, only non-participants with
        // permission level 2 may break anything; everyone else gets a message that depends on the
        // phase.
        if (session.phase == GamePhase.PREPARING || session.phase == GamePhase.COUNTDOWN
                || session.phase == GamePhase.FINISHING || session.phase == GamePhase.RESETTING) {
            // Nessas fases só operadores que não participam podem quebrar blocos.
            if (!participant && player.method_5687(2))
                return true;
            String key = switch (session.phase) {
            case PREPARING -> "cubaoutils.message.wait_preparing";
            case COUNTDOWN -> "cubaoutils.message.wait_countdown";
            case RESETTING -> "cubaoutils.message.reset_in_progress";
            default -> "cubaoutils.message.match_finishing";
            };
            player.method_7353(class_2561.method_43471(key), true);
            return false;
        }

        // Covers any phase not handled above, keeping totem parts protected for players below
        // permission level 2.
        if (session.phase != GamePhase.RUNNING)
            return !isTotemPart || player.method_5687(2);
        // From here on the phase is RUNNING; non-participants may break only with permission level
        // 2.
        if (participantColor == null) {
            // Operador mantém o controle mínimo para emergências.
            if (player.method_5687(2))
                return true;
            player.method_7353(
                    class_2561.method_43471("cubaoutils.message.not_participant"), true);
            return false;
        }

        // Attacking a nucleus needs two things: it belongs to another, still active team, and none
        // of its original glass positions still hold glass of that team's color.
        if (state.method_26204() instanceof NucleusBlock nucleus) {
            TotemColor target = nucleus.getTotemColor();
            if (!canBreakTotemPart(player, participantColor, target, session))
                return false;
            // O núcleo só pode ser quebrado depois que o vidro do totem acabar.
            if (coreStillProtected(server, session, player.method_51469(), pos, target)) {
                UUID uuid = player.method_5667();
                // The warning is throttled per player, but the break is refused every time.
                if (session.coreGlassWarningCooldowns.getOrDefault(uuid, 0) <= 0) {
                    player.method_7353(class_2561
                            .method_43471("cubaoutils.message.break_glass_first").method_27695(
                                    class_124.field_1061, class_124.field_1067),
                            true);
                    session.coreGlassWarningCooldowns.put(uuid, CORE_GLASS_WARNING_COOLDOWN_TICKS);
                }
                return false;
            }
            return true;
        }
        // Glass follows the same team rules as the nucleus, with no further condition; ordinary
        // blocks are always breakable here.
        if (state.method_26204() instanceof TotemGlassBlock glass)
            return canBreakTotemPart(player, participantColor, glass.getTotemColor(), session);
        return true;
    }
    /**
     * The inactive-team check comes first, so a player hitting their own team's totem after it was
     * eliminated sees the inactive message, not the own-totem one.
     */
    private static boolean canBreakTotemPart(class_3222 player, TotemColor playerColor,
            TotemColor blockColor, Session session) {
        if (!session.activeTeams.contains(blockColor)) {
            player.method_7353(class_2561.method_43471("cubaoutils.message.inactive_totem"),
                    true);
            return false;
        }
        if (playerColor == blockColor) {
            player.method_7353(class_2561.method_43471("cubaoutils.message.own_totem"), true);
            return false;
        }
        return true;
    }
    /**
     * Looks up the recorded core at this position, world and color. An unrecorded nucleus stays
     * protected, so nuclei not created by the match paste cannot be broken by participants. Any
     * single original glass position still holding this color's glass keeps the core protected;
     * with 8 positions and 7 broken, it still holds.
     */
    private static boolean coreStillProtected(MinecraftServer server, Session session,
            class_3218 level, class_2338 corePos, TotemColor color) {
        CorePoint core = session.runtimeCores.getOrDefault(color, List.of()).stream()
                .filter(point -> point.pos().equals(corePos)
                        && point.worldKey().equals(level.method_27983()))
                .findFirst().orElse(null);
        if (core == null)
            return true;
        Set<class_2338> original = session.runtimeCoreGlass.get(core);
        // Sem o conjunto de vidro original registrado, o núcleo permanece protegido.
        if (original == null || original.isEmpty())
            return true;
        for (class_2338 pos : original) {
            class_2680 state = level.method_8320(pos);
            if (state.method_26204() instanceof TotemGlassBlock glass
                    && glass.getTotemColor() == color)
                return true;
        }
        return false;
    }

    /**
     * True only for a nucleus of exactly this color; a nucleus of another color at the same spot
     * does not count.
     */
    private static boolean isNucleusOf(class_2680 state, TotemColor color) {
        return state.method_26204() instanceof NucleusBlock nucleus
                && nucleus.getTotemColor() == color;
    }

    /**
     * Only raises a flag; the next RUNNING tick rescans the cores and evaluates the winner. Breaks
     * of nuclei that are not recorded cores for the team are ignored.
     */
    public static void onNucleusBroken(MinecraftServer server, TotemColor color, class_2338 pos) {
        Session session = session(server);
        if (session.phase != GamePhase.RUNNING || !session.activeTeams.contains(color))
            return;
        if (session.runtimeCores.getOrDefault(color, List.of()).stream()
                .noneMatch(core -> core.pos().equals(pos)))
            return;
        session.winnerEvaluationPending = true;
    }
    /**
     * In the lobby this is purely visual: it targets the team's scoreboard players, or everyone
     * online if the team is empty, turns them into spectators and schedules finishLobbyTest after
     * 160 ticks. During a match it eliminates the team for real and settles the result without
     * requiring RUNNING.
     */
    public static TeamResult testEliminateTeam(MinecraftServer server, TotemColor color) {
        Session session = session(server);
        if (session.phase == GamePhase.LOBBY || session.phase == GamePhase.RESETTING) {
            if (session.phase == GamePhase.RESETTING)
                return TeamResult.fail(class_2561.method_43471("cubaoutils.test.resetting"));
            LinkedHashSet<UUID> viewers = onlinePlayerIds(server);
            if (viewers.isEmpty())
                return TeamResult
                        .fail(class_2561.method_43471("cubaoutils.test.no_online_players"));
            cancelLobbyTest(server, session);
            LinkedHashSet<UUID> targets = new LinkedHashSet<>();
            for (class_3222 player : server.method_3760().method_14571())
                if (scoreboardColor(server, player) == color)
                    targets.add(player.method_5667());
            // With nobody on the team, the whole online list acts as the eliminated group so the
            // effect can still be seen.
            if (targets.isEmpty())
                targets.addAll(viewers);
            titlePlayers(server, viewers,
                    class_2561.method_43471("cubaoutils.title.totem_destroyed").method_27695(
                            class_124.field_1061, class_124.field_1067),
                    class_2561.method_43469("cubaoutils.subtitle.team_eliminated",
                            color.displayName()).method_27695(class_124.field_1065,
                                    class_124.field_1067),
                    5, 50, 15);
            setPlayersSpectator(server, targets);
            for (UUID uuid : targets) {
                class_3222 player = server.method_3760().method_14602(uuid);
                if (player != null)
                    player.method_7353(
                            class_2561.method_43471("cubaoutils.message.eliminated"), true);
            }
            // Recorded so finishLobbyTest, or the next test, can restore exactly these players.
            session.testParticipants.addAll(targets);
            session.testFinishTicks = FINISH_TOTAL_TICKS;
            return TeamResult.ok(class_2561.method_43469("cubaoutils.test.eliminated",
                    color.displayName()));
        }
        if (!session.activeTeams.contains(color))
            return TeamResult.fail(class_2561.method_43469("cubaoutils.test.team_not_active",
                    color.displayName()));
        eliminateTeam(server, session, color);
        if (session.activeTeams.size() <= 1)
            evaluateWinnerForTest(server, session);
        return TeamResult.ok(
                class_2561.method_43469("cubaoutils.test.eliminated", color.displayName()));
    }
    /**
     * In the lobby this shows the victory screen to everyone online and restores them after 160
     * ticks; during a match it jumps straight to the real FINISHING phase with this team as
     * winner.
     */
    public static TeamResult testVictory(MinecraftServer server, TotemColor color) {
        Session session = session(server);
        if (session.phase == GamePhase.LOBBY || session.phase == GamePhase.RESETTING) {
            if (session.phase == GamePhase.RESETTING)
                return TeamResult.fail(class_2561.method_43471("cubaoutils.test.resetting"));
            LinkedHashSet<UUID> players = onlinePlayerIds(server);
            if (players.isEmpty())
                return TeamResult
                        .fail(class_2561.method_43471("cubaoutils.test.no_online_players"));
            cancelLobbyTest(server, session);
            session.testParticipants.addAll(players);
            setPlayersSpectator(server, players);
            titlePlayers(server, players,
                    class_2561.method_43471("cubaoutils.title.victory").method_27695(
                            class_124.field_1065, class_124.field_1067),
                    class_2561.method_43469("cubaoutils.subtitle.team_won", color.displayName())
                            .method_27695(class_124.field_1054, class_124.field_1067),
                    RESULT_TITLE_FADE_IN_TICKS, RESULT_TITLE_STAY_TICKS, RESULT_TITLE_FADE_OUT_TICKS);
            playSoundPlayers(server, players, "minecraft:block.beacon.activate", 1.0F, 1.0F);
            session.testFinishTicks = FINISH_TOTAL_TICKS;
            return TeamResult.ok(
                    class_2561.method_43469("cubaoutils.test.victory", color.displayName()));
        }
        if (!session.activeTeams.contains(color))
            return TeamResult.fail(class_2561.method_43469("cubaoutils.test.team_not_active",
                    color.displayName()));
        beginVictoryResult(server, session, color);
        return TeamResult
                .ok(class_2561.method_43469("cubaoutils.test.victory", color.displayName()));
    }
    /**
     * In the lobby this shows only the draw screen; during a match every active team is first
     * marked eliminated so the draw matches the recorded state.
     */
    public static TeamResult testDraw(MinecraftServer server) {
        Session session = session(server);
        if (session.phase == GamePhase.LOBBY || session.phase == GamePhase.RESETTING) {
            if (session.phase == GamePhase.RESETTING)
                return TeamResult.fail(class_2561.method_43471("cubaoutils.test.resetting"));
            LinkedHashSet<UUID> players = onlinePlayerIds(server);
            if (players.isEmpty())
                return TeamResult
                        .fail(class_2561.method_43471("cubaoutils.test.no_online_players"));
            cancelLobbyTest(server, session);
            session.testParticipants.addAll(players);
            setPlayersSpectator(server, players);
            titlePlayers(server, players,
                    class_2561.method_43471("cubaoutils.title.draw").method_27695(
                            class_124.field_1061, class_124.field_1067),
                    class_2561.method_43471("cubaoutils.subtitle.no_totems").method_27695(
                            class_124.field_1065, class_124.field_1067),
                    RESULT_TITLE_FADE_IN_TICKS, RESULT_TITLE_STAY_TICKS, RESULT_TITLE_FADE_OUT_TICKS);
            playSoundPlayers(server, players, "minecraft:block.beacon.deactivate", 1.0F, 0.9F);
            session.testFinishTicks = FINISH_TOTAL_TICKS;
            return TeamResult.ok(class_2561.method_43471("cubaoutils.test.draw"));
        }
        session.eliminatedTeams.addAll(session.activeTeams);
        session.activeTeams.clear();
        beginDrawResult(server, session);
        return TeamResult.ok(class_2561.method_43471("cubaoutils.test.draw"));
    }
    /**
     * Main per-tick driver. Scoreboard team settings and both warning cooldowns are refreshed in
     * every phase, then exactly one phase branch runs.
     */
    public static void tick(MinecraftServer server) {
        Session session = session(server);
        ensureScoreboardTeams(server);
        // Os cooldowns de aviso correm em todas as fases.
        tickTotemBuildWarningCooldowns(session);
        tickCoreGlassWarningCooldowns(session);
        if (session.phase == GamePhase.LOBBY) {
            if (session.uiLockTicks > 0)
                session.uiLockTicks--;
            // Decrements only while positive and finishes the lobby test on the tick the counter
            // reaches 0; a counter at -1 stays idle.
            if (session.testFinishTicks > 0 && --session.testFinishTicks <= 0)
                finishLobbyTest(server, session);
            // Every 20 lobby ticks the selection order is reconciled, catching scoreboard team
            // changes made outside selectTeam.
            if (++session.lobbyReconcileTicks >= 20) {
                session.lobbyReconcileTicks = 0;
                compactSelectionOrder(server, session);
            }
            tickLobbyHologramAutoRebuild(server, session);
            return;
        }
        if (session.phase == GamePhase.PREPARING) {
            tickPreparation(server, session);
            return;
        }
        if (session.phase == GamePhase.RESETTING) {
            tickReset(server, session);
            return;
        }
        if (session.phase == GamePhase.COUNTDOWN) {
            // Velocity is zeroed on every countdown tick, before the counter moves, so frozen
            // players cannot drift during the titles.
            freezeCountdownPlayers(server, session);
            session.countdownTicks--;
            // Starting from 80 with steps of 20, the counter hits 60, 40 and 20 on the 20th, 40th
            // and 60th ticks and 0 on the 80th, which starts the match.
            if (session.countdownTicks == 3 * COUNTDOWN_STEP_TICKS) {
                titleParticipants(server, session,
                        class_2561.method_43471("cubaoutils.countdown.3").method_27695(
                                class_124.field_1061, class_124.field_1067),
                        class_2561.method_43473(), 0, 24, 0);
                playSoundParticipants(server, session, "minecraft:block.note_block.pling", 1.0F, 1.0F);
            } else if (session.countdownTicks == 2 * COUNTDOWN_STEP_TICKS) {
                titleParticipants(server, session,
                        class_2561.method_43471("cubaoutils.countdown.2").method_27695(
                                class_124.field_1065, class_124.field_1067),
                        class_2561.method_43473(), 0, 24, 0);
                playSoundParticipants(server, session, "minecraft:block.note_block.pling", 1.0F, 1.1F);
            } else if (session.countdownTicks == COUNTDOWN_STEP_TICKS) {
                titleParticipants(server, session,
                        class_2561.method_43471("cubaoutils.countdown.1").method_27695(
                                class_124.field_1054, class_124.field_1067),
                        class_2561.method_43473(), 0, 24, 0);
                playSoundParticipants(server, session, "minecraft:block.note_block.pling", 1.0F, 1.25F);
            } else if (session.countdownTicks <= 0)
                beginRunning(server, session);
            return;
        }
        // When the result screen's 160 ticks run out, the reset begins and clears team selections
        // once it completes.
        if (session.phase == GamePhase.FINISHING) {
            session.finishTicks--;
            if (session.finishTicks <= 0)
                beginReset(server, session, true);
            return;
        }
        if (session.phase != GamePhase.RUNNING)
            return;
        normalizeMatchInvisibility(server, session);
        // The pending flag is consumed right away, so a nucleus break forces exactly one immediate
        // scan and evaluation.
        boolean shouldEvaluate = session.winnerEvaluationPending;
        session.winnerEvaluationPending = false;
        // Post-decrement: after a scan the cooldown is 5, and the next five ticks compare 5, 4, 3,
        // 2, 1 before 0 triggers the scan on the sixth.
        boolean shouldScan = shouldEvaluate || session.scanCooldown-- <= 0;
        if (shouldScan) {
            session.scanCooldown = CORE_SCAN_INTERVAL;
            List<TotemColor> missing = new ArrayList<>();
            // Teams whose core list is missing or has the wrong size are never eliminated by the
            // scan.
            for (TotemColor color : EnumSet.copyOf(session.activeTeams)) {
                List<CorePoint> cores = session.runtimeCores.get(color);
                if (cores == null || cores.size() != session.mode.coresPerTeam())
                    continue;
                boolean allDestroyed = true;
                for (CorePoint core : cores) {
                    class_3218 level = server.method_3847(core.worldKey());
                    // A core in a world that is not loaded counts as standing, so that team
                    // survives the scan.
                    if (level == null) {
                        allDestroyed = false;
                        break;
                    }
                    // Any nucleus of the team's color at a recorded position keeps the team alive,
                    // even one placed again after the original was broken.
                    if (isNucleusOf(level.method_8320(core.pos()), color)) {
                        allDestroyed = false;
                        break;
                    }
                }
                // A equipe só é eliminada quando todos os seus núcleos foram destruídos.
                if (allDestroyed)
                    missing.add(color);
            }
            // Eliminations run after the scan loop so every team is judged against the same world
            // state; two teams losing on the same tick leads to a draw.
            for (TotemColor color : missing) {
                eliminateTeam(server, session, color);
                shouldEvaluate = true;
            }
        }
        if (shouldEvaluate)
            evaluateWinner(server, session);
    }
    /**
     * For active participants holding the effect the code treats as invisibility, the glow effect
     * and flag are removed. Where method_5581 is true, the effect is added again with particles
     * off.
     */
    private static void normalizeMatchInvisibility(MinecraftServer server, Session session) {
        for (Map.Entry<UUID, TotemColor> entry : session.participants.entrySet()) {
            if (!session.activeTeams.contains(entry.getValue()))
                continue;
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null)
                continue;
            class_1293 invisibility = player.method_6112(class_1294.field_5905);
            if (invisibility == null)
                continue;

            // Um jogador invisível não pode continuar brilhando.
            if (player.method_6059(class_1294.field_5912))
                player.method_6016(class_1294.field_5912);
            if (player.method_5851())
                player.method_5834(false);

            if (invisibility.method_5581()) {
                int duration = invisibility.method_5584();
                int amplifier = invisibility.method_5578();
                boolean ambient = invisibility.method_5591();
                boolean showIcon = invisibility.method_5592();
                // Reaplica a invisibilidade sem partículas, mantendo duração, nível e ícone.
                player.method_6016(class_1294.field_5905);
                player.method_6092(new class_1293(class_1294.field_5905, duration,
                        amplifier, ambient, false, showIcon));
            }
        }
    }
    /**
     * Only players holding freeze points are affected; offline entries are skipped and keep their
     * points.
     */
    private static void freezeCountdownPlayers(MinecraftServer server, Session session) {
        for (Map.Entry<UUID, FreezePoint> entry : session.countdownPoints.entrySet()) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null)
                continue;
            player.method_18800(0.0D, 0.0D, 0.0D);
        }
    }
    /**
     * Repeated calls are harmless: a team that is not active is ignored, so titles and game-mode
     * changes happen at most once per team.
     */
    private static void eliminateTeam(MinecraftServer server, Session session, TotemColor color) {
        if (!session.activeTeams.remove(color))
            return;
        session.eliminatedTeams.add(color);
        // Everyone who saw the match, participants and spectators, gets the elimination title;
        // only members of the eliminated team are switched to spectator state.
        titlePlayers(server, matchViewers(session),
                class_2561.method_43471("cubaoutils.title.totem_destroyed").method_27695(
                        class_124.field_1061, class_124.field_1067),
                class_2561.method_43469("cubaoutils.subtitle.team_eliminated", color.displayName())
                        .method_27695(class_124.field_1065, class_124.field_1067),
                5, 50, 15);
        for (Map.Entry<UUID, TotemColor> entry : session.participants.entrySet()) {
            if (entry.getValue() != color)
                continue;
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null)
                continue;
            player.method_5684(false);
            player.method_7336(class_1934.field_9219);
            player.method_7353(class_2561.method_43471("cubaoutils.message.eliminated"),
                    true);
        }
    }
    /**
     * Settles the result only in RUNNING: one team left wins, none left is a draw, and two or more
     * do nothing.
     */
    private static void evaluateWinner(MinecraftServer server, Session session) {
        if (session.phase != GamePhase.RUNNING)
            return;
        if (session.activeTeams.size() == 1)
            beginVictoryResult(server, session, session.activeTeams.iterator().next());
        else if (session.activeTeams.isEmpty())
            beginDrawResult(server, session);
    }
    /**
     * Same result logic without the phase check, so testEliminateTeam can settle a result from
     * countdown or preparation.
     */
    private static void evaluateWinnerForTest(MinecraftServer server, Session session) {
        if (session.activeTeams.size() == 1)
            beginVictoryResult(server, session, session.activeTeams.iterator().next());
        else if (session.activeTeams.isEmpty())
            beginDrawResult(server, session);
    }
    /**
     * activeTeams is reduced to the winner, then FINISHING runs for 160 ticks before tick starts a
     * reset; countdown and preparation are marked idle so their branches stay dormant.
     */
    private static void beginVictoryResult(MinecraftServer server, Session session,
            TotemColor winner) {
        session.activeTeams.clear();
        session.activeTeams.add(winner);
        session.phase = GamePhase.FINISHING;
        session.finishTicks = FINISH_TOTAL_TICKS;
        session.countdownTicks = -1;
        session.preparationStage = -1;
        session.preparationWaitTicks = 0;
        setPlayersSpectator(server, matchViewers(session));
        titlePlayers(server, matchViewers(session),
                class_2561.method_43471("cubaoutils.title.victory").method_27695(
                        class_124.field_1065, class_124.field_1067),
                class_2561.method_43469("cubaoutils.subtitle.team_won", winner.displayName())
                        .method_27695(class_124.field_1054, class_124.field_1067),
                RESULT_TITLE_FADE_IN_TICKS, RESULT_TITLE_STAY_TICKS, RESULT_TITLE_FADE_OUT_TICKS);
        playSoundPlayers(server, matchViewers(session),
                "minecraft:block.beacon.activate", 1.0F, 1.0F);
    }
    /**
     * Same shape as a victory, but activeTeams ends up empty and the draw title and lower-pitched
     * sound are used.
     */
    private static void beginDrawResult(MinecraftServer server, Session session) {
        session.activeTeams.clear();
        session.phase = GamePhase.FINISHING;
        session.finishTicks = FINISH_TOTAL_TICKS;
        session.countdownTicks = -1;
        session.preparationStage = -1;
        session.preparationWaitTicks = 0;
        setPlayersSpectator(server, matchViewers(session));
        titlePlayers(server, matchViewers(session),
                class_2561.method_43471("cubaoutils.title.draw").method_27695(
                        class_124.field_1061, class_124.field_1067),
                class_2561.method_43471("cubaoutils.subtitle.no_totems").method_27695(
                        class_124.field_1065, class_124.field_1067),
                RESULT_TITLE_FADE_IN_TICKS, RESULT_TITLE_STAY_TICKS, RESULT_TITLE_FADE_OUT_TICKS);
        playSoundPlayers(server, matchViewers(session),
                "minecraft:block.beacon.deactivate", 1.0F, 0.9F);
    }

    /**
     * Durante a partida, ninguém coloca blocos dentro da zona protegida de qualquer totem.
     */
    public static boolean canPlaceNearTotem(class_3222 player, class_2338 pos) {
        // Restriction applies only in RUNNING and to every team's zone, the player's own team
        // included; a zone in another world is ignored.
        MinecraftServer server = player.method_5682();
        if (server == null)
            return true;
        Session session = session(server);
        if (session.phase != GamePhase.RUNNING)
            return true;
        for (List<TotemZone> teamZones : session.runtimeTotemZones.values())
            for (TotemZone zone : teamZones) {
                if (!player.method_51469().method_27983().equals(zone.worldKey())
                        || !zone.bounds().contains(pos))
                    continue;
                UUID uuid = player.method_5667();
                if (session.totemBuildWarningCooldowns.getOrDefault(uuid, 0) <= 0) {
                    player.method_7353(class_2561
                            .method_43471("cubaoutils.message.totem_build_protected").method_27695(
                                    class_124.field_1061, class_124.field_1067),
                            true);
                    session.totemBuildWarningCooldowns.put(uuid, TOTEM_BUILD_WARNING_COOLDOWN_TICKS);
                }
                return false;
            }
        return true;
    }

    /**
     * Decrementa os cooldowns de aviso de construção e remove as entradas expiradas.
     */
    private static void tickTotemBuildWarningCooldowns(Session session) {
        if (session.totemBuildWarningCooldowns.isEmpty())
            return;
        // Each entry loses one per server tick and is removed on reaching 0, so a cooldown of 30
        // suppresses repeated warnings for the next 30 ticks.
        session.totemBuildWarningCooldowns.replaceAll((uuid, ticks) -> ticks - 1);
        session.totemBuildWarningCooldowns.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }

    /**
     * Mesma poda por UUID usada pela proteção de construção: mantém apenas um
     * registro por jogador e remove imediatamente qualquer entrada expirada.
     */
    private static void tickCoreGlassWarningCooldowns(Session session) {
        if (session.coreGlassWarningCooldowns.isEmpty())
            return;
        session.coreGlassWarningCooldowns.replaceAll((uuid, ticks) -> ticks - 1);
        session.coreGlassWarningCooldowns.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }
    /**
     * Puts every recorded participant into spectator state, eliminated teams included.
     */
    private static void setAllParticipantsSpectator(MinecraftServer server, Session session) {
        setPlayersSpectator(server, session.participants.keySet());
    }
    /**
     * Participants come first, followed by spectators not already present; the linked set keeps
     * that order and drops duplicates.
     */
    private static LinkedHashSet<UUID> matchViewers(Session session) {
        LinkedHashSet<UUID> viewers = new LinkedHashSet<>(session.participants.keySet());
        viewers.addAll(session.spectators);
        return viewers;
    }
    /**
     * Sends a non-participant to the lobby without wiping their inventory, then switches them to
     * spectator state with zero velocity and a message.
     */
    private static void prepareMatchSpectator(MinecraftServer server, class_3222 player) {
        CubaoPersistentState.SavedPoint lobby = CubaoPersistentState.get(server).getLobby();
        restoreLobbyPlayer(server, player, lobby, false);
        player.method_7336(class_1934.field_9219);
        player.method_5684(false);
        player.method_18800(0.0D, 0.0D, 0.0D);
        player.method_7353(class_2561.method_43471("cubaoutils.message.spectating_match").method_27695(
                class_124.field_1075, class_124.field_1067), true);
    }
    /**
     * Applies the spectator state to each online player in the set; offline ids are skipped with
     * no record kept.
     */
    private static void setPlayersSpectator(MinecraftServer server, Set<UUID> players) {
        for (UUID uuid : players) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null)
                continue;
            player.method_5684(false);
            player.method_6016(class_1294.field_5909);
            player.method_7336(class_1934.field_9219);
            player.method_18800(0.0D, 0.0D, 0.0D);
        }
    }
    private static LinkedHashSet<UUID> onlinePlayerIds(MinecraftServer server) {
        LinkedHashSet<UUID> players = new LinkedHashSet<>();
        for (class_3222 player : server.method_3760().method_14571())
            players.add(player.method_5667());
        return players;
    }
    /**
     * Does nothing unless a lobby test is pending, so callers may run it before every test.
     */
    private static void cancelLobbyTest(MinecraftServer server, Session session) {
        if (session.testParticipants.isEmpty() && session.testFinishTicks <= 0)
            return;
        finishLobbyTest(server, session);
    }
    /**
     * Restores test players to the lobby without clearing inventories and marks the test timer
     * idle with -1.
     */
    private static void finishLobbyTest(MinecraftServer server, Session session) {
        CubaoPersistentState.SavedPoint lobby = CubaoPersistentState.get(server).getLobby();
        for (UUID uuid : new LinkedHashSet<>(session.testParticipants)) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null)
                restoreLobbyPlayer(server, player, lobby, false);
        }
        session.testParticipants.clear();
        session.testFinishTicks = -1;
    }
    /**
     * No-op if already resetting. Everyone in the match is scheduled for cleanup; online players
     * are restored now and their pending cleanup consumed, while offline ones keep it and
     * onPlayerJoin applies it later. World work waits for tickReset on later ticks.
     */
    private static void beginReset(MinecraftServer server, Session session,
            boolean clearSelectionsWhenDone) {
        if (session.phase == GamePhase.RESETTING)
            return;
        CubaoPersistentState persisted = CubaoPersistentState.get(server);
        CubaoPersistentState.SavedPoint lobby = persisted.getLobby();
        // Agenda a limpeza para todos os envolvidos; quem está online é restaurado agora
        // e consome a pendência, os demais são limpos ao voltar.
        for (UUID uuid : session.participants.keySet())
            persisted.schedulePlayerCleanup(uuid);
        for (UUID uuid : session.spectators)
            persisted.schedulePlayerCleanup(uuid);
        // Iterates copies of the sets; spectators who are also participants were handled in the
        // first loop and are skipped in the second.
        for (UUID uuid : new HashSet<>(session.participants.keySet())) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null) continue;
            restoreLobbyPlayer(server, player, lobby);
            persisted.consumePlayerCleanup(uuid);
        }
        for (UUID uuid : new HashSet<>(session.spectators)) {
            if (session.participants.containsKey(uuid)) continue;
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null) continue;
            restoreLobbyPlayer(server, player, lobby);
            persisted.consumePlayerCleanup(uuid);
        }
        // Setting RESETTING after restoring players lets onEntityLoad and the break rules switch
        // to reset behavior at once.
        session.phase = GamePhase.RESETTING;
        session.resetStage = 0;
        session.resetFailed = false;
        session.clearSelectionsWhenResetCompletes = clearSelectionsWhenDone;
        session.countdownTicks = -1;
        session.finishTicks = -1;
        session.preparationStage = -1;
        session.preparationWaitTicks = 0;
        session.arrivalMinWaitTicks = 0;
        session.arrivalTimeoutTicks = 0;
        session.arrivalRecheckTicks = 0;
        // All client UIs close and the action bar is overwritten with method_43473 before the
        // reset is announced.
        for (class_3222 player : server.method_3760().method_14571())
            CubaoNetwork.sendCloseUi(player);
        actionbarAll(server, class_2561.method_43473());
        chatAll(server, class_2561.method_43471("cubaoutils.reset.started").method_27695(
                class_124.field_1054, class_124.field_1067));
    }
    /**
     * Stage 0 only waits one tick so the reset notice reaches clients. Stage 1 does all the work
     * in one tick. A failed clear leaves the reset parked at stage 2, keeping the lobby blocked
     * until emergencyReset resets the stage to 0.
     */
    private static void tickReset(MinecraftServer server, Session session) {
        if (session.resetStage == 0) {
            session.resetStage = 1;
            return;
        }
        if (session.resetStage == 1) {
            // Arming the persisted flag makes pets that load later in the lobby get removed too,
            // beyond the ones removed right here.
            CubaoPersistentState.get(server).armPetCleanup();
            clearAllLoadedPets(server);
            cleanTrackedEntities(server, session);
            boolean cleared = clearArenaWorld(server);
            if (!cleared) {
                // Sem arena limpa a lobby não é liberada; o reset fica parado até nova tentativa.
                session.resetFailed = true;
                session.resetStage = 2;
                chatAll(server, class_2561.method_43471("cubaoutils.reset.failed").method_27695(
                        class_124.field_1061, class_124.field_1067));
                return;
            }
            session.arenaKnownClean = true;
            if (session.clearSelectionsWhenResetCompletes) {
                // Clears the teams of online participants, then every online player's team and the
                // saved order, so the next lobby starts with no selections.
                clearScoreboardAssignments(server, new HashSet<>(session.participants.keySet()));
                clearSelections(server, session);
            }
            // resetToLobby wipes runtime state including uiLockTicks, so the lock must be set
            // afterwards; arenaKnownClean survives and lets the next start skip clearing.
            session.resetToLobby();
            session.uiLockTicks = POST_RESET_UI_LOCK_TICKS;
            chatAll(server, class_2561.method_43471("cubaoutils.reset.ready").method_27695(
                    class_124.field_1060, class_124.field_1067));
            playSoundAll(server, "minecraft:block.beacon.activate", 1.0F, 1.2F);
            return;
        }
    }
    /**
     * Default restore path: full reset with inventory and progress clearing.
     */
    private static void restoreLobbyPlayer(MinecraftServer server, class_3222 player,
            CubaoPersistentState.SavedPoint lobby) {
        restoreLobbyPlayer(server, player, lobby, true);
    }
    /**
     * Devolve o jogador à lobby; com clearInventory também limpa o inventário e o progresso.
     */
    private static void restoreLobbyPlayer(MinecraftServer server, class_3222 player,
            CubaoPersistentState.SavedPoint lobby, boolean clearInventory) {
        // Order matters: the protective flag and effect are lifted, progress is optionally
        // cleared, game mode, health and food are set, and velocity is zeroed before the teleport.
        player.method_5684(false);
        player.method_6016(class_1294.field_5909);
        if (clearInventory) {
            clearMatchInventory(player);
            clearPlayerProgress(player);
        }
        player.method_7336(class_1934.field_9215);
        player.method_6033(player.method_6063());
        player.method_7344().method_7580(20);
        player.method_7344().method_7581(5.0F);
        player.method_18800(0.0D, 0.0D, 0.0D);
        // Without a lobby point the player is fixed up in place and not moved.
        if (lobby != null) {
            player.method_26284(lobby.worldKey(), lobby.blockPos(), lobby.yaw(), true, false);
            teleport(server, player, new FreezePoint(lobby.worldKey(), lobby.x(), lobby.y(),
                    lobby.z(), lobby.yaw(), lobby.pitch()));
        }
    }

    /** Agenda uma única reconstrução automática dos hologramas da lobby. */
    private static void scheduleLobbyHologramAutoRebuild(Session session) {
        // Schedules at most once per session: an already pending delay is not restarted by later
        // joins, and nothing is scheduled after a rebuild is done.
        if (session.hologramAutoRebuildDone) return;
        if (session.hologramAutoRebuildTicks < 0)
            session.hologramAutoRebuildTicks = HOLOGRAM_AUTO_REBUILD_DELAY_TICKS;
    }
    /** Executa a reconstrução agendada assim que a lobby e seu mundo estiverem disponíveis. */
    private static void tickLobbyHologramAutoRebuild(MinecraftServer server, Session session) {
        if (session.hologramAutoRebuildDone || session.hologramAutoRebuildTicks < 0)
            return;
        // Post-decrement: a delay of 60 returns on 60 ticks and rebuilds on the 61st; this runs
        // only from the LOBBY branch of tick.
        if (session.hologramAutoRebuildTicks-- > 0)
            return;
        CubaoPersistentState.SavedPoint lobby = CubaoPersistentState.get(server).getLobby();
        // A missing lobby point or unloaded world delays the rebuild by another 60 ticks instead
        // of dropping it.
        if (lobby == null) {
            session.hologramAutoRebuildTicks = HOLOGRAM_AUTO_REBUILD_DELAY_TICKS;
            return;
        }
        class_3218 world = server.method_3847(lobby.worldKey());
        if (world == null) {
            session.hologramAutoRebuildTicks = HOLOGRAM_AUTO_REBUILD_DELAY_TICKS;
            return;
        }
        var summary = CubaoHologramManager.rebuildNearby(
                world, new class_243(lobby.x(), lobby.y(), lobby.z()));
        // Marked done even when no anchors were found, so the rebuild runs once per session.
        session.hologramAutoRebuildDone = true;
        session.hologramAutoRebuildTicks = -1;
        if (summary.anchors() > 0)
            CubaoUtils.LOGGER.info(
                    "Hologramas do Lobby autocorrigidos no load: {} âncoras / {} displays.",
                    summary.anchors(), summary.displays());
    }

    /**
     * Join handling branches on the phase after applying any pending cleanup from an earlier
     * match. Late participants are slotted back in according to the phase, and unknown players
     * become spectators during a match.
     */
    public static void onPlayerJoin(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null)
            return;
        Session session = session(server);
        ensureScoreboardTeams(server);
        // Consuming the pending flag here means the wipe runs once, in whatever phase the player
        // returns.
        boolean pendingCleanup = CubaoPersistentState.get(server).consumePlayerCleanup(player.method_5667());
        if (pendingCleanup) {
            // Limpeza pendente de uma partida anterior, aplicada em qualquer fase.
            clearMatchInventory(player);
            clearPlayerProgress(player);
        }
        if (session.phase == GamePhase.LOBBY) {
            boolean hadCubaoTeam = isInCubaoScoreboardTeam(server, player);
            // Restos de estado de participante exigem limpeza completa ao voltar à lobby.
            boolean staleParticipantState = pendingCleanup || hadCubaoTeam
                    || player.field_13974.method_14257() == class_1934.field_9216
                    || player.method_6059(class_1294.field_5909);
            // Ao entrar na lobby o jogador nunca mantém um time do Cubão.
            if (hadCubaoTeam)
                clearCubaoScoreboardTeam(server, player);
            restoreLobbyPlayer(server, player, CubaoPersistentState.get(server).getLobby(),
                    staleParticipantState);
            // Removing this player's team can empty a team, so the order is compacted, and the
            // hologram rebuild is scheduled on the first lobby join.
            compactSelectionOrder(server, session);
            scheduleLobbyHologramAutoRebuild(session);
            return;
        }
        if (session.phase == GamePhase.RESETTING) {
            restoreLobbyPlayer(server, player, CubaoPersistentState.get(server).getLobby());
            player.method_7353(class_2561.method_43471("cubaoutils.reset.in_progress")
                    .method_27695(class_124.field_1054, class_124.field_1067), false);
            return;
        }
        if (session.phase == GamePhase.PREPARING) {
            TotemColor preparingTeam = session.participants.get(player.method_5667());
            ArenaSlot preparingSlot = preparingTeam == null ? null
                    : session.activeSlots.get(preparingTeam);
            CubaoPersistentState.SavedPoint preparingSpawn = preparingSlot == null ? null
                    : CubaoPersistentState.get(server).getTeleport(preparingSlot);
            // Only once the barrier is running does a returning participant get equipped and added
            // to countdownPoints; earlier stages restore them to the lobby instead, and
            // completePreparation sets them up with everyone else if they are still online.
            if (session.preparationStage == 4 && preparingTeam != null
                    && session.activeTeams.contains(preparingTeam) && preparingSpawn != null) {
                FreezePoint point = new FreezePoint(preparingSpawn.worldKey(), preparingSpawn.x(),
                        preparingSpawn.y(), preparingSpawn.z(), preparingSpawn.yaw(),
                        preparingSpawn.pitch());
                player.method_7336(class_1934.field_9216);
                player.method_5684(true);
                player.method_6092(new class_1293(class_1294.field_5909, 200, 255, false, false, false));
                giveStartingKit(player);
                player.method_6033(player.method_6063());
                player.method_7344().method_7580(20);
                player.method_7344().method_7581(5.0F);
                player.method_26284(preparingSpawn.worldKey(), preparingSpawn.blockPos(),
                        preparingSpawn.yaw(), true, false);
                session.countdownPoints.put(player.method_5667(), point);
                teleport(server, player, point);
            } else if (preparingTeam == null) {
                session.spectators.add(player.method_5667());
                prepareMatchSpectator(server, player);
                return;
            } else
                restoreLobbyPlayer(server, player, CubaoPersistentState.get(server).getLobby());
            player.method_7353(class_2561.method_43471("cubaoutils.prepare.starting")
                    .method_27695(class_124.field_1065, class_124.field_1067), true);
            return;
        }
        // Countdown, running and finishing: unknown players become spectators, members of
        // eliminated teams or anyone joining during finishing become spectators without a
        // teleport, and active team members go back to their spawn.
        TotemColor team = session.participants.get(player.method_5667());
        if (team == null) {
            session.spectators.add(player.method_5667());
            prepareMatchSpectator(server, player);
            return;
        }
        if (session.eliminatedTeams.contains(team) || session.phase == GamePhase.FINISHING) {
            player.method_5684(false);
            player.method_7336(class_1934.field_9219);
            return;
        }
        ArenaSlot slot = session.activeSlots.get(team);
        if (slot == null)
            return;
        CubaoPersistentState.SavedPoint spawn = CubaoPersistentState.get(server).getTeleport(slot);
        if (spawn == null)
            return;
        FreezePoint point = new FreezePoint(spawn.worldKey(), spawn.x(), spawn.y(), spawn.z(),
                spawn.yaw(), spawn.pitch());
        player.method_26284(spawn.worldKey(), spawn.blockPos(), spawn.yaw(), true, false);
        // A countdown join gets the same freeze setup as preparePlayers and a freeze point; a
        // running join plays immediately.
        if (session.phase == GamePhase.COUNTDOWN) {
            player.method_7336(class_1934.field_9216);
            player.method_5684(true);
            player.method_6092(new class_1293(class_1294.field_5909, 200, 255, false, false, false));
            session.countdownPoints.put(player.method_5667(), point);
        } else {
            player.method_5684(false);
            player.method_7336(class_1934.field_9215);
        }
        teleport(server, player, point);
    }
    /**
     * Respawn handling follows the same phase rules as a join, but in the lobby it never clears
     * inventory, and in a match it picks a safe spot near the team spawn instead of the exact
     * saved point.
     */
    public static void onPlayerRespawn(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null)
            return;
        Session session = session(server);
        if (session.phase == GamePhase.LOBBY) {
            restoreLobbyPlayer(server, player, CubaoPersistentState.get(server).getLobby(), false);
            return;
        }
        if (session.phase == GamePhase.RESETTING) {
            restoreLobbyPlayer(server, player, CubaoPersistentState.get(server).getLobby());
            return;
        }
        TotemColor team = session.participants.get(player.method_5667());
        if (team == null) {
            session.spectators.add(player.method_5667());
            prepareMatchSpectator(server, player);
            return;
        }
        if (session.eliminatedTeams.contains(team) || session.phase == GamePhase.FINISHING) {
            player.method_5684(false);
            player.method_6016(class_1294.field_5909);
            player.method_7336(class_1934.field_9219);
            return;
        }
        ArenaSlot slot = session.activeSlots.get(team);
        // Without a slot, spawn or loaded world the respawn is left alone and the player stays
        // wherever the game put them.
        CubaoPersistentState.SavedPoint configured = slot == null ? null
                : CubaoPersistentState.get(server).getTeleport(slot);
        if (configured == null)
            return;
        class_3218 world = server.method_3847(configured.worldKey());
        if (world == null)
            return;
        // Renasce no spawn do time, em uma posição segura próxima ao ponto configurado.
        class_243 respawn = findSafeMatchRespawn(world, configured);
        player.method_26284(configured.worldKey(), configured.blockPos(), configured.yaw(), true, false);
        player.method_14251(world, respawn.field_1352, respawn.field_1351, respawn.field_1350,
                configured.yaw(), configured.pitch());
        player.method_36456(configured.yaw());
        player.method_36457(configured.pitch());
        player.method_18800(0.0D, 0.0D, 0.0D);
        if (session.phase == GamePhase.PREPARING || session.phase == GamePhase.COUNTDOWN) {
            player.method_7336(class_1934.field_9216);
            player.method_5684(true);
            player.method_6092(new class_1293(class_1294.field_5909, 200, 255, false, false, false));
            // The freeze point uses the safe position that was found, so the arrival check
            // measures against where the player actually appeared.
            session.countdownPoints.put(player.method_5667(), new FreezePoint(configured.worldKey(),
                    respawn.field_1352, respawn.field_1351, respawn.field_1350, configured.yaw(),
                    configured.pitch()));
        } else {
            player.method_5684(false);
            player.method_6016(class_1294.field_5909);
            player.method_7336(class_1934.field_9215);
        }
    }
    /**
     * First tries class_1657.method_26091 at the saved block. Otherwise it scans heights 0 to 5
     * above the spawn, lowest first, and at each height rings of radius 0 to 3, where the skip
     * keeps only ring edges (radius 2 gives 16 cells, 49 cells per height). The first cell with
     * free feet and head and a solid floor wins; otherwise it falls back to 6 blocks above the
     * spawn.
     */
    private static class_243 findSafeMatchRespawn(class_3218 world, CubaoPersistentState.SavedPoint spawn) {
        Optional<class_243> vanilla = class_1657.method_26091(world, spawn.blockPos(),
                spawn.yaw(), true, false);
        if (vanilla.isPresent())
            return vanilla.get();

        // Quando o bloco salvo perdeu o chão, procura uma posição próxima com os dois
        // espaços do jogador livres e um bloco sólido embaixo.
        for (int dy = 0; dy <= 5; dy++)
            for (int radius = 0; radius <= 3; radius++)
                for (int dx = -radius; dx <= radius; dx++)
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius)
                            continue;
                        // Offsets are added to the saved coordinates, so the fractional part of
                        // the spawn's x and z carries over into the result.
                        double x = spawn.x() + dx;
                        double y = spawn.y() + dy;
                        double z = spawn.z() + dz;
                        class_2338 feet = class_2338.method_49637(x, y, z);
                        class_2338 head = feet.method_10084();
                        class_2338 floor = feet.method_10074();
                        boolean feetFree = world.method_8320(feet)
                                .method_26220(world, feet).method_1110();
                        boolean headFree = world.method_8320(head)
                                .method_26220(world, head).method_1110();
                        boolean hasFloor = !world.method_8320(floor)
                                .method_26220(world, floor).method_1110();
                        if (feetFree && headFree && hasFloor)
                            return new class_243(x, y, z);
                    }
        return new class_243(spawn.x(), spawn.y() + 6.0D, spawn.z());
    }
    /**
     * Only in the lobby does leaving free a team place; during a match the frozen participant
     * entry keeps the player on their team for rejoining.
     */
    public static void onPlayerDisconnect(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null)
            return;
        Session session = session(server);
        if (session.phase != GamePhase.LOBBY)
            return;
        clearCubaoScoreboardTeam(server, player);
        compactSelectionOrder(server, session);
    }
    /**
     * Called every tick, so team settings are applied again even if something outside this class
     * changes them.
     */
    private static void ensureScoreboardTeams(MinecraftServer server) {
        for (TotemColor color : TotemColor.values())
            getOrCreateScoreboardTeam(server, color);
    }
    private static String scoreboardTeamName(TotemColor color) {
        return "cubao_" + color.id();
    }
    /**
     * Creates the team named cubao_ plus the color id if it is missing, and always rewrites its
     * display name, formatting and both boolean settings.
     */
    private static class_268 getOrCreateScoreboardTeam(MinecraftServer server, TotemColor color) {
        class_2995 scoreboard = server.method_3845();
        String name = scoreboardTeamName(color);
        class_268 team = scoreboard.method_1153(name);
        if (team == null)
            team = scoreboard.method_1171(name);
        team.method_1137(color.displayName());
        team.method_1141(color.formatting());
        team.method_1135(false);
        team.method_1143(false);
        return team;
    }
    /**
     * Matches the player's scoreboard team name to cubao_ plus a color id, ignoring case; any
     * other team, or none, yields null.
     */
    private static TotemColor scoreboardColor(MinecraftServer server, class_3222 player) {
        class_268 team = server.method_3845().method_1164(player.method_7334().getName());
        if (team == null)
            return null;
        String name = team.method_1197();
        for (TotemColor color : TotemColor.values())
            if (scoreboardTeamName(color).equalsIgnoreCase(name))
                return color;
        return null;
    }
    /**
     * Removes any existing Cubão team first, then adds the player's profile name to the target
     * team.
     */
    private static void assignScoreboardTeam(MinecraftServer server, class_3222 player,
            TotemColor color) {
        clearCubaoScoreboardTeam(server, player);
        server.method_3845().method_1172(player.method_7334().getName(),
                getOrCreateScoreboardTeam(server, color));
    }
    /**
     * Any team whose name starts with cubao_ counts, even one that matches no current color.
     */
    private static boolean isInCubaoScoreboardTeam(MinecraftServer server, class_3222 player) {
        class_268 current = server.method_3845().method_1164(player.method_7334().getName());
        return current != null && current.method_1197().startsWith("cubao_");
    }
    /**
     * A player on a team without the cubao_ prefix keeps that team; only Cubão teams are removed.
     */
    private static void clearCubaoScoreboardTeam(MinecraftServer server, class_3222 player) {
        class_2995 scoreboard = server.method_3845();
        String playerName = player.method_7334().getName();
        class_268 current = scoreboard.method_1164(playerName);
        if (current != null && current.method_1197().startsWith("cubao_"))
            scoreboard.method_1195(playerName);
    }
    /**
     * Clears teams only for online players; offline members keep their scoreboard entries until
     * they rejoin, when onPlayerJoin removes them in the lobby.
     */
    private static void clearSelections(MinecraftServer server, Session session) {
        for (class_3222 player : server.method_3760().method_14571())
            clearCubaoScoreboardTeam(server, player);
        session.selectionOrder.clear();
        CubaoPersistentState.get(server).clearSelectionOrder();
    }
    /**
     * Ids of players who are not online are skipped.
     */
    private static void clearScoreboardAssignments(MinecraftServer server, Set<UUID> players) {
        for (UUID uuid : players) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null)
                clearCubaoScoreboardTeam(server, player);
        }
    }
    /**
     * Builds a single-line summary of the main session fields for diagnostics.
     */
    public static String debugStatus(MinecraftServer server) {
        Session session = session(server);
        return "phase=" + session.phase + ", mode=solo"
                + ", active=" + session.activeTeams + ", slots=" + session.activeSlots
                + ", cores=" + session.runtimeCores
                + ", eliminated=" + session.eliminatedTeams + ", arenaKnownClean="
                + session.arenaKnownClean + ", preparationStage=" + session.preparationStage
                + ", arrivalWait=" + session.arrivalMinWaitTicks
                + ", uiLock=" + session.uiLockTicks
                + ", resetStage=" + session.resetStage
                + ", selectedPlayers=" + getSelectedPlayerCount(server);
    }
    /**
     * Captures the player's current world, coordinates and rotation for the persisted lobby or
     * slot spawn.
     */
    private static CubaoPersistentState.ServerPlayerPoint pointFrom(class_3222 player) {
        return new CubaoPersistentState.ServerPlayerPoint(player.method_51469().method_27983(),
                player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455());
    }
    /**
     * Does nothing when the target world is not loaded; after the move, yaw and pitch are written
     * again through four setters so the view matches the saved direction.
     */
    private static void teleport(MinecraftServer server, class_3222 player, FreezePoint point) {
        class_3218 world = server.method_3847(point.worldKey());
        if (world == null)
            return;
        player.method_14251(world, point.x(), point.y(), point.z(), point.yaw(), point.pitch());
        player.method_36456(point.yaw());
        player.method_36457(point.pitch());
        player.method_5847(point.yaw());
        player.method_5636(point.yaw());
    }
    /**
     * Sends to every recorded participant who is online, eliminated teams included; spectators are
     * not reached.
     */
    private static void actionbarParticipants(MinecraftServer server, Session session,
            class_2561 message) {
        for (UUID uuid : new LinkedHashSet<>(session.participants.keySet())) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null)
                player.method_7353(message, true);
        }
    }
    /**
     * actionbarAll and chatAll differ only in the boolean passed to method_7353.
     */
    private static void actionbarAll(MinecraftServer server, class_2561 message) {
        for (class_3222 player : server.method_3760().method_14571())
            player.method_7353(message, true);
    }
    private static void chatAll(MinecraftServer server, class_2561 message) {
        for (class_3222 player : server.method_3760().method_14571())
            player.method_7353(message, false);
    }
    private static void playSoundAll(MinecraftServer server, String soundId, float volume,
            float pitch) {
        playSoundPlayers(server, onlinePlayerIds(server), soundId, volume, pitch);
    }
    private static void playSoundParticipants(MinecraftServer server, Session session,
            String soundId, float volume, float pitch) {
        playSoundPlayers(server, session.participants.keySet(), soundId, volume, pitch);
    }
    private static void playSoundPlayers(MinecraftServer server, Set<UUID> players, String soundId,
            float volume, float pitch) {
        String command = "execute at @s run playsound " + soundId + " master @s ~ ~ ~ " + volume
                + " " + pitch;
        for (UUID uuid : players) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null)
                server.method_3734().method_44252(
                        player.method_5671().method_9206(2).method_9217(), command);
        }
    }
    private static void titleParticipants(MinecraftServer server, Session session, class_2561 title,
            class_2561 subtitle, int fadeIn, int stay, int fadeOut) {
        titlePlayers(server, session.participants.keySet(), title, subtitle, fadeIn, stay, fadeOut);
    }
    /**
     * For each online player, sends the timing packet built from fadeIn, stay and fadeOut first,
     * then the title, then the subtitle.
     */
    private static void titlePlayers(MinecraftServer server, Set<UUID> players, class_2561 title,
            class_2561 subtitle, int fadeIn, int stay, int fadeOut) {
        for (UUID uuid : players) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null)
                continue;
            player.field_13987.method_14364(new class_5905(fadeIn, stay, fadeOut));
            player.field_13987.method_14364(new class_5904(title));
            player.field_13987.method_14364(new class_5903(subtitle));
        }
    }
    /**
     * Outcome of lobby and test actions: a success flag plus the message to show the caller.
     */
    public record TeamResult(boolean success, class_2561 message) {
        public static TeamResult ok(class_2561 message) {
            return new TeamResult(true, message);
        }
        public static TeamResult fail(class_2561 message) {
            return new TeamResult(false, message);
        }
    }
    /**
     * Outcome of a start request; success means only that preparation was scheduled, since later
     * stages can still fail and trigger a reset.
     */
    public record StartResult(boolean success, class_2561 message) {
        public static StartResult ok(class_2561 message) {
            return new StartResult(true, message);
        }
        public static StartResult fail(class_2561 message) {
            return new StartResult(false, message);
        }
    }
    /**
     * Motivo que bloqueia o início da partida (0 significa pronto).
     */
    public record StartValidation(int reason, int teamCount) {
        public boolean ready() {
            return reason == 0;
        }
    }
    /** Resumo do estado da lobby exibido no painel. */
    public record PanelSnapshot(GamePhase phase, CubaoMode mode, int onlinePlayers,
            int assignedPlayers, int selectedTeams, int activeTeams, int eliminatedTeams,
            boolean lobbyConfigured, int configuredSlots, int startBlockReason,
            boolean forceStartAvailable) {
    }
    /**
     * Target position and view for teleports, used both to move players and to measure arrival
     * during the barrier.
     */
    private record FreezePoint(class_5321<class_1937> worldKey, double x, double y, double z, float yaw,
            float pitch) {
    }
    /**
     * Pairs a success flag with a message, with ok() using method_43473 as its message.
     */
    private record ArenaPreparation(boolean success, class_2561 message) {
        static ArenaPreparation ok() {
            return new ArenaPreparation(true, class_2561.method_43473());
        }
        static ArenaPreparation fail(class_2561 message) {
            return new ArenaPreparation(false, message);
        }
    }
    /**
     * Identifies a nucleus by world and block position; being a record, equal values act as equal
     * keys in runtimeCoreGlass.
     */
    private record CorePoint(class_5321<class_1937> worldKey, class_2338 pos) {
    }

    /**
     * A protected build zone: the grown totem bounds together with the world they apply in.
     */
    private record TotemZone(class_5321<class_1937> worldKey, CubaoSchematicService.Bounds bounds) {
    }
    /**
     * Estado da partida mantido em memória, separado do estado persistente.
     */
    private static final class Session {
        /**
         * Teams in the order they first got a player; a team's index picks its arena slot, and the
         * order is mirrored to the persisted state.
         */
        private final LinkedHashSet<TotemColor> selectionOrder = new LinkedHashSet<>();
        /**
         * Player id to team color, frozen at start and kept after elimination so rejoin and
         * respawn can recognize the player.
         */
        private final Map<UUID, TotemColor> participants = new HashMap<>();
        /**
         * Online non-participants seen during the match, in arrival order; they are restored and
         * scheduled for cleanup on reset.
         */
        private final LinkedHashSet<UUID> spectators = new LinkedHashSet<>();
        /**
         * Teams still in play; beginVictoryResult cuts it down to the winner and beginDrawResult
         * empties it.
         */
        private final EnumSet<TotemColor> activeTeams = EnumSet.noneOf(TotemColor.class);
        private final EnumSet<TotemColor> eliminatedTeams = EnumSet.noneOf(TotemColor.class);
        /**
         * Team to slot, decided at start and never changed during the match.
         */
        private final EnumMap<TotemColor, ArenaSlot> activeSlots = new EnumMap<>(TotemColor.class);
        /**
         * Recorded nuclei per team, filled one team at a time during stage 3 of preparation.
         */
        private final EnumMap<TotemColor, List<CorePoint>> runtimeCores = new EnumMap<>(
                TotemColor.class);
        /**
         * Original glass positions for each core, used by coreStillProtected.
         */
        private final Map<CorePoint, Set<class_2338>> runtimeCoreGlass = new HashMap<>();
        /**
         * Protected build zones per team, checked by canPlaceNearTotem.
         */
        private final EnumMap<TotemColor, List<TotemZone>> runtimeTotemZones = new EnumMap<>(
                TotemColor.class);
        private final Map<UUID, Integer> totemBuildWarningCooldowns = new HashMap<>();
        private final Map<UUID, Integer> coreGlassWarningCooldowns = new HashMap<>();
        /**
         * Freeze points for positioned participants, filled from completePreparation or late joins
         * and emptied by beginRunning.
         */
        private final Map<UUID, FreezePoint> countdownPoints = new HashMap<>();
        /**
         * Players affected by a lobby-only test, restored by finishLobbyTest.
         */
        private final LinkedHashSet<UUID> testParticipants = new LinkedHashSet<>();
        /**
         * Ids and worlds of entities captured in the running match, cleaned up on reset.
         */
        private final Set<UUID> matchEntityIds = new HashSet<>();
        private final Map<UUID, class_5321<class_1937>> matchEntityWorlds = new HashMap<>();
        /**
         * Arena bounds captured when RUNNING begins; entities loading inside them are tagged as
         * match entities.
         */
        private List<CubaoSchematicService.WorldBounds> entityCaptureRegions = List.of();
        private GamePhase phase = GamePhase.LOBBY;
        private CubaoMode mode = CubaoMode.SOLO;
        /**
         * Timers set to -1 are idle; countdownTicks, finishTicks and testFinishTicks are each
         * counted down only in their own phase.
         */
        private int countdownTicks = -1;
        private int finishTicks = -1;
        private int testFinishTicks = -1;
        /**
         * -1 means no preparation, 0 to 3 the paste stages and 4 the arrival barrier.
         */
        private int preparationStage = -1;
        /**
         * Index into ArenaSlot.values() for the next slot to paste.
         */
        private int preparationSlotCursor = 0;
        private int preparationWaitTicks = 0;
        private int arrivalMinWaitTicks = 0;
        private int arrivalTimeoutTicks = 0;
        private int arrivalRecheckTicks = 0;
        /**
         * Post-reset lock on the lobby UI and game starts, in ticks.
         */
        private int uiLockTicks = 0;
        /**
         * -1 means no reset, 0 waits one tick, 1 does the work, and 2 is the parked state after a
         * failed clear.
         */
        private int resetStage = -1;
        private int resetReminderTicks = 0;
        /**
         * Ticks left before the next core scan while RUNNING.
         */
        private int scanCooldown = 0;
        /**
         * Counts up to 20 in the lobby between selection-order reconciliations.
         */
        private int lobbyReconcileTicks = 0;
        // Reconstrução automática dos hologramas da lobby; não é afetada pelos resets da partida.
        private int hologramAutoRebuildTicks = -1;
        private boolean hologramAutoRebuildDone = false;
        /**
         * Set by onNucleusBroken and consumed on the next RUNNING tick.
         */
        private boolean winnerEvaluationPending = false;
        private boolean forceStartPending = false;
        private boolean resetFailed = false;
        /**
         * Chosen by beginReset: stop and finish clear team selections when the reset completes,
         * preparation failures keep them.
         */
        private boolean clearSelectionsWhenResetCompletes = true;
        /**
         * True only right after a successful full clear; every paste sets it false, and it
         * survives resetForStart so a clean reset lets the next start skip clearing.
         */
        private boolean arenaKnownClean = false;
        /**
         * Wipes all per-match data and timers; selectionOrder, phase, mode, lobbyReconcileTicks,
         * the hologram fields and arenaKnownClean are left untouched.
         */
        private void resetForStart() {
            participants.clear();
            spectators.clear();
            activeTeams.clear();
            eliminatedTeams.clear();
            activeSlots.clear();
            runtimeCores.clear();
            runtimeCoreGlass.clear();
            runtimeTotemZones.clear();
            totemBuildWarningCooldowns.clear();
            coreGlassWarningCooldowns.clear();
            countdownPoints.clear();
            testParticipants.clear();
            matchEntityIds.clear();
            matchEntityWorlds.clear();
            entityCaptureRegions = List.of();
            countdownTicks = -1;
            finishTicks = -1;
            testFinishTicks = -1;
            preparationStage = -1;
            preparationSlotCursor = 0;
            preparationWaitTicks = 0;
            arrivalMinWaitTicks = 0;
            arrivalTimeoutTicks = 0;
            arrivalRecheckTicks = 0;
            uiLockTicks = 0;
            resetStage = -1;
            resetReminderTicks = 0;
            scanCooldown = 0;
            winnerEvaluationPending = false;
            forceStartPending = false;
            resetFailed = false;
            clearSelectionsWhenResetCompletes = true;
        }
        /**
         * Same wipe as a new start, plus the return to LOBBY.
         */
        private void resetToLobby() {
            resetForStart();
            phase = GamePhase.LOBBY;
        }
    }
}
