/*
 * Checks the /cubao command tree end to end: each test scripts players joining, moving, ticking
 * and typing commands through the inherited run, expect and pick helpers, then reads back the
 * chat, actionbar, title, screen and entity lines they return. Operator-only branches are probed
 * with a non-op player, whose attempts come back as unknown commands, and several tests then call
 * match recover to start an arena reset and check that lobby-only commands refuse. Later steps
 * inside a test rely on the state earlier steps left, so they can't be reordered freely.
 */
package com.melmevik.cubaoutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Jobs 4-8, 10-16 and 18-20: the /cubao commands and their tab suggestions. */
class CommandsTest extends GameTest {
    @Test
    void helpListsPlayerCommandsAndTheAdminPageOnlyForOps() {
        run("join alice op", "join bob");
        String player = run("as bob /cubao help");
        assertTrue(player.contains("[bob] chat: [Cubão] Cubão commands:\n[bob] chat: [Cubão] /cubao menu: open the game panel"), player);
        assertTrue(player.contains("/cubao help: show this list"), player);
        assertFalse(player.contains("Operators"), player);
        expect("as alice /cubao help", "[alice] chat: [Cubão] Operators: /cubao help admin lists the admin commands.");
        String admin = expect("as alice /cubao help admin", "[alice] chat: [Cubão] Cubão admin commands:");
        assertEquals(7, admin.lines().count(), admin);
        expect("as bob /cubao help admin", "[bob] chat: Unknown or incomplete command: cubao help admin");
    }

    @Test
    void menuOpensThePanelOnModdedClientsOnlyInTheLobby() {
        run("join alice op", "join bob", "join carol vanilla");
        run("as bob /cubao menu");
        expect("screen bob", "[bob] screen: CubaoPanelScreen");
        expect("as carol /cubao menu", "[carol] chat: [Cubão] Nobody could get the screen: the Cubão mod must be installed");
        expect("as alice /cubao menu carol", "[alice] chat: [Cubão] Nobody could get the screen");
        // With @a the run prints nothing but a newline although carol cannot get the screen: here
        // alice and bob can open it, so no failure message is sent, unlike the earlier
        // single-target case with carol.
        assertEquals("\n", run("as alice /cubao menu @a"));
        expect("screen alice", "[alice] screen: CubaoPanelScreen");
        expect("as bob /cubao menu alice", "Unknown or incomplete command");

        // Screens are closed first so the later screen check can only see a panel opened after
        // recover; recover starts an arena reset, during which every player gets the wait
        // actionbar instead.
        run("close alice", "close bob", "as alice /cubao match recover");
        String blocked = run("as alice /cubao menu @a");
        for (String player : new String[]{"alice", "bob", "carol"}) {
            assertTrue(blocked.contains("[" + player + "] actionbar: The arena is being reset. Please wait."), blocked);
        }
        expect("screen bob", "[bob] screen: none");
    }

    @Test
    void equipeOpensTheTeamScreenAfterCheckingTheColour() {
        run("join alice op", "join bob", "join carol vanilla");
        run("as bob /cubao equipe roxo");
        expect("screen bob", "text \"Purple Team\"");
        run("close bob", "as alice /cubao equipe red bob");
        expect("screen bob", "text \"Red Team\"");
        expect("as alice /cubao equipe azul carol", "Nobody could get the screen");
        expect("as bob /cubao equipe verde alice", "Unknown or incomplete command");
        run("close bob", "as alice /cubao match recover");
        // During the reset the colour is still checked first: laranja is rejected with the list of
        // accepted colours, while verde passes and only then meets the reset block.
        expect("as alice /cubao equipe laranja bob", "[alice] chat: [Cubão] Unknown color: use vermelho, verde, azul or roxo");
        expect("as alice /cubao equipe verde bob", "[bob] actionbar: The arena is being reset. Please wait.");
        expect("screen bob", "screen: none");
    }

    @Test
    void equipesListsTeamsInSlotOrder() {
        run("join alice op", "join bob");
        expect("as alice /cubao equipes", "[alice] chat: [Cubão] No team has players yet.");
        pick("bob", "roxo");
        pick("alice", "verde");
        expect("as alice /cubao equipes", "[Cubão] Teams:\n[alice] chat: [Cubão] Purple: 1/1 players, slot A\n"
                + "[alice] chat: [Cubão] Green: 1/1 players, slot B");
        expect("as bob /cubao equipes", "Unknown or incomplete command");
    }

    @Test
    void modoSwitchesAndTrimsTeamsOnlyInTheLobby() {
        run("join alice op", "join bob");
        expect("as alice /cubao modo", "[alice] chat: [Cubão] Current mode: Solo");
        expect("as alice /cubao modo dupla", "[alice] chat: [Cubão] Mode set to Duo: 2 players per team.");
        pick("alice", "verde");
        pick("bob", "verde");
        expect("as alice /cubao equipes", "Green: 2/2 players, slot A");
        expect("as alice /cubao modo solo", "Mode set to Solo: 1 player per team.");
        expect("as alice /cubao equipes", "Green: 1/1 players, slot A");
        run("as alice /cubao match recover");
        expect("as alice /cubao modo dupla", "[alice] chat: [Cubão] The mode can only be changed in the lobby.");
        expect("as alice /cubao modo", "Current mode: Solo");
    }

    @Test
    void lobbyeditLiftsAndRestoresTheLobbyProtection() {
        setup();
        run("join bob", "hold bob minecraft:stone");
        expect("break bob 5 80 5", "[bob] actionbar: The lobby is protected.\n[bob] break of");
        expect("use bob 5 80 5 up", "[bob] actionbar: The lobby is protected.\n[bob] use on 5 80 5 was refused");
        run("hold bob minecraft:water_bucket");
        expect("use bob 5 80 5 up", "[bob] actionbar: The lobby is protected.\n[bob] use on 5 80 5 was refused");
        expect("as alice /cubao lobbyedit on", "[alice] chat: [Cubão] Lobby protection is off: the lobby can now be edited.");
        expect("break bob 5 80 5", "[bob] broke cubaoutils:glowing_yellow_concrete");
        expect("as alice /cubao lobbyedit off", "Lobby protection is on again");
        expect("break bob 6 80 5", "[bob] actionbar: The lobby is protected.");
    }

    @Test
    void slotCommandsSaveAnchorTeleportAndRotation() {
        run("join alice op", "move alice 12.5 70 -4.25 90 15");
        expect("as alice /cubao slots", "Slot A: anchor missing, teleport missing");
        expect("as alice /cubao setslot A", "[alice] chat: [Cubão] Anchor of slot A set to 12, 70, -5.");
        expect("as alice /cubao settp b", "[alice] chat: [Cubão] Teleport of slot B saved at 12.50, 70.00, -4.25 (yaw 90.0, pitch 15.0).");
        expect("as alice /cubao setslot E", "[alice] chat: [Cubão] Unknown slot: use A, B, C or D.");
        expect("as alice /cubao settp E", "Unknown slot");
        // Setting an anchor needs a player's position, so the console is refused, while
        // setrotation works from the console because its angle is an argument.
        expect("console /cubao setslot C", "[console] [Cubão] Only a player can use this command.");
        String slots = run("as alice /cubao slots");
        assertTrue(slots.contains("Slot A: anchor OK, teleport missing\n[alice] chat: [Cubão] Slot B: anchor missing, teleport OK"), slots);
        // 450 is saved as 90 and -90 as 270, the same floorMod wrap that
        // CubaoSchematicService.normalizeRotation applies; 45 is refused because it is not a
        // multiple of 90.
        expect("as alice /cubao setrotation A 450", "[alice] chat: [Cubão] Rotation of slot A set to 90 degrees.");
        expect("console /cubao setrotation C -90", "Rotation of slot C set to 270 degrees.");
        expect("as alice /cubao setrotation A 45", "Invalid rotation: use a multiple of 90 (0, 90, 180 or 270).");
        expect("as alice /cubao setrotation A ninety", "Invalid rotation");
        expect("as alice /cubao setrotation Q 90", "Unknown slot");
        String status = run("as alice /cubao setup status");
        assertTrue(status.contains("Slot A: anchor OK, teleport missing, rotation 90 degrees"), status);
        assertTrue(status.contains("Slot C: anchor missing, teleport missing, rotation 270 degrees"), status);
    }

    @Test
    void pointsAreSavedListedAndDeleted() {
        run("join alice op");
        expect("as alice /cubao points", "[alice] chat: [Cubão] No points saved yet.");
        run("move alice 10.25 64 -7.5 45 10");
        expect("as alice /cubao setpoint Spawn", "[alice] chat: [Cubão] Point spawn saved at 10.25, 64.00, -7.50 (yaw 45.0, pitch 10.0).");
        expect("as alice /cubao setpoint a", "[alice] chat: [Cubão] A is a slot name and cannot be used as a point name.");
        expect("as alice /cubao setpoint a.b", "Invalid point name: use 1 to 32 letters, digits, _ or -.");
        expect("console /cubao setpoint x", "Only a player can use this command.");
        run("move alice -3 70 2 -90 0");
        // Saving the point lobby also moves the overworld spawn to the block -3 70 2 with angle
        // -90.
        expect("as alice /cubao setpoint lobby", "[server] world spawn of minecraft:overworld set to -3 70 2 angle -90.0");
        // The listing is alphabetical, so lobby comes before spawn.
        expect("as alice /cubao points", "Saved points:\n[alice] chat: [Cubão] lobby: -3.00, 70.00, 2.00 (yaw -90.0, pitch 0.0)\n"
                + "[alice] chat: [Cubão] spawn: 10.25, 64.00, -7.50 (yaw 45.0, pitch 10.0)");
        expect("as alice /cubao delpoint SPAWN", "[alice] chat: [Cubão] Point spawn deleted.");
        expect("as alice /cubao delpoint spawn", "[alice] chat: [Cubão] There is no point named spawn.");
        assertFalse(run("as alice /cubao points").contains("spawn"));
    }

    @Test
    void tpAndLobbyMovePlayersToSavedPlaces() {
        run("join alice op", "join bob", "move alice 10.25 64 -7.5 45 10", "as alice /cubao setpoint spawn");
        expect("as alice /cubao tp lobby", "[alice] chat: [Cubão] Nowhere to teleport: lobby is not set or does not exist.");
        expect("as alice /cubao tp A", "Nowhere to teleport: A is not set");
        expect("as alice /cubao tp nowhere", "Nowhere to teleport: nowhere is not set");
        run("move alice 0 64 0 0 0");
        expect("as alice /cubao tp spawn", "[alice] chat: [Cubão] Teleported 1 player to spawn.");
        expect("entities", "player alice at 10.25 64.00 -7.50 yaw 45.0");
        // The point hell is saved in the nether, so tp hell moves bob across worlds and his
        // position is then read from the_nether.
        run("move alice 1.5 65 2.5 180 0", "as alice /cubao settp c", "move alice 0 0 0 0 0 minecraft:the_nether", "as alice /cubao setpoint hell");
        expect("as alice /cubao tp c @a", "[alice] chat: [Cubão] Teleported 2 players to C.");
        expect("entities", "player bob at 1.50 65.00 2.50 yaw 180.0");
        expect("as alice /cubao tp hell bob", "Teleported 1 player to hell.");
        expect("entities minecraft:the_nether", "player bob at 0.00 0.00 0.00");
        expect("as bob /cubao tp spawn", "Unknown or incomplete command");

        // bob may use lobby only on himself; the console can name a target, but without one it is
        // refused, having no player to move.
        run("move alice 5 70 5 90 0", "as alice /cubao setpoint lobby");
        expect("as bob /cubao lobby", "[bob] chat: [Cubão] Teleported 1 player to lobby.");
        expect("entities", "player bob at 5.00 70.00 5.00 yaw 90.0");
        expect("as bob /cubao lobby alice", "Unknown or incomplete command");
        run("move alice 0 64 0 0 0");
        expect("console /cubao lobby alice", "[console] [Cubão] Teleported 1 player to lobby.");
        expect("entities", "player alice at 5.00 70.00 5.00");
        expect("console /cubao lobby", "Only a player can use this command.");
    }

    @Test
    void clearteamsEmptiesTheTeamsExceptDuringAMatch() {
        run("join alice op", "join bob");
        pick("bob", "azul");
        expect("as alice /cubao clearteams", "[alice] chat: [Cubão] All players were removed from their teams.");
        expect("as alice /cubao equipes", "No team has players yet.");
        pick("bob", "azul");
        run("as alice /cubao match recover");
        expect("as alice /cubao clearteams", "[alice] chat: [Cubão] Teams cannot be cleared while a match is in progress.");
        expect("as alice /cubao match status", "players on a team: 1 of 2 online");
    }

    @Test
    void hologramsAreMarkedRebuiltUnmarkedAndCleared() {
        run("join alice op");
        expect("as alice /cubao holograms mark menu", "[alice] chat: [Cubão] No Easy NPC found within 4.5 blocks.");
        expect("as alice /cubao holograms unmark", "No marked NPC found within 4.5 blocks.");
        expect("as alice /cubao holograms rebuild", "No marked NPC within 96 blocks");
        expect("as alice /cubao holograms clear", "No holograms found within 96 blocks.");
        run("as alice /summon easy_npc:humanoid ~ ~ ~1");
        expect("as alice /cubao holograms mark laranja", "Unknown role: use menu, vermelho, verde, azul or roxo.");
        expect("as alice /cubao holograms mark menu", "[alice] chat: [Cubão] Nearest NPC marked as menu; 4 hologram displays created.");
        String entities = run("entities");
        assertEquals(4, entities.lines().filter(line -> line.contains("cubaoutils_hologram_menu")).count(), entities);
        assertTrue(entities.contains("at 0.50 66.42 1.50") && entities.contains("at 0.50 66.15 1.50"), entities);
        assertTrue(entities.contains("at 0.50 64.00 1.50 tags=[cubao_lobbynpc, cubao_menu, cubao_persistent]"), entities);
        expect("as alice /cubao holograms rebuild", "Rebuilt 4 hologram displays (1 menu NPCs, 0 team NPCs).");
        assertEquals(4, run("entities").lines().filter(line -> line.contains("text_display")).count());
        // Team roles are accepted in any case (AZUL) and tag the NPC cubao_choice and
        // cubao_choice_azul, the prefix CubaoSchematicService.repairLobby uses to find older team
        // NPCs in the lobby box; rebuild now counts it as a team NPC.
        expect("as alice /cubao holograms mark AZUL", "Nearest NPC marked as azul; 4 hologram displays created.");
        expect("entities", "tags=[cubao_choice, cubao_choice_azul, cubao_lobbynpc, cubao_persistent]");
        expect("as alice /cubao holograms rebuild", "(0 menu NPCs, 1 team NPCs)");
        // Unmarking leaves only cubao_persistent on the NPC and removes its four displays.
        expect("as alice /cubao holograms unmark", "[alice] chat: [Cubão] NPC unmarked; 4 hologram displays removed.");
        expect("entities", "tags=[cubao_persistent]");
        run("as alice /cubao holograms mark verde");
        expect("as alice /cubao holograms clear", "[alice] chat: [Cubão] Removed 4 hologram displays.");
        assertFalse(run("entities").contains("text_display"));
    }

    @Test
    void tabSuggestsTheArgumentsAndOnlyAllowedBranches() {
        run("join alice op", "join bob", "move alice 1 64 1", "as alice /cubao setpoint zeta", "as alice /cubao setpoint alpha");
        expect("tab bob /cubao ", "[bob] suggestions: help, menu, equipe, lobby");
        expect("tab alice /cubao m", "[alice] suggestions: menu, modo, match");
        expect("tab alice /cubao equipe ", "[alice] suggestions: vermelho, verde, azul, roxo");
        expect("tab alice /cubao schem paste C ", "[alice] suggestions: vermelho, verde, azul, roxo");
        expect("tab alice /cubao settp ", "[alice] suggestions: A, B, C, D");
        expect("tab alice /cubao setrotation D ", "[alice] suggestions: 0, 90, 180, 270");
        expect("tab alice /cubao holograms mark ", "[alice] suggestions: menu, vermelho, verde, azul, roxo");
        expect("tab alice /cubao delpoint ", "[alice] suggestions: alpha, zeta");
        expect("tab alice /cubao tp ", "[alice] suggestions: lobby, A, B, C, D, alpha, zeta");
        run("as alice /cubao setpoint lobby");
        // Once lobby is also a saved point, tp still names it once; the newline ends the expected
        // text right after zeta. delpoint, which lists only points, now shows lobby in its sorted
        // place.
        expect("tab alice /cubao tp ", "[alice] suggestions: lobby, A, B, C, D, alpha, zeta\n");
        expect("tab alice /cubao delpoint ", "[alice] suggestions: alpha, lobby, zeta");
    }

    @Test
    void matchStartChecksTheSetupAndEndResetRecoverStopIt() {
        run("join alice op", "join bob");
        String start = "as alice /cubao match start";
        expect(start, "[alice] chat: [Cubão] The lobby point is not set: use /cubao setup or /cubao setpoint lobby.");
        run("as alice /cubao setpoint lobby");
        expect(start, "[alice] chat: [Cubão] No team has been chosen yet.");
        pick("bob", "azul");
        expect(start, "[alice] chat: [Cubão] At least two teams are needed to start.");
        run("as alice /cubao modo dupla");
        pick("alice", "vermelho");
        expect(start, "[alice] chat: [Cubão] The Blue team has 1 of 2 players.");
        run("as alice /cubao modo solo");
        expect(start, "[alice] chat: [Cubão] Slot A has no anchor: set it with /cubao setslot.");
        run("move alice 0 -15 -78", "as alice /cubao setslot A");
        expect(start, "[alice] chat: [Cubão] Slot A has no teleport: set it with /cubao settp.");
        expect("as alice /cubao match end", "[alice] chat: [Cubão] No match is in progress.");

        run("as alice /cubao setup", "as alice /cubao clearteams");
        pick("bob", "azul");
        expect("as alice /cubao match forcestart", "[bob] actionbar: The match is starting...");
        expect("as alice /cubao match status", "[alice] chat: [Cubão] State: Preparing | players on a team: 1 of 2 online | teams chosen: 1");
        expect("entities", "player alice at 0.50 64.00 0.50 yaw 0.0 spectator");
        expect(start, "[alice] chat: [Cubão] A match is already in progress.");
        // After 150 ticks of preparation bob sees Get ready!; ending then cancels the match and
        // returns him in survival with full health and food and no items or effects.
        expect("tick 150", "[bob] title: Get ready!");
        String end = run("as alice /cubao match end");
        assertTrue(end.contains("[bob] title: Match cancelled\n[bob] subtitle: Returning to the lobby...\n"), end);
        assertTrue(end.contains("[alice] chat: Resetting the arena..."), end);
        expect("entities", "player bob at 0.50 64.00 0.50 yaw 0.0 survival health 20 food 20 items=[] effects=[]");
        // A second end or a start during the reset is refused; recover retries the reset, which
        // finishes two ticks later and empties the teams, and a start right after is told the
        // lobby is still unlocking.
        expect("as alice /cubao match end", "[alice] chat: [Cubão] The arena is being reset. Please wait.");
        expect(start, "[alice] chat: [Cubão] The arena is still being reset.");
        String recover = run("as alice /cubao match recover");
        assertTrue(recover.contains("[bob] chat: Retrying the arena reset...") && recover.contains("[alice] chat: [Cubão] Recovery started: the arena is being reset"), recover);
        expect("tick 2", "[bob] chat: The arena is reset. Back to the lobby!");
        expect(start, "[alice] chat: [Cubão] The lobby is unlocking. Try again in a moment.");
        expect("as alice /cubao equipes", "No team has players yet.");

        // Twenty more ticks unlock the lobby; forcestart followed by 220 ticks reaches Running,
        // and reset then sends its messages without the [Cubão] prefix.
        run("tick 20");
        pick("bob", "azul");
        run("as alice /cubao match forcestart", "tick 220");
        expect("as alice /cubao match status", "State: Running");
        String reset = expect("as alice /cubao match reset", "[bob] chat: Resetting the arena...");
        assertFalse(reset.contains("[Cubão]"), reset);
        expect("tick 2", "The arena is reset.");
        expect("as alice /cubao equipes", "No team has players yet.");
    }

    @Test
    void testCommandsSimulateResultsInTheLobbyAndDecideAMatch() {
        run("join alice op", "join bob", "as alice /cubao setpoint lobby");
        pick("bob", "verde");
        run("move bob 9 64 9");
        String eliminated = run("as alice /cubao test eliminar verde");
        assertTrue(eliminated.contains("[alice] title: Totem destroyed!\n[alice] subtitle: The Green team is out!"), eliminated);
        assertTrue(eliminated.contains("[bob] actionbar: You have been eliminated.\n[alice] chat: [Cubão] The Green team was eliminated."), eliminated);
        assertTrue(entity("alice").contains(" survival "));
        assertTrue(entity("bob").contains("at 9.00 64.00 9.00 yaw 0.0 spectator"));
        run("tick 159");
        assertTrue(entity("bob").contains(" spectator "));
        // bob stays a spectator for 159 ticks and is back at 0.50 64.00 0.50 in survival on tick
        // 160.
        run("tick");
        assertTrue(entity("bob").contains("at 0.50 64.00 0.50 yaw 0.0 survival"));

        // A victory shows the title and beacon sound and leaves alice in spectator; a draw then
        // returns her to survival once 160 ticks pass.
        String victory = run("as alice /cubao test vitoria azul");
        assertTrue(victory.contains("[bob] title: Victory!\n[bob] subtitle: The Blue team wins!"), victory);
        assertTrue(victory.contains("[bob] sound: minecraft:block.beacon.activate") && victory.contains("Victory given to the Blue team."), victory);
        assertTrue(entity("alice").contains(" spectator "));
        String draw = run("as alice /cubao test empate");
        assertTrue(draw.contains("[alice] title: Draw!\n[alice] subtitle: No totem is left standing."), draw);
        assertTrue(draw.contains("[alice] chat: [Cubão] The match was declared a draw."), draw);
        run("tick 160");
        assertTrue(entity("alice").contains(" survival "));
        expect("as alice /cubao test vitoria laranja", "Unknown color");
        expect("as alice /cubao test partida", "[alice] chat: [Cubão] The test match needs exactly one player online.");

        // test partida needs exactly one player online, so bob leaves first; the console is tried
        // before alice starts it.
        run("leave bob", "as alice /cubao setup");
        expect("console /cubao test partida", "[console] ");
        String alone = run("as alice /cubao test partida");
        assertTrue(alone.contains("[alice] chat: [Cubão] Test match started: you play alone against an empty team."), alone);
        expect("as alice /cubao test vitoria roxo", "[alice] chat: [Cubão] The Purple team is not in this match.");
        // alice plays Red alone against the empty Blue team, so eliminating Blue also wins for Red
        // and the state moves to Finishing. After 160 ticks the reset is still running and empate
        // waits; 30 more ticks and a new test match let empate end it in Finishing again.
        String won = run("as alice /cubao test eliminar azul");
        assertTrue(won.contains("[alice] title: Totem destroyed!") && won.contains("[alice] title: Victory!\n[alice] subtitle: The Red team wins!"), won);
        expect("as alice /cubao match status", "State: Finishing");
        run("tick 160");
        expect("as alice /cubao test empate", "[alice] chat: [Cubão] Wait for the arena reset to finish.");
        run("tick 30", "as alice /cubao test partida");
        expect("as alice /cubao test empate", "[alice] title: Draw!");
        expect("as alice /cubao match status", "State: Finishing");
    }
}
