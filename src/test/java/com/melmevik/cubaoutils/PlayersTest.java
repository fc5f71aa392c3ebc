/*
 * Drives a simulated server through GameTest's run, expect and entity helpers to check where
 * players end up when they join, leave, die and come back, both in the lobby and in each phase of
 * a match. Each test feeds scripted commands in order and then matches substrings of the entity
 * dump, so later steps depend on the state that earlier ones left. The match tests also rely on
 * tick counts to move the match between phases. One test checks which entities an arena reset
 * removes, and one checks the delayed lobby hologram rebuild.
 */
package com.melmevik.cubaoutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Jobs 31, 32 and 35: joins, leaves and respawns, entity loading, and the lobby's own hologram rebuild. */
class PlayersTest extends GameTest {
    @Test
    void rejoiningTheLobbyDropsTheTeamAndClearsOnlyStaleState() {
        // Alice saves the lobby point at 5 70 5 facing yaw 90, so that is where a returning player
        // is expected to land when no match is running.
        run("join alice op", "move alice 5 70 5 90 0", "as alice /cubao setpoint lobby", "join bob", "hold bob minecraft:stone");
        run("leave bob", "move alice 0 64 0", "join bob");
        // Bob rejoins at the saved lobby point with the stone he was holding still in his
        // inventory, so a plain rejoin restores his position but does not wipe his items.
        assertTrue(entity("bob").contains("at 5.00 70.00 5.00 yaw 90.0 survival health 20 food 20 items=[1 minecraft:stone]"));
        pick("bob", "azul");
        // Bob leaves after picking a team, and rejoining must drop him from it, as the team list
        // checked next shows.
        run("leave bob", "join bob");
        expect("as alice /cubao equipes", "No team has players yet.");
        assertTrue(entity("bob").contains("items=[1 minecraft:stone]"));
        // A game mode only a match gives is a leftover: the player comes back fully restored.
        run("console /gamemode adventure bob", "leave bob", "join bob");
        assertTrue(entity("bob").contains("survival health 20 food 20 items=[]"));
        // Dying outside a match also sends bob back to the lobby point with his stone kept.
        run("hold bob minecraft:stone", "move bob 9 64 9", "die bob");
        assertTrue(entity("bob").contains("at 5.00 70.00 5.00 yaw 90.0 survival health 20 food 20 items=[1 minecraft:stone]"));
    }

    @Test
    void playersJoiningLeavingAndRespawningMidMatchGetTheirPlace() {
        startMatch();
        // Bob leaves before the countdown ends, so his rejoin shows his place during preparation,
        // while carol joins for the first time and may only watch.
        run("leave bob");
        expect("join carol", "[carol] actionbar: A match is in progress: you are watching as a spectator.");
        assertTrue(entity("carol").contains("at 0.50 81.00 3.50 yaw -180.0 spectator"));
        expect("join bob", "[bob] actionbar: The match is starting...");
        assertTrue(entity("bob").contains("at 0.50 81.00 3.50 yaw -180.0 survival"));
        // The tick counts step the match forward. After 95 ticks, and again after 45 more, a
        // rejoin puts bob at his team point in adventure mode, no matter where he stood when he
        // left.
        run("tick 95", "move bob 9 64 9", "leave bob", "join bob");
        assertTrue(entity("bob").contains("at -72.50 -15.00 -0.50 yaw -90.0 adventure"));
        run("tick 45", "move bob 9 64 9", "leave bob", "join bob");
        assertTrue(entity("bob").contains("at -72.50 -15.00 -0.50 yaw -90.0 adventure"));
        // 75 more ticks end the countdown. From then on a death respawns bob in survival at his
        // team point, 0.1 above the join height.
        expect("tick 75", "[bob] title: GO!");
        run("move bob -60 -15 5", "die bob");
        assertTrue(entity("bob").contains("at -72.50 -14.90 -0.50 yaw -90.0 survival"));
        // Carol joined mid-match, so dying keeps her a spectator.
        run("die carol");
        assertTrue(entity("carol").contains(" spectator "));

        run("leave bob", "tick 5", "join bob");
        assertTrue(entity("bob").contains("at -72.50 -15.00 -0.50 yaw -90.0 survival health 20 food 20 items=[1 minecraft:diamond_pickaxe"));
        // After breakBlueTotem and one tick, bob's death leaves him a spectator, and a rejoin does
        // not bring him back into play.
        breakBlueTotem("alice");
        run("tick", "die bob");
        assertTrue(entity("bob").contains(" spectator "));
        run("leave bob", "join bob");
        assertTrue(entity("bob").contains(" spectator "));
        // By 160 ticks after bob leaves, a newcomer is told the arena is being reset. One tick
        // later bob rejoins to the lobby with no items and no effects, and carol is back there in
        // survival.
        run("leave bob", "tick 160");
        expect("join dave", "[dave] chat: The arena is being reset. Please wait.");
        run("tick", "join bob");
        assertTrue(entity("bob").contains("at 0.50 81.00 3.50 yaw -180.0 survival health 20 food 20 items=[] effects=[]"));
        assertTrue(entity("carol").contains("at 0.50 81.00 3.50 yaw -180.0 survival"));
    }

    @Test
    void aPlayerWhoLeftAMatchIsClearedWhenBackDuringTheNextOne() {
        // Alice leaves during the first match, which is then ended from the console. She returns
        // only during a second match that bob starts, and she must come back as a spectator with
        // her old inventory and effects cleared.
        setup();
        run("as alice /cubao test partida", "tick 215", "leave alice", "console /cubao match end", "tick 22",
                "join bob op", "as bob /cubao test partida", "tick 215");
        expect("join alice", "[alice] actionbar: A match is in progress: you are watching as a spectator.");
        assertTrue(entity("alice").contains("at 0.50 81.00 3.50 yaw -180.0 spectator health 20 food 20 items=[] effects=[]"));
    }

    @Test
    void resetRemovesPetsAndArenaEntitiesButKeepsMapEntities() {
        setup();
        // An owned wolf, a persistent-tagged zombie and a humanoid are summoned before the match.
        // Untagged zombies, a tamed horse and a zombie given the runtime tag are summoned while it
        // runs, one near the arena and the rest out at x 200 or 210.
        run("as alice /summon minecraft:wolf ~ ~ ~ {Owner:[I;1,2,3,4]}",
                "as alice /summon minecraft:zombie 4 -14 -72 {Tags:[\"cubao_persistent\"]}",
                "as alice /summon easy_npc:humanoid 3 -14 -72",
                "as alice /cubao test partida", "tick 215",
                "as alice /summon minecraft:zombie 2 -14 -72", "as alice /summon minecraft:zombie 200 -14 -72",
                "as alice /summon minecraft:horse 200 -14 -72 {Tame:1b}",
                "as alice /summon minecraft:zombie 210 -14 -72 {Tags:[\"cubao_match_runtime\"]}");
        String running = run("entities");
        // Exactly two lines may carry the runtime tag while the match runs, and nothing may be
        // listed at x 210.
        assertEquals(2, running.lines().filter(line -> line.contains("tags=[cubao_match_runtime]")).count(), running);
        assertFalse(running.contains("at 210.00"), running);

        // Eliminating blue and waiting 162 ticks ends the match and resets the arena. Afterwards
        // pets and runtime-tagged entities are gone, while the far untagged zombie, the persistent
        // zombie and the humanoid remain.
        run("as alice /cubao test eliminar azul", "tick 162");
        String after = run("entities");
        assertFalse(after.contains("wolf") || after.contains("horse") || after.contains("cubao_match_runtime"), after);
        assertTrue(after.contains("minecraft:zombie") && after.contains("at 200.00 -14.00 -72.00 tags=[]"), after);
        assertTrue(after.contains("at 4.00 -14.00 -72.00 tags=[cubao_persistent]"), after);
        assertTrue(after.contains("easy_npc:humanoid") && after.contains("at 3.00 -14.00 -72.00"), after);

        // Of two wolves summoned after the reset, one with an owner and one without, only one is
        // listed.
        run("as alice /summon minecraft:wolf ~ ~ ~ {Owner:[I;1,2,3,4]}", "as alice /summon minecraft:wolf ~ ~ ~");
        assertEquals(1, run("entities").lines().filter(line -> line.contains("minecraft:wolf")).count());
    }

    @Test
    void lobbyHologramsRebuildOnce60TicksAfterTheFirstJoin() {
        // With no lobby point saved, no text displays exist 61 ticks after alice joins.
        run("join alice op", "as alice /summon easy_npc:humanoid ~ ~ ~1", "as alice /cubao holograms mark menu",
                "as alice /cubao holograms clear", "tick 61");
        assertFalse(run("entities").contains("text_display"));
        // Once the lobby point is set, 60 ticks still show no displays, and the next tick builds
        // them: four entries carry the menu hologram tag.
        run("as alice /cubao setpoint lobby", "tick 60");
        assertFalse(run("entities").contains("text_display"));
        run("tick");
        String rebuilt = run("entities");
        assertEquals(4, rebuilt.lines().filter(line -> line.contains("cubaoutils_hologram_menu")).count(), rebuilt);

        // After the displays are cleared, a leave and rejoin brings back none within 100 ticks, so
        // the rebuild runs only after the first join.
        run("as alice /cubao holograms clear", "leave alice", "join alice", "tick 100");
        assertFalse(run("entities").contains("text_display"));
    }
}
