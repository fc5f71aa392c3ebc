/*
 * Drives whole matches through the host console: GameTest's startMatch and playMatch begin a
 * match, "tick" lines advance game time, and the printed actionbar, title, sound, chat and break
 * lines are asserted, often with their order. The tests cover preparation and countdown,
 * elimination with the reset back to the lobby, a draw, break rules by phase and totem, building
 * near a totem, explosions, and a preparation that times out.
 */
package com.melmevik.cubaoutils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 27-30 and 33: a whole match, its break and build rules, and explosions. */
class MatchTest extends GameTest {
    @Test
    void preparationPastesSlotsPositionsPlayersAndCountsDown() {
        String start = startMatch();
        assertTrue(start.contains("[bob] actionbar: The match is starting..."), start);
        String prepared = run("tick 100");
        for (String notice : List.of("Clearing the arena...", "Arena cleared.", "Building Slot A (1/2)...",
                "Building Slot B (2/2)...", "Moving players to their bases...")) {
            assertTrue(prepared.contains("[bob] actionbar: " + notice), prepared);
        }
        expect("block " + BLUE_NUCLEUS, "cubaoutils:blue_nucleus");
        expect("block " + RED_NUCLEUS, "cubaoutils:red_nucleus");
        // alice stands 3.5 blocks south of her red nucleus, facing yaw 0, in adventure mode with
        // slowness 255 and no particles.
        assertTrue(entity("alice").startsWith("[entity] player alice at 0.50 -15.00 -77.50 yaw 0.0 adventure health 20 food 20 invulnerable"
                + " items=[1 minecraft:diamond_pickaxe, 16 minecraft:cooked_beef] effects=[slowness 255 (no particles)]"));
        assertTrue(entity("bob").startsWith("[entity] player bob at -72.50 -15.00 -0.50 yaw -90.0 adventure"));

        // A player pulled off the point is brought back by the arrival barrier.
        run("move bob -60 -15 -0.5");
        // Together with the 100 ticks above this makes 210 ticks after the start: the countdown
        // has run through every step but GO, which the single next tick brings.
        String countdown = run("tick 110");
        assertTrue(entity("bob").contains("at -72.50 -15.00 -0.50"));
        assertTrue(countdown.contains("[bob] actionbar: Players in position: 1/2"), countdown);
        // indexOf finds each step's first occurrence, and each must come after the one before, so
        // the titles and the rising pitches 0.95 to 1.25 are checked in order.
        int previous = -1;
        for (String step : List.of("[bob] title: Get ready!", "[bob] sound: minecraft:block.note_block.pling (volume 1.00, pitch 0.95)",
                "[bob] title: 3", "[bob] sound: minecraft:block.note_block.pling (volume 1.00, pitch 1.00)",
                "[bob] title: 2", "[bob] sound: minecraft:block.note_block.pling (volume 1.00, pitch 1.10)",
                "[bob] title: 1", "[bob] sound: minecraft:block.note_block.pling (volume 1.00, pitch 1.25)")) {
            assertTrue(countdown.indexOf(step) > previous, step + " in " + countdown);
            previous = countdown.indexOf(step);
        }
        assertFalse(countdown.contains("GO!"), countdown);
        String go = run("tick");
        assertTrue(go.contains("[alice] title: GO!\n[alice] subtitle: Protect your totem!"), go);
        assertTrue(go.contains("[bob] sound: minecraft:entity.ender_dragon.growl"), go);
        // From GO on, bob is in survival mode and the slowness is gone.
        assertTrue(entity("bob").contains("survival health 20 food 20 items=[1 minecraft:diamond_pickaxe, 16 minecraft:cooked_beef] effects=[]"));
    }

    @Test
    void brokenNucleusEliminatesTheTeamAndTheWinnerReturnsToTheLobby() {
        playMatch();
        // A block built in the arena goes with the reset.
        run("hold alice minecraft:stone", "use alice 5 -16 -75 up");
        assertTrue(breakBlueTotem("alice").contains("[alice] broke cubaoutils:blue_nucleus at -69 -14 -1"));
        // The elimination, victory and sound all arrive on the tick after the break, not with the
        // break itself.
        String result = run("tick");
        assertTrue(result.contains("[bob] title: Totem destroyed!\n[bob] subtitle: The Blue team is out!"), result);
        assertTrue(result.contains("[bob] actionbar: You have been eliminated."), result);
        assertTrue(result.contains("[bob] title: Victory!\n[bob] subtitle: The Red team wins!"), result);
        assertTrue(result.contains("[alice] sound: minecraft:block.beacon.activate"), result);
        assertTrue(entity("alice").contains(" spectator "));
        expect("as alice /cubao match status", "State: Finishing");

        // The reset notice appears on the 160th tick after the result tick and not before it.
        assertFalse(run("tick 159").contains("Resetting"));
        expect("tick", "[bob] chat: Resetting the arena...");
        expect("tick 2", "[bob] chat: The arena is reset. Back to the lobby!");
        for (String player : List.of("alice", "bob")) {
            assertTrue(entity(player).startsWith("[entity] player " + player + " at 0.50 81.00 3.50 yaw -180.0 survival health 20 food 20 items=[] effects=[]"));
        }
        expect("as alice /cubao equipes", "No team has players yet.");
        // The box is 15 by 6 by 15 blocks, which is 1350, so every block is air: the placed stone
        // and alice's red totem are both gone.
        expect("count -7 -16 -85 7 -11 -71 minecraft:air", "count: 1350");
        expect("block " + BLUE_NUCLEUS, "minecraft:air");
    }

    @Test
    void lastTwoTeamsFallingTogetherIsADraw() {
        playMatch();
        for (String nucleus : List.of(RED_NUCLEUS, BLUE_NUCLEUS)) {
            // setblock skips the break rules, so both nuclei vanish within the same tick.
            run("setblock " + nucleus + " minecraft:air");
        }
        String result = run("tick 6");
        assertTrue(result.contains("[alice] title: Draw!\n[alice] subtitle: No totem is left standing."), result);
        assertTrue(result.contains("[bob] sound: minecraft:block.beacon.deactivate (volume 1.00, pitch 0.90)"), result);
    }

    @Test
    void breakingFollowsThePhaseAndTheTotemRules() {
        setup();
        // A red nucleus outside the arena, plus a row of stone from x 30 to 33, used one block at
        // a time by the phase checks below.
        run("join bob", "setblock 10 64 10 cubaoutils:red_nucleus");
        for (int x = 30; x < 34; x++) {
            run("setblock " + x + " 64 30 minecraft:stone");
        }
        // In the lobby bob's break of a totem block is refused, while alice, joined as op, breaks
        // it.
        expect("break bob 10 64 10", "[bob] actionbar: Totem blocks cannot be broken in the lobby.\n[bob] break of");
        expect("break alice 10 64 10", "[alice] broke cubaoutils:red_nucleus");

        pick("alice", "vermelho");
        pick("bob", "azul");
        run("as alice /cubao match start");
        expect("break bob 30 64 30", "[bob] actionbar: Wait: the arena is being prepared.");
        // dave joins as op and carol does not; both are put in survival mode so that only the
        // match rules decide their breaks.
        run("join dave op", "join carol", "console /gamemode survival dave", "console /gamemode survival carol");
        expect("break dave 30 64 30", "[dave] broke minecraft:stone");
        run("tick 140");
        expect("break carol 31 64 30", "[carol] actionbar: Wait for the countdown to end.");
        // The 75 ticks bring the match to its running phase, and adminpaste adds a green totem in
        // slot C, which no team in this match uses.
        run("tick 75", "as alice /cubao schem adminpaste C verde");
        expect("break carol 31 64 30", "[carol] actionbar: You are not playing in this match.\n[carol] break of");
        expect("break dave 31 64 30", "[dave] broke");
        expect("break alice 0 -14 66", "[alice] actionbar: This totem is not in play.");
        expect("break alice 0 -13 -74", "[alice] actionbar: You cannot break your own team's totem.");
        expect("break alice " + BLUE_NUCLEUS, "[alice] actionbar: Break all of this totem's glass before its core!");
        // The same break is refused again while glass still surrounds the nucleus, and this time
        // the host's cancellation line is checked.
        expect("break alice " + BLUE_NUCLEUS, "[alice] break of cubaoutils:blue_nucleus at -69 -14 -1 was cancelled");
        expect("break alice 32 64 30", "[alice] broke");

        // Forcing a red win ends the match; another 160 ticks then bring the reset.
        run("as alice /cubao test vitoria vermelho", "console /gamemode survival carol");
        expect("break carol 33 64 30", "[carol] actionbar: The match is over.");
        run("tick 160");
        expect("break alice 33 64 30", "[alice] actionbar: The arena is being reset.");
    }

    @Test
    void buildingNearATotemIsRefusedWhileRunning() {
        playMatch();
        run("hold alice minecraft:stone");
        // Placing against 2 -16 -76 is refused next to alice's totem, while 3 -16 -76 one block
        // east is allowed.
        expect("use alice 2 -16 -76 up", "[alice] actionbar: You cannot build right next to a totem.\n[alice] use on 2 -16 -76 was refused");
        expect("use alice 3 -16 -76 up", "[alice] placed minecraft:stone at 3 -15 -76");
        // Pitch 90 turns alice to look straight down.
        run("move alice 0.5 -15 -77.5 0 90", "hold alice minecraft:water_bucket");
        expect("use alice 2 -16 -76 up", "use on 2 -16 -76 was refused");
        expect("use alice 0 -16 -78 up", "[alice] placed minecraft:water at 0 -15 -78");
        // The bucket's own ray goes where alice looks: down the side of her totem.
        run("move alice 0.5 -15 -76.5 0 20", "hold alice minecraft:lava_bucket");
        expect("use alice 0 -16 -80 up", "[alice] use of minecraft:lava_bucket was refused");
        // Nothing reached 0 -15 -80, so the refusal stopped the lava from being placed at all.
        expect("block 0 -15 -80", "minecraft:air");
    }

    @Test
    void explosionsSpareNucleiAndTheLobby() {
        setup();
        run("as alice /cubao schem paste A vermelho");
        // Of 28 blocks in reach, only the nucleus survives, while the glass above it is destroyed.
        expect("explode " + RED_NUCLEUS + " 3", "destroyed 27 of 28 blocks");
        expect("block " + RED_NUCLEUS, "cubaoutils:red_nucleus");
        expect("block 0 -13 -74", "minecraft:air");
        // With lobby editing on the world takes any change, so only the explosion spares the lobby.
        run("as alice /cubao lobbyedit on");
        // Lobby blocks within reach all survive the explosion.
        expect("explode 0 80 3 3", "destroyed 0 of 29 blocks");
        run("setblock 50 64 50 minecraft:stone");
        // Outside the lobby and the arena an explosion breaks blocks as usual.
        expect("explode 50 64 50 2", "destroyed 1 of 1 blocks");
    }

    @Test
    void aMissingPlayerTimesThePreparationOutAndTheTeamsAreKept() {
        startMatch();
        // bob leaves 95 ticks into the preparation, and the next 100 ticks run past its time
        // limit.
        run("tick 95", "leave bob");
        String failed = run("tick 100");
        assertTrue(failed.contains("[alice] actionbar: Players in position: 1/2"), failed);
        assertTrue(failed.contains("[alice] chat: The match could not start: Not every player reached their base in time (1/2).\n"
                + "[alice] actionbar: \n[alice] chat: Resetting the arena..."), failed);
        assertTrue(failed.contains("[alice] chat: The arena is reset. Back to the lobby!"), failed);
        // The failed start returns everyone to the lobby but keeps the team picks made before it.
        expect("as alice /cubao equipes", "Red: 1/1 players, slot A");
    }
}
