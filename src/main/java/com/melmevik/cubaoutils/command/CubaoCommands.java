/*
 * Builds the whole /cubao command tree on a Brigadier dispatcher and turns each command into a
 * call on the game, state, schematic, hologram, network or setup services, then reports the
 * outcome in chat. Each handler follows the same path: it parses raw word arguments into
 * ArenaSlot, TotemColor, rotation or point values, refuses bad input with a prefixed error, calls
 * one service method and sends a styled success, warning or info line. The int each handler
 * returns is the Brigadier command result: 0 on any refusal and 1 or a count on success. Saved
 * points and teleports are read from CubaoPersistentState for the server obtained through
 * method_9211, while hologram commands work around the source's position and world. The chat
 * helpers at the end share one prefix and one set of formatting constants, so every message from
 * these commands starts the same way.
 */
package com.melmevik.cubaoutils.command;

import com.melmevik.cubaoutils.game.ArenaSlot;
import com.melmevik.cubaoutils.game.CubaoGameManager;
import com.melmevik.cubaoutils.game.CubaoHologramManager;
import com.melmevik.cubaoutils.game.CubaoLobbyProtection;
import com.melmevik.cubaoutils.game.CubaoMode;
import com.melmevik.cubaoutils.game.CubaoPersistentState;
import com.melmevik.cubaoutils.game.CubaoSchematicService;
import com.melmevik.cubaoutils.game.CubaoWorldSetupManager;
import com.melmevik.cubaoutils.game.GamePhase;
import com.melmevik.cubaoutils.game.TotemColor;
import com.melmevik.cubaoutils.network.CubaoNetwork;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * Static-only holder for the command registration and its handlers; nothing in it keeps state
 * between commands except the constant tables below.
 */
public final class CubaoCommands {
    /**
     * Offered as tab suggestions for slot arguments only; the handlers still validate through
     * ArenaSlot.fromString, because StringArgumentType.word() accepts any unquoted word and not
     * just these four.
     */
    private static final String[] VALID_SLOTS = {"A", "B", "C", "D"};
    /**
     * Suggestion list for every color argument; the real check is TotemColor.fromString in each
     * handler, so a typed color outside this list can still reach the game code if fromString
     * accepts it.
     */
    private static final String[] VALID_COLORS = {"vermelho", "verde", "azul", "roxo"};
    /**
     * Suggested values for setrotation; the handler parses any integer and applies its own
     * multiple-of-90 check after normalization, so this list does not limit what is accepted.
     */
    private static final String[] VALID_ROTATIONS = {"0", "90", "180", "270"};
    /**
     * Suggestions for holograms mark; the role is passed through unchecked here and
     * CubaoHologramManager.markNearest decides whether it is valid, reporting "invalid_role" when
     * it is not.
     */
    private static final String[] VALID_HOLOGRAM_ROLES = {"menu", "vermelho", "verde", "azul", "roxo"};
    /**
     * Accepted point names after lower-casing: 1 to 32 characters from a-z, 0-9, underscore and
     * hyphen. A word such as "a.b" passes Brigadier's word() parser but fails here because of the
     * dot, and a 33-character name is refused by the length bound.
     */
    private static final Pattern POINT_NAME = Pattern.compile("[a-z0-9_-]{1,32}");

    /**
     * Private so the class cannot be instantiated; it is used only through the static register
     * method.
     */
    private CubaoCommands() {
    }

    /**
     * Registers one root literal with all subcommands as children. Every branch except help, menu,
     * equipe and lobby carries requires(source -> source.method_9259(2)) on its literal, so
     * Brigadier hides and refuses the whole branch for sources that fail the check. In the four
     * open branches only the optional targets argument (and help admin) carries that requirement,
     * so a source that fails the check can act on itself but not on other players. Argument names
     * such as "slot", "color" and "targets" must match the names read back with getString or
     * method_9312 inside each executes lambda, or the lookup fails at run time.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Nested then() calls decide the accepted shapes: for example "tp <destination>" runs
        // teleportSelf, and "tp <destination> <targets>" runs teleportTargets. The targets child
        // needs no requires of its own there because the tp literal is already gated, unlike under
        // menu, equipe and lobby.
        dispatcher.register(class_2170.method_9247("cubao")

                // Comandos voltados para os jogadores descobrirem o fluxo principal da partida.
                .then(class_2170.method_9247("help")
                        .executes(context -> showHelp(context.getSource(), false))
                        .then(class_2170.method_9247("admin")
                                .requires(source -> source.method_9259(2))
                                .executes(context -> showHelp(context.getSource(), true))))

                .then(class_2170.method_9247("menu")
                        .executes(context -> openMenuSelf(context.getSource()))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .requires(source -> source.method_9259(2))
                                .executes(context -> openMenuTargets(
                                        context.getSource(),
                                        class_2186.method_9312(context, "targets")))))

                .then(class_2170.method_9247("equipe")
                        .then(colorArgument()
                                .executes(context -> openChoiceSelf(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "color")))
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .requires(source -> source.method_9259(2))
                                        .executes(context -> openChoiceTargets(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "color"),
                                                class_2186.method_9312(context, "targets"))))))

                .then(class_2170.method_9247("equipes")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> showTeams(context.getSource())))

                .then(class_2170.method_9247("modo")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> modeInfo(context.getSource()))
                        .then(class_2170.method_9247("solo")
                                .executes(context -> setGameMode(context.getSource(), CubaoMode.SOLO)))
                        .then(class_2170.method_9247("dupla")
                                .executes(context -> setGameMode(context.getSource(), CubaoMode.DUO))))

                // Diagnóstico e configuração do mundo/lobby usados pela operação OP.
                .then(class_2170.method_9247("setup")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> installSetup(context.getSource()))
                        .then(class_2170.method_9247("status")
                                .executes(context -> showSetup(context.getSource()))))

                .then(class_2170.method_9247("lobbyedit")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("on")
                                .executes(context -> lobbyEdit(context.getSource(), true)))
                        .then(class_2170.method_9247("off")
                                .executes(context -> lobbyEdit(context.getSource(), false))))

                .then(class_2170.method_9247("setslot")
                        .requires(source -> source.method_9259(2))
                        .then(slotArgument()
                                .executes(context -> setSlot(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "slot")))))

                .then(class_2170.method_9247("settp")
                        .requires(source -> source.method_9259(2))
                        .then(slotArgument()
                                .executes(context -> setTp(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "slot")))))

                .then(class_2170.method_9247("setrotation")
                        .requires(source -> source.method_9259(2))
                        .then(slotArgument()
                                .then(rotationArgument()
                                        .executes(context -> setRotation(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "slot"),
                                                StringArgumentType.getString(context, "rotation"))))))

                .then(class_2170.method_9247("setpoint")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(context -> setPoint(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "name")))))

                .then(class_2170.method_9247("delpoint")
                        .requires(source -> source.method_9259(2))
                        .then(pointArgument()
                                .executes(context -> deletePoint(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "point")))))

                .then(class_2170.method_9247("tp")
                        .requires(source -> source.method_9259(2))
                        .then(destinationArgument()
                                .executes(context -> teleportSelf(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "destination")))
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .executes(context -> teleportTargets(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "destination"),
                                                class_2186.method_9312(context, "targets"))))))

                .then(class_2170.method_9247("lobby")
                        .executes(context -> teleportSelf(context.getSource(), "lobby"))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .requires(source -> source.method_9259(2))
                                .executes(context -> teleportTargets(
                                        context.getSource(),
                                        "lobby",
                                        class_2186.method_9312(context, "targets")))))

                .then(class_2170.method_9247("slots")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> showSlots(context.getSource())))

                .then(class_2170.method_9247("points")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> showPoints(context.getSource())))

                .then(class_2170.method_9247("clearteams")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> clearTeams(context.getSource())))

                .then(class_2170.method_9247("holograms")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("rebuild")
                                .executes(context -> hologramsRebuild(context.getSource())))
                        .then(class_2170.method_9247("clear")
                                .executes(context -> hologramsClear(context.getSource())))
                        .then(class_2170.method_9247("mark")
                                .then(hologramRoleArgument()
                                        .executes(context -> hologramsMark(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "role")))))
                        .then(class_2170.method_9247("unmark")
                                .executes(context -> hologramsUnmark(context.getSource()))))

                // Testes/manipulacao dos slots da arena apenas para Nível 2.
                .then(class_2170.method_9247("schem")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("status")
                                .executes(context -> schematicStatus(context.getSource())))
                        .then(class_2170.method_9247("paste")
                                .then(slotArgument()
                                        .then(colorArgument()
                                                .executes(context -> schematicPaste(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "slot"),
                                                        StringArgumentType.getString(context, "color"))))))
                        .then(class_2170.method_9247("pastebase")
                                .then(slotArgument()
                                        .executes(context -> schematicPasteBase(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "slot")))))
                        .then(class_2170.method_9247("adminpaste")
                                .then(slotArgument()
                                        .then(colorArgument()
                                                .executes(context -> schematicAdminPaste(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "slot"),
                                                        StringArgumentType.getString(context, "color"))))))
                        .then(class_2170.method_9247("adminpastebase")
                                .then(slotArgument()
                                        .executes(context -> schematicAdminPasteBase(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "slot")))))
                        .then(class_2170.method_9247("clear")
                                .then(slotArgument()
                                        .executes(context -> schematicClear(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "slot")))))
                        .then(class_2170.method_9247("clearall")
                                .executes(context -> schematicClearAll(context.getSource()))))

                // Controle operacional da partida real.
                .then(class_2170.method_9247("match")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("start")
                                .executes(context -> matchStart(context.getSource())))
                        .then(class_2170.method_9247("forcestart")
                                .executes(context -> matchForceStart(context.getSource())))
                        .then(class_2170.method_9247("reset")
                                .executes(context -> matchReset(context.getSource())))
                        .then(class_2170.method_9247("recover")
                                .executes(context -> matchRecover(context.getSource())))
                        .then(class_2170.method_9247("end")
                                .executes(context -> matchEnd(context.getSource())))
                        .then(class_2170.method_9247("status")
                                .executes(context -> matchStatus(context.getSource()))))

                // Testes isolados da partida.
                .then(class_2170.method_9247("test")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("partida")
                                .executes(context -> testFullMatch(context.getSource())))
                        .then(class_2170.method_9247("eliminar")
                                .then(colorArgument()
                                        .executes(context -> testEliminate(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "color")))))
                        .then(class_2170.method_9247("vitoria")
                                .then(colorArgument()
                                        .executes(context -> testVictory(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "color")))))
                        .then(class_2170.method_9247("empate")
                                .executes(context -> testDraw(context.getSource())))));
    }

    /**
     * Admin help prints a header plus the translation keys admin.1 through admin.6; player help
     * prints a header plus player.1 through player.4. Adding a help line means raising the loop
     * bound and adding the matching key, or the client shows the raw key. Always returns 1.
     */
    private static int showHelp(class_2168 source, boolean adminOnly) {
        if (adminOnly) {
            info(source, class_2561.method_43471("cubaoutils.command.help.admin_header"));
            for (int index = 1; index <= 6; index++) {
                info(source, class_2561.method_43471("cubaoutils.command.help.admin." + index));
            }
        } else {
            info(source, class_2561.method_43471("cubaoutils.command.help.header"));
            for (int index = 1; index <= 4; index++) {
                info(source, class_2561.method_43471("cubaoutils.command.help.player." + index));
            }
            // Shows the admin hint only to sources that pass the same method_9259(2) check that
            // gates "help admin", so sources that cannot run that subcommand never see the hint.
            if (source.method_9259(2)) {
                info(source, class_2561.method_43471("cubaoutils.command.help.admin_hint"));
            }
        }
        return 1;
    }

    /**
     * Any mode other than SOLO is shown with the duo label, so a new CubaoMode value would also be
     * reported as duo until this check changes.
     */
    private static int modeInfo(class_2168 source) {
        CubaoMode current = CubaoGameManager.getMode(source.method_9211());
        info(source, class_2561.method_43469(
                "cubaoutils.command.mode.current",
                class_2561.method_43471(current == CubaoMode.SOLO ? "cubaoutils.menu.mode.solo" : "cubaoutils.menu.mode.duo")));
        return 1;
    }

    /**
     * Passes the manager's own message through unchanged and picks success or error styling from
     * result.success(); the returned 1 or 0 follows the same flag.
     */
    private static int setGameMode(class_2168 source, CubaoMode mode) {
        CubaoGameManager.TeamResult result = CubaoGameManager.setMode(source.method_9211(), mode);
        if (result.success()) {
            success(source, result.message());
        } else {
            error(source, result.message());
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Builds a fresh "color" word argument each call, because Brigadier nodes cannot be shared
     * between parents; the name "color" is what the executes lambdas read back.
     */
    private static RequiredArgumentBuilder<class_2168, String> colorArgument() {
        return class_2170.method_9244("color", StringArgumentType.word()).suggests((context, builder) -> {
            for (String color : VALID_COLORS) {
                builder.suggest(color);
            }
            return builder.buildFuture();
        });
    }

    /**
     * Same pattern as colorArgument for the "slot" argument, used under setslot, settp,
     * setrotation and every schem paste or clear command.
     */
    private static RequiredArgumentBuilder<class_2168, String> slotArgument() {
        return class_2170.method_9244("slot", StringArgumentType.word()).suggests((context, builder) -> {
            for (String slot : VALID_SLOTS) {
                builder.suggest(slot);
            }
            return builder.buildFuture();
        });
    }

    /**
     * The "rotation" argument is a word, not an integer argument, so parsing and the 90-degree
     * check happen in setRotation, where a bad value gives a translated error instead of a
     * Brigadier syntax error.
     */
    private static RequiredArgumentBuilder<class_2168, String> rotationArgument() {
        return class_2170.method_9244("rotation", StringArgumentType.word()).suggests((context, builder) -> {
            for (String rotation : VALID_ROTATIONS) {
                builder.suggest(rotation);
            }
            return builder.buildFuture();
        });
    }

    /**
     * Suggests the menu role plus the four color names; the chosen role string is later
     * lower-cased only for the success message.
     */
    private static RequiredArgumentBuilder<class_2168, String> hologramRoleArgument() {
        return class_2170.method_9244("role", StringArgumentType.word()).suggests((context, builder) -> {
            for (String role : VALID_HOLOGRAM_ROLES) {
                builder.suggest(role);
            }
            return builder.buildFuture();
        });
    }

    /**
     * Reads the saved point names when suggestions are requested, not at registration, so points
     * added or removed with setpoint and delpoint show up at once; names are sorted for a stable
     * order.
     */
    private static RequiredArgumentBuilder<class_2168, String> pointArgument() {
        return class_2170.method_9244("point", StringArgumentType.word()).suggests((context, builder) -> {
            CubaoPersistentState.get(context.getSource().method_9211()).getPoints().keySet().stream()
                    .sorted().forEach(builder::suggest);
            return builder.buildFuture();
        });
    }

    /**
     * Suggests "lobby" first, then the slot letters, then stored point names sorted. A stored
     * point literally named "lobby" is filtered out so it is not suggested twice, and
     * resolveDestination checks the lobby case first anyway.
     */
    private static RequiredArgumentBuilder<class_2168, String> destinationArgument() {
        return class_2170.method_9244("destination", StringArgumentType.word()).suggests((context, builder) -> {
            builder.suggest("lobby");
            for (String slot : VALID_SLOTS) {
                builder.suggest(slot);
            }
            CubaoPersistentState.get(context.getSource().method_9211()).getPoints().keySet().stream()
                    .filter(name -> !"lobby".equals(name))
                    .sorted()
                    .forEach(builder::suggest);
            return builder.buildFuture();
        });
    }

    /**
     * requirePlayer already sent the player_only error when it returns null, so this just returns
     * 0; otherwise the single player is handed to the shared targets path.
     */
    private static int openMenuSelf(class_2168 source) {
        class_3222 player = requirePlayer(source);
        if (player == null) {
            return 0;
        }
        return openMenuTargets(source, List.of(player));
    }

    /**
     * Returns how many targets received the panel. If sendPanel returns true for 2 of 3 targets
     * the command reports 2 with no error; only when it returns true for none does the
     * client_required error appear and 0 come back.
     */
    private static int openMenuTargets(class_2168 source, Collection<class_3222> targets) {
        // The lobby UI check runs before any packet is sent, so while it fails no target gets a
        // panel and each target gets the blocked message instead.
        if (!CubaoGameManager.canUseLobbyUi(source.method_9211())) {
            notifyUiBlocked(source, targets, CubaoGameManager.lobbyUiBlockedMessage(source.method_9211()));
            return 0;
        }

        int opened = 0;
        for (class_3222 player : targets) {
            if (CubaoNetwork.sendPanel(player)) {
                opened++;
            }
        }
        if (opened == 0) {
            error(source, "cubaoutils.command.client_required");
            return 0;
        }
        return opened;
    }

    /**
     * Mirrors openMenuSelf: resolves the executing player or returns 0, then uses the shared
     * targets path with a one-element list.
     */
    private static int openChoiceSelf(class_2168 source, String rawColor) {
        class_3222 player = requirePlayer(source);
        if (player == null) {
            return 0;
        }
        return openChoiceTargets(source, rawColor, List.of(player));
    }

    /**
     * Checks the color before the lobby UI state, so a bad color gives invalid_color even while
     * the UI is blocked; after that the count rule matches openMenuTargets, using sendChoice.
     */
    private static int openChoiceTargets(
            class_2168 source,
            String rawColor,
            Collection<class_3222> targets
    ) {
        TotemColor color = TotemColor.fromString(rawColor).orElse(null);
        if (color == null) {
            error(source, "cubaoutils.command.invalid_color");
            return 0;
        }
        if (!CubaoGameManager.canUseLobbyUi(source.method_9211())) {
            notifyUiBlocked(source, targets, CubaoGameManager.lobbyUiBlockedMessage(source.method_9211()));
            return 0;
        }

        int opened = 0;
        for (class_3222 player : targets) {
            if (CubaoNetwork.sendChoice(player, color)) {
                opened++;
            }
        }
        if (opened == 0) {
            error(source, "cubaoutils.command.client_required");
            return 0;
        }
        return opened;
    }

    /**
     * Sends the blocked message to every target with method_7353, styled with field_1054 and
     * field_1067 and with true as the second argument. The source itself is warned only when the
     * target collection was empty, since otherwise the targets have already been told.
     */
    private static void notifyUiBlocked(
            class_2168 source,
            Collection<class_3222> targets,
            class_2561 message
    ) {
        boolean sent = false;
        for (class_3222 player : targets) {
            player.method_7353(message.method_27661().method_27695(
                    class_124.field_1054,
                    class_124.field_1067
            ), true);
            sent = true;
        }
        if (!sent) {
            warning(source, message);
        }
    }

    /**
     * Stores the anchor through CubaoGameManager.setSlotAnchor and then reports the player's block
     * position from method_24515 as three integers, unlike setTp, which reports the exact decimal
     * coordinates.
     */
    private static int setSlot(class_2168 source, String rawSlot) {
        class_3222 player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        // The slot is parsed after the player check, so a console source gets player_only even
        // when the slot text is also wrong.
        ArenaSlot slot = ArenaSlot.fromString(rawSlot).orElse(null);
        if (slot == null) {
            error(source, "cubaoutils.command.invalid_slot");
            return 0;
        }

        CubaoGameManager.setSlotAnchor(player, slot);
        class_2338 pos = player.method_24515();
        success(source, class_2561.method_43469(
                "cubaoutils.command.setslot.success",
                yellow(slot.name()),
                white(pos.method_10263()),
                white(pos.method_10264()),
                white(pos.method_10260())));
        return 1;
    }

    /**
     * Records the player's current position as the slot's teleport, reporting coordinates with two
     * decimals and the two angles with one decimal. resolveDestination later reads this back
     * through state.getTeleport when a slot letter is used as a tp destination.
     */
    private static int setTp(class_2168 source, String rawSlot) {
        class_3222 player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ArenaSlot slot = ArenaSlot.fromString(rawSlot).orElse(null);
        if (slot == null) {
            error(source, "cubaoutils.command.invalid_slot");
            return 0;
        }

        CubaoGameManager.setTeleport(player, slot);
        success(source, class_2561.method_43469(
                "cubaoutils.command.settp.success",
                yellow(slot.name()),
                white(format(player.method_23317())),
                white(format(player.method_23318())),
                white(format(player.method_23321())),
                white(formatAngle(player.method_36454())),
                white(formatAngle(player.method_36455()))));
        return 1;
    }

    /**
     * Needs no player, so it also works from a non-player source. Validation runs in three steps:
     * slot, then integer parsing, then the multiple-of-90 check.
     */
    private static int setRotation(class_2168 source, String rawSlot, String rawRotation) {
        ArenaSlot slot = ArenaSlot.fromString(rawSlot).orElse(null);
        if (slot == null) {
            error(source, "cubaoutils.command.invalid_slot");
            return 0;
        }

        int rotation;
        try {
            // "abc" fails here with rotation.invalid; a numeric value moves on to normalization.
            rotation = Integer.parseInt(rawRotation);
        } catch (NumberFormatException exception) {
            error(source, "cubaoutils.command.rotation.invalid");
            return 0;
        }

        // The modulo check runs on the value normalizeRotation returns, so a value is accepted
        // only if its normalized form is a multiple of 90, and that normalized value is what gets
        // stored and shown.
        rotation = CubaoSchematicService.normalizeRotation(rotation);
        if (rotation % 90 != 0) {
            error(source, "cubaoutils.command.rotation.invalid");
            return 0;
        }

        CubaoGameManager.setSlotRotation(source.method_9211(), slot, rotation);
        success(source, class_2561.method_43469(
                "cubaoutils.command.rotation.success",
                yellow(slot.name()),
                yellow(rotation)));
        return 1;
    }

    /**
     * Saves the player's current position under a normalized name; a name that fails the pattern
     * gives point.invalid before anything is stored.
     */
    private static int setPoint(class_2168 source, String rawName) {
        class_3222 player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        String name = normalizePoint(rawName);
        if (name == null) {
            error(source, "cubaoutils.command.point.invalid");
            return 0;
        }
        // Names that ArenaSlot.fromString accepts are refused because resolveDestination tries
        // slots before named points, so a point with such a name could never be reached by tp.
        if (ArenaSlot.fromString(name).isPresent()) {
            error(source, "cubaoutils.command.point.reserved", yellow(name.toUpperCase(Locale.ROOT)));
            return 0;
        }

        CubaoPersistentState state = CubaoPersistentState.get(source.method_9211());
        state.setPoint(name, pointFrom(player));
        // After the "lobby" point is written, the world spawn is synced from it; this runs after
        // setPoint so the sync sees the new value.
        if ("lobby".equals(name)) {
            CubaoWorldSetupManager.syncLobbyWorldSpawn(source.method_9211());
        }

        success(source, class_2561.method_43469(
                "cubaoutils.command.setpoint.success",
                yellow(name),
                white(format(player.method_23317())),
                white(format(player.method_23318())),
                white(format(player.method_23321())),
                white(formatAngle(player.method_36454())),
                white(formatAngle(player.method_36455()))));
        return 1;
    }

    /**
     * Normalizes the name like setPoint, so "Spawn" deletes the stored "spawn". A valid name with
     * no stored point gives delpoint.missing and returns 0.
     */
    private static int deletePoint(class_2168 source, String rawName) {
        String name = normalizePoint(rawName);
        if (name == null) {
            error(source, "cubaoutils.command.point.invalid");
            return 0;
        }

        if (!CubaoPersistentState.get(source.method_9211()).deletePoint(name)) {
            error(source, "cubaoutils.command.delpoint.missing", yellow(name));
            return 0;
        }

        success(source, class_2561.method_43469(
                "cubaoutils.command.delpoint.success",
                yellow(name)));
        return 1;
    }

    /**
     * Used both by "tp <destination>" and by plain "lobby", which passes the fixed destination
     * "lobby".
     */
    private static int teleportSelf(class_2168 source, String destination) {
        class_3222 player = requirePlayer(source);
        if (player == null) {
            return 0;
        }
        return teleport(source, destination, List.of(player));
    }

    /**
     * Only forwards to teleport; kept separate so each executes lambda has a handler matching its
     * argument shape.
     */
    private static int teleportTargets(
            class_2168 source,
            String destination,
            Collection<class_3222> targets
    ) {
        return teleport(source, destination, targets);
    }

    /**
     * Resolves the destination once and looks up its world once, then moves every target to the
     * same saved point. If the destination is unknown, or the saved world key has no loaded world
     * on this server, no one is moved and 0 is returned.
     */
    private static int teleport(
            class_2168 source,
            String rawDestination,
            Collection<class_3222> targets
    ) {
        Destination destination = resolveDestination(source, rawDestination);
        if (destination == null) {
            error(source, "cubaoutils.command.tp.missing", yellow(rawDestination));
            return 0;
        }

        class_3218 world = source.method_9211().method_3847(destination.point().worldKey());
        if (world == null) {
            error(source, "cubaoutils.command.tp.world_missing");
            return 0;
        }

        int count = 0;
        CubaoPersistentState.SavedPoint tp = destination.point();
        // After the method_14251 move, the saved yaw and pitch are passed again to method_36456,
        // method_36457, method_5847 and method_5636, in that order, for each player.
        for (class_3222 player : targets) {
            player.method_14251(
                    world,
                    tp.x(),
                    tp.y(),
                    tp.z(),
                    tp.yaw(),
                    tp.pitch());
            player.method_36456(tp.yaw());
            player.method_36457(tp.pitch());
            player.method_5847(tp.yaw());
            player.method_5636(tp.yaw());
            count++;
        }

        // success_one is chosen only when exactly one player was moved; with an empty target
        // collection count stays 0, success_many is still sent and 0 is returned.
        success(source, class_2561.method_43469(
                count == 1 ? "cubaoutils.command.tp.success_one" : "cubaoutils.command.tp.success_many",
                yellow(count),
                yellow(destination.name())));
        return count;
    }

    /**
     * Tries three kinds in a fixed order: "lobby" in any case, then a slot accepted by
     * ArenaSlot.fromString, then a normalized point name. For example "LOBBY" reads
     * state.getLobby(), a slot letter reads that slot's teleport, and "Spawn" looks up the stored
     * point "spawn". A null result means nothing is saved for the matching kind, and the caller
     * reports it with the raw text.
     */
    private static Destination resolveDestination(class_2168 source, String raw) {
        CubaoPersistentState state = CubaoPersistentState.get(source.method_9211());
        if ("lobby".equalsIgnoreCase(raw)) {
            CubaoPersistentState.SavedPoint point = state.getLobby();
            // A lobby request never falls through to named points; a missing lobby gives null even
            // if a point named "lobby" exists in getPoints().
            return point == null ? null : new Destination("lobby", point);
        }

        ArenaSlot slot = ArenaSlot.fromString(raw).orElse(null);
        if (slot != null) {
            CubaoPersistentState.SavedPoint point = state.getTeleport(slot);
            return point == null ? null : new Destination(slot.name(), point);
        }

        String name = normalizePoint(raw);
        if (name == null) {
            return null;
        }

        CubaoPersistentState.SavedPoint point = state.getPoint(name);
        return point == null ? null : new Destination(name, point);
    }

    /**
     * The whole setup result is wrapped in the setup.result translation and colored with
     * field_1060 on success or field_1061 on failure; the return value follows the same flag.
     */
    private static int installSetup(class_2168 source) {
        CubaoWorldSetupManager.SetupResult result = CubaoWorldSetupManager.installFreshWorld(source.method_9211());
        send(source, prefixed(class_2561.method_43469(
                "cubaoutils.command.setup.result",
                result.message()).method_27692(result.success() ? class_124.field_1060 : class_124.field_1061)));
        return result.success() ? 1 : 0;
    }

    /**
     * Always returns 1: toggling gives no result here, so the message only echoes the requested
     * state.
     */
    private static int lobbyEdit(class_2168 source, boolean enabled) {
        CubaoLobbyProtection.toggleEditing(source.method_9211(), enabled);
        send(source, prefixed(class_2561.method_43471(enabled
                ? "cubaoutils.command.lobbyedit.enabled"
                : "cubaoutils.command.lobbyedit.disabled")));
        return 1;
    }

    /**
     * Prints a setup report. The lobby audit runs only when a lobby is saved and its world is
     * loaded; if the world is missing the audit line is skipped silently, and if the audit reports
     * itself unavailable a warning is shown instead.
     */
    private static int showSetup(class_2168 source) {
        CubaoPersistentState state = CubaoPersistentState.get(source.method_9211());

        info(source, class_2561.method_43471("cubaoutils.command.setup.header"));

        CubaoPersistentState.SavedPoint lobby = state.getLobby();
        if (lobby != null) {
            class_3218 world = source.method_9211().method_3847(lobby.worldKey());
            if (world != null) {
                CubaoSchematicService.LobbyAudit audit = CubaoSchematicService.inspectLobby(world, lobby.blockPos());
                if (audit.available()) {
                    info(source, class_2561.method_43469(
                            "cubaoutils.command.setup.audit",
                            audit.missingBlocks(),
                            audit.differentBlocks(),
                            audit.missingNpcs(),
                            audit.missingDisplays()));
                } else {
                    warning(source, class_2561.method_43471("cubaoutils.command.setup.audit_unavailable"));
                }
            }
        }

        // The schematic line depends only on CubaoSchematicService.hasBaseSchematic(); the file
        // name is printed as fixed text beside the status.
        info(source, class_2561.method_43469(
                "cubaoutils.command.setup.schematic",
                CubaoSchematicService.hasBaseSchematic() ? green(class_2561.method_43471("cubaoutils.status.ok")) : red(class_2561.method_43471("cubaoutils.status.missing")),
                yellow("CuboBaseSchem.schem")));
        info(source, class_2561.method_43469(
                "cubaoutils.command.setup.lobby",
                state.getLobby() == null ? red(class_2561.method_43471("cubaoutils.status.missing")) : green(class_2561.method_43471("cubaoutils.status.ok"))));

        // One line per ArenaSlot value, showing anchor and teleport status separately plus the
        // stored rotation, so a slot with only a teleport shows one missing and one ok mark.
        for (ArenaSlot slot : ArenaSlot.values()) {
            CubaoPersistentState.SavedBlock anchor = state.getSlotAnchor(slot);
            CubaoPersistentState.SavedPoint tp = state.getTeleport(slot);
            info(source, class_2561.method_43469(
                    "cubaoutils.command.setup.slot",
                    yellow(slot.name()),
                    anchor == null ? red(class_2561.method_43471("cubaoutils.status.missing")) : green(class_2561.method_43471("cubaoutils.status.ok")),
                    tp == null ? red(class_2561.method_43471("cubaoutils.status.missing")) : green(class_2561.method_43471("cubaoutils.status.ok")),
                    yellow(state.getSlotRotation(slot))));
        }
        return 1;
    }

    /**
     * Returns the number of slots with at least one of anchor or teleport saved. For example, an
     * anchor only on A and a teleport only on B count as 2, even though neither slot is complete.
     */
    private static int showSlots(class_2168 source) {
        CubaoPersistentState state = CubaoPersistentState.get(source.method_9211());
        info(source, class_2561.method_43471("cubaoutils.command.slots.header"));

        int configured = 0;
        for (ArenaSlot slot : ArenaSlot.values()) {
            CubaoPersistentState.SavedBlock anchor = state.getSlotAnchor(slot);
            CubaoPersistentState.SavedPoint tp = state.getTeleport(slot);
            if (anchor != null || tp != null) {
                configured++;
            }
            info(source, class_2561.method_43469(
                    "cubaoutils.command.slots.line",
                    yellow(slot.name()),
                    anchor == null ? red(class_2561.method_43471("cubaoutils.status.missing")) : green(class_2561.method_43471("cubaoutils.status.ok")),
                    tp == null ? red(class_2561.method_43471("cubaoutils.status.missing")) : green(class_2561.method_43471("cubaoutils.status.ok"))));
        }
        return configured;
    }

    /**
     * Warns and returns 0 only when there are no named points and no lobby; otherwise it returns
     * the number of printed lines.
     */
    private static int showPoints(class_2168 source) {
        CubaoPersistentState state = CubaoPersistentState.get(source.method_9211());
        Map<String, CubaoPersistentState.SavedPoint> points = state.getPoints();
        if (points.isEmpty() && state.getLobby() == null) {
            warning(source, class_2561.method_43471("cubaoutils.command.points.empty"));
            return 0;
        }

        info(source, class_2561.method_43471("cubaoutils.command.points.header"));
        List<Map.Entry<String, CubaoPersistentState.SavedPoint>> entries = new ArrayList<>(points.entrySet());
        // The lobby is added as an extra entry only when getPoints() has no "lobby" key, so a
        // lobby stored in both places is listed once, from the points map.
        if (state.getLobby() != null && points.get("lobby") == null) {
            entries.add(Map.entry("lobby", state.getLobby()));
        }
        // Sorting happens after the lobby entry is added, so "lobby" lands in alphabetical
        // position rather than at the end.
        entries.sort(Comparator.comparing(Map.Entry::getKey));
        for (Map.Entry<String, CubaoPersistentState.SavedPoint> entry : entries) {
            CubaoPersistentState.SavedPoint tp = entry.getValue();
            info(source, class_2561.method_43469(
                    "cubaoutils.command.points.line",
                    yellow(entry.getKey()),
                    white(format(tp.x())),
                    white(format(tp.y())),
                    white(format(tp.z())),
                    white(formatAngle(tp.yaw())),
                    white(formatAngle(tp.pitch()))));
        }
        return entries.size();
    }

    /**
     * Lists only colors with at least one assigned player, ordered by the ordinal of their
     * selected slot. A team on the slot with ordinal 1 comes before one on ordinal 3, and teams
     * without a slot use Integer.MAX_VALUE so they come last; List.sort is stable, so ties keep
     * TotemColor.values() order.
     */
    private static int showTeams(class_2168 source) {
        List<TotemColor> selected = new ArrayList<>();
        for (TotemColor color : TotemColor.values()) {
            if (CubaoGameManager.getTeamCount(source.method_9211(), color) > 0) {
                selected.add(color);
            }
        }
        selected.sort(Comparator.comparingInt(color -> {
            ArenaSlot slot = CubaoGameManager.getSelectedSlot(source.method_9211(), color);
            return slot == null ? Integer.MAX_VALUE : slot.ordinal();
        }));

        if (selected.isEmpty()) {
            warning(source, class_2561.method_43471("cubaoutils.command.teams.empty"));
            return 0;
        }

        info(source, class_2561.method_43471("cubaoutils.command.teams.header"));
        for (TotemColor color : selected) {
            // The slot is looked up again per color because the sort comparator does not keep it;
            // teams without a slot print a "-" styled with field_1063.
            ArenaSlot slot = CubaoGameManager.getSelectedSlot(source.method_9211(), color);
            class_2561 slotText = slot == null
                    ? class_2561.method_43470("-").method_27692(class_124.field_1063)
                    : yellow(slot.name());
            info(source, class_2561.method_43469(
                    "cubaoutils.command.teams.line",
                    color.displayName(),
                    white(CubaoGameManager.getTeamCount(source.method_9211(), color)),
                    white(CubaoGameManager.getMode(source.method_9211()).playersPerTeam()),
                    slotText));
        }
        return selected.size();
    }

    /**
     * Refused while a game is active, so team assignments cannot be wiped during a match;
     * otherwise it always succeeds and returns 1.
     */
    private static int clearTeams(class_2168 source) {
        if (CubaoGameManager.isGameActive(source.method_9211())) {
            error(source, "cubaoutils.command.clearteams_locked");
            return 0;
        }
        CubaoGameManager.clearAllTeams(source.method_9211());
        success(source, class_2561.method_43471("cubaoutils.command.teams_cleared"));
        return 1;
    }

    /**
     * Clears displays around the source's position first and then rebuilds there, so the rebuild
     * starts from an area with nothing left over from clearNearby's reach. The removed count from
     * the clear is not reported. Zero anchors found gives a warning and 0; otherwise the number of
     * displays built is returned.
     */
    private static int hologramsRebuild(class_2168 source) {
        CubaoHologramManager.clearNearby(source.method_9225(), source.method_9222());
        CubaoHologramManager.RebuildSummary result = CubaoHologramManager.rebuildNearby(
                source.method_9225(),
                source.method_9222());

        if (result.anchors() == 0) {
            warning(source, class_2561.method_43471("cubaoutils.command.holograms.rebuild.empty"));
            return 0;
        }

        success(source, class_2561.method_43469(
                "cubaoutils.command.holograms.rebuild.success",
                white(result.displays()),
                white(result.menus()),
                white(result.teams())));
        return result.displays();
    }

    /**
     * Returns how many entities clearNearby removed around the source's position; 0 gives a
     * warning rather than an error.
     */
    private static int hologramsClear(class_2168 source) {
        int removed = CubaoHologramManager.clearNearby(source.method_9225(), source.method_9222());
        if (removed == 0) {
            warning(source, class_2561.method_43471("cubaoutils.command.holograms.clear.empty"));
            return 0;
        }
        success(source, class_2561.method_43469(
                "cubaoutils.command.holograms.clear.success",
                white(removed)));
        return removed;
    }

    /**
     * Needs a player because the nearest NPC is searched from that player's position in their
     * world. The role is passed as typed, and the success message shows it lower-cased.
     */
    private static int hologramsMark(class_2168 source, String role) {
        class_3222 player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        CubaoHologramManager.MarkResult result = CubaoHologramManager.markNearest(
                player.method_51469(),
                player,
                role);
        if (!result.success()) {
            // Only the "invalid_role" reason is mapped to its own message; every other failure
            // reason is reported as no NPC nearby.
            if ("invalid_role".equals(result.reason())) {
                error(source, "cubaoutils.command.holograms.mark.invalid");
            } else {
                error(source, "cubaoutils.command.holograms.mark.no_npc");
            }
            return 0;
        }

        success(source, class_2561.method_43469(
                "cubaoutils.command.holograms.mark.success",
                yellow(role.toLowerCase(Locale.ROOT)),
                white(result.displays())));
        return 1;
    }

    /**
     * Like hologramsMark, this needs a player for the nearest-NPC search; any failure reports no
     * NPC nearby, and success reports how many displays were removed.
     */
    private static int hologramsUnmark(class_2168 source) {
        class_3222 player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        CubaoHologramManager.UnmarkResult result = CubaoHologramManager.unmarkNearest(
                player.method_51469(),
                player);
        if (!result.success()) {
            error(source, "cubaoutils.command.holograms.unmark.no_npc");
            return 0;
        }

        success(source, class_2561.method_43469(
                "cubaoutils.command.holograms.unmark.success",
                white(result.removedDisplays())));
        return 1;
    }

    /**
     * Stops with an error when the base schematic is absent, so no slot or reset-bounds lines are
     * printed in that case.
     */
    private static int schematicStatus(class_2168 source) {
        if (!CubaoSchematicService.hasBaseSchematic()) {
            error(source, "cubaoutils.command.schem.missing", yellow("CuboBaseSchem.schem"));
            return 0;
        }

        info(source, class_2561.method_43469(
                "cubaoutils.command.schem.found",
                yellow("CuboBaseSchem.schem")));
        CubaoPersistentState state = CubaoPersistentState.get(source.method_9211());
        for (ArenaSlot slot : ArenaSlot.values()) {
            // A null previewBounds is reported as slot_missing for that slot and the loop
            // continues, so one unconfigured slot does not hide the others.
            CubaoSchematicService.Bounds bounds = CubaoSchematicService.previewBounds(source.method_9211(), slot);
            if (bounds == null) {
                info(source, class_2561.method_43469(
                        "cubaoutils.command.schem.slot_missing",
                        yellow(slot.name())));
                continue;
            }
            info(source, class_2561.method_43469(
                    "cubaoutils.command.schem.slot_ready",
                    yellow(slot.name()),
                    yellow(state.getSlotRotation(slot)),
                    white(bounds.sizeX()),
                    white(bounds.sizeY()),
                    white(bounds.sizeZ())));
        }
        // Prints one line per reset region with its world key, the min and max corners and the
        // volume, in the order arenaResetBounds returns them.
        for (CubaoSchematicService.WorldBounds region : CubaoSchematicService.arenaResetBounds(source.method_9211())) {
            CubaoSchematicService.Bounds bounds = region.bounds();
            info(source, class_2561.method_43469(
                    "cubaoutils.command.schem.reset_bounds",
                    yellow(region.worldKey().method_29177()),
                    white(bounds.minX()),
                    white(bounds.minY()),
                    white(bounds.minZ()),
                    white(bounds.maxX()),
                    white(bounds.maxY()),
                    white(bounds.maxZ()),
                    yellow(bounds.volume())));
        }
        return 1;
    }

    /**
     * Both arguments are parsed before either is checked, so when both are invalid only the slot
     * error is shown. The pasting info line is sent before the manager call, so it appears even
     * when the paste then fails.
     */
    private static int schematicPaste(class_2168 source, String rawSlot, String rawColor) {
        ArenaSlot slot = ArenaSlot.fromString(rawSlot).orElse(null);
        TotemColor color = TotemColor.fromString(rawColor).orElse(null);
        if (slot == null) {
            error(source, "cubaoutils.command.invalid_slot");
            return 0;
        }
        if (color == null) {
            error(source, "cubaoutils.command.invalid_color");
            return 0;
        }

        info(source, class_2561.method_43469("cubaoutils.schem.preview_pasting", yellow(slot.name())));
        CubaoGameManager.TeamResult result = CubaoGameManager.testPasteSlot(source.method_9211(), slot, color);
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }
        success(source, result.message());
        return 1;
    }

    /**
     * Same flow as schematicPaste without a color: validate the slot, announce, call
     * testPasteBaseSlot and relay its message with matching styling.
     */
    private static int schematicPasteBase(class_2168 source, String rawSlot) {
        ArenaSlot slot = ArenaSlot.fromString(rawSlot).orElse(null);
        if (slot == null) {
            error(source, "cubaoutils.command.invalid_slot");
            return 0;
        }

        info(source, class_2561.method_43469("cubaoutils.schem.base_pasting", yellow(slot.name())));
        CubaoGameManager.TeamResult result = CubaoGameManager.testPasteBaseSlot(source.method_9211(), slot);
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }
        success(source, result.message());
        return 1;
    }

    /**
     * Same validation order as schematicPaste, but goes through adminPasteSlot and names the color
     * in the announcement line.
     */
    private static int schematicAdminPaste(class_2168 source, String rawSlot, String rawColor) {
        ArenaSlot slot = ArenaSlot.fromString(rawSlot).orElse(null);
        TotemColor color = TotemColor.fromString(rawColor).orElse(null);
        if (slot == null) {
            error(source, "cubaoutils.command.invalid_slot");
            return 0;
        }
        if (color == null) {
            error(source, "cubaoutils.command.invalid_color");
            return 0;
        }

        info(source, class_2561.method_43469(
                "cubaoutils.schem.admin_pasting",
                yellow(slot.name()),
                color.displayName()));
        CubaoGameManager.TeamResult result = CubaoGameManager.adminPasteSlot(source.method_9211(), slot, color);
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }
        success(source, result.message());
        return 1;
    }

    /**
     * Admin counterpart of schematicPasteBase, calling adminPasteBaseSlot after the same slot
     * check and announcement.
     */
    private static int schematicAdminPasteBase(class_2168 source, String rawSlot) {
        ArenaSlot slot = ArenaSlot.fromString(rawSlot).orElse(null);
        if (slot == null) {
            error(source, "cubaoutils.command.invalid_slot");
            return 0;
        }

        info(source, class_2561.method_43469("cubaoutils.schem.admin_base_pasting", yellow(slot.name())));
        CubaoGameManager.TeamResult result = CubaoGameManager.adminPasteBaseSlot(source.method_9211(), slot);
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }
        success(source, result.message());
        return 1;
    }

    /**
     * Announces the clearing of one slot before testClearSlot runs and relays the manager's result
     * message with success or error styling.
     */
    private static int schematicClear(class_2168 source, String rawSlot) {
        ArenaSlot slot = ArenaSlot.fromString(rawSlot).orElse(null);
        if (slot == null) {
            error(source, "cubaoutils.command.invalid_slot");
            return 0;
        }

        info(source, class_2561.method_43469("cubaoutils.schem.slot_clearing", yellow(slot.name())));
        CubaoGameManager.TeamResult result = CubaoGameManager.testClearSlot(source.method_9211(), slot);
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }
        success(source, result.message());
        return 1;
    }

    /**
     * No argument to validate; the clearing notice is always sent first, then the manager's result
     * is relayed.
     */
    private static int schematicClearAll(class_2168 source) {
        info(source, class_2561.method_43471("cubaoutils.reset.clearing"));
        CubaoGameManager.TeamResult result = CubaoGameManager.testClearArena(source.method_9211());
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }

        success(source, result.message());
        return 1;
    }

    /**
     * On success this method sends nothing itself and returns 1; only a failure message from
     * startGame is shown here.
     */
    private static int matchStart(class_2168 source) {
        CubaoGameManager.StartResult result = CubaoGameManager.startGame(source.method_9211());
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }
        return 1;
    }

    /**
     * Same shape as matchStart but calls forceStartGame, again relaying only a failure message.
     */
    private static int matchForceStart(class_2168 source) {
        CubaoGameManager.StartResult result = CubaoGameManager.forceStartGame(source.method_9211());
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }
        return 1;
    }

    /**
     * A false result from emergencyReset is treated as "nothing to reset" and shown as a warning
     * with 0; success sends no message from here.
     */
    private static int matchReset(class_2168 source) {
        if (!CubaoGameManager.emergencyReset(source.method_9211())) {
            warning(source, class_2561.method_43471("cubaoutils.command.match.reset.not_needed"));
            return 0;
        }
        return 1;
    }

    /**
     * Calls the same emergencyReset as matchReset; the only difference is the recover.started
     * confirmation sent on success.
     */
    private static int matchRecover(class_2168 source) {
        if (!CubaoGameManager.emergencyReset(source.method_9211())) {
            warning(source, class_2561.method_43471("cubaoutils.command.match.reset.not_needed"));
            return 0;
        }
        success(source, class_2561.method_43471("cubaoutils.command.recover.started"));
        return 1;
    }

    /**
     * Two guards in order: no active game, then the RESETTING phase. stopGame is reached only when
     * a game is active and not already resetting, so a reset under way is never interrupted
     * through this command.
     */
    private static int matchEnd(class_2168 source) {
        if (!CubaoGameManager.isGameActive(source.method_9211())) {
            warning(source, class_2561.method_43471("cubaoutils.command.no_active_game"));
            return 0;
        }
        if (CubaoGameManager.getPhase(source.method_9211()) == GamePhase.RESETTING) {
            warning(source, class_2561.method_43471("cubaoutils.reset.in_progress"));
            return 0;
        }
        CubaoGameManager.stopGame(source.method_9211());
        return 1;
    }

    /**
     * One status line from a single panelSnapshot (phase, assigned players, online players,
     * selected teams), followed by a fixed hint line; always returns 1.
     */
    private static int matchStatus(class_2168 source) {
        CubaoGameManager.PanelSnapshot snapshot = CubaoGameManager.panelSnapshot(source.method_9211());
        info(source, class_2561.method_43469(
                "cubaoutils.command.match.status",
                snapshot.phase().displayName(),
                white(snapshot.assignedPlayers()),
                white(snapshot.onlinePlayers()),
                white(snapshot.selectedTeams())));
        info(source, class_2561.method_43471("cubaoutils.command.match.status_hint"));
        return 1;
    }

    /**
     * Reads the player with method_9207 directly instead of requirePlayer, so a non-player source
     * makes it throw CommandSyntaxException out to the dispatcher rather than getting the
     * player_only message.
     */
    private static int testFullMatch(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        CubaoGameManager.StartResult result = CubaoGameManager.testFullMatchAlone(player);
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }

        success(source, result.message());
        return 1;
    }

    /**
     * Validates the color, then relays testEliminateTeam's message with success or error styling
     * and returns 1 or 0.
     */
    private static int testEliminate(class_2168 source, String rawColor) {
        TotemColor color = TotemColor.fromString(rawColor).orElse(null);
        if (color == null) {
            error(source, "cubaoutils.command.invalid_color");
            return 0;
        }

        CubaoGameManager.TeamResult result = CubaoGameManager.testEliminateTeam(source.method_9211(), color);
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }

        success(source, result.message());
        return 1;
    }

    /**
     * Same flow as testEliminate, calling testVictory for the given color.
     */
    private static int testVictory(class_2168 source, String rawColor) {
        TotemColor color = TotemColor.fromString(rawColor).orElse(null);
        if (color == null) {
            error(source, "cubaoutils.command.invalid_color");
            return 0;
        }

        CubaoGameManager.TeamResult result = CubaoGameManager.testVictory(source.method_9211(), color);
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }

        success(source, result.message());
        return 1;
    }

    /**
     * No argument; relays testDraw's message and returns 1 only on success.
     */
    private static int testDraw(class_2168 source) {
        CubaoGameManager.TeamResult result = CubaoGameManager.testDraw(source.method_9211());
        if (!result.success()) {
            error(source, result.message());
            return 0;
        }

        success(source, result.message());
        return 1;
    }

    /**
     * Turns the exception method_9207 throws for a non-player source into the player_only error
     * plus a null return; every caller must check for null and return 0.
     */
    private static class_3222 requirePlayer(class_2168 source) {
        try {
            return source.method_9207();
        } catch (CommandSyntaxException exception) {
            error(source, "cubaoutils.command.player_only");
            return null;
        }
    }

    /**
     * Captures the world value and the same five position and angle values that setTp and setPoint
     * print, so the saved point matches what the command reports.
     */
    private static CubaoPersistentState.ServerPlayerPoint pointFrom(class_3222 player) {
        return new CubaoPersistentState.ServerPlayerPoint(
                player.method_51469().method_27983(),
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                player.method_36454(),
                player.method_36455());
    }

    /**
     * Returns the lower-cased name when it matches POINT_NAME and null otherwise, for example
     * "Spawn_1" becomes "spawn_1" while "spawn.1" gives null. Lower-casing with Locale.ROOT keeps
     * the result independent of the server's default locale.
     */
    private static String normalizePoint(String raw) {
        if (raw == null) {
            return null;
        }
        String value = raw.toLowerCase(Locale.ROOT);
        return POINT_NAME.matcher(value).matches() ? value : null;
    }

    /**
     * Two decimals with Locale.ROOT, so the separator is always a dot: 64.5 becomes "64.50"
     * whatever the server's locale.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * One decimal for yaw and pitch, also with Locale.ROOT: 180 becomes "180.0".
     */
    private static String formatAngle(float value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Styles the message with field_1060, the same constant green() uses, and adds the shared
     * prefix before sending.
     */
    private static void success(class_2168 source, class_2561 message) {
        send(source, prefixed(message.method_27661().method_27692(class_124.field_1060)));
    }

    /**
     * Uses field_1065, the same constant applied to the prefix itself.
     */
    private static void warning(class_2168 source, class_2561 message) {
        send(source, prefixed(message.method_27661().method_27692(class_124.field_1065)));
    }

    /**
     * Uses field_1080 for neutral report lines such as the help, status and listing output.
     */
    private static void info(class_2168 source, class_2561 message) {
        send(source, prefixed(message.method_27661().method_27692(class_124.field_1080)));
    }

    /**
     * Key form of error: builds a translatable text from the key and args, so callers can pass
     * plain values such as yellow(name) as arguments.
     */
    private static void error(class_2168 source, String key, Object... args) {
        send(source, prefixed(class_2561.method_43469(key, args).method_27692(class_124.field_1061)));
    }

    /**
     * Text form of error, used when a service already returned a ready message, such as a
     * TeamResult or StartResult message.
     */
    private static void error(class_2168 source, class_2561 message) {
        send(source, prefixed(message.method_27661().method_27692(class_124.field_1061)));
    }

    /**
     * Single sending point for every message in this class, so all output goes to the same source
     * through method_45068.
     */
    private static void send(class_2168 source, class_2561 message) {
        source.method_45068(message);
    }

    /**
     * Builds the prefix from the cubaoutils.prefix key styled with field_1065 and appends the
     * message to it; the message keeps its own styling.
     */
    private static class_5250 prefixed(class_2561 message) {
        return class_2561.method_43471("cubaoutils.prefix")
                .method_27692(class_124.field_1065)
                .method_10852(message);
    }

    /**
     * Converts any value with String.valueOf, so numbers, enum names and null all become literal
     * text styled with field_1054.
     */
    private static class_2561 yellow(Object value) {
        return class_2561.method_43470(String.valueOf(value)).method_27692(class_124.field_1054);
    }

    /**
     * Same as yellow but styled with field_1068; used for coordinates and counts.
     */
    private static class_2561 white(Object value) {
        return class_2561.method_43470(String.valueOf(value)).method_27692(class_124.field_1068);
    }

    /**
     * Restyles an existing text with field_1061, the constant error messages use; used for the
     * "missing" status marks.
     */
    private static class_2561 red(class_2561 value) {
        return value.method_27661().method_27692(class_124.field_1061);
    }

    /**
     * Restyles an existing text with field_1060, the constant success messages use; used for the
     * "ok" status marks.
     */
    private static class_2561 green(class_2561 value) {
        return value.method_27661().method_27692(class_124.field_1060);
    }

    /**
     * Pairs the label shown in the tp success message with the point to move to: "lobby", the
     * slot's enum name, or the normalized point name.
     */
    private record Destination(String name, CubaoPersistentState.SavedPoint point) {
    }
}
