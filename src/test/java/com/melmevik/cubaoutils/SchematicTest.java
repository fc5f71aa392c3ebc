/*
 * Checks the /cubao setup and /cubao schem commands through the HostTest command runner, matching
 * their chat replies and then probing the world with block and count queries. The setup test makes
 * three passes in order: a fresh install, a second run that has nothing to do, and a repair after
 * one lobby block is removed and a stray team NPC is added. The schem test pastes, recolours and
 * clears the arena slots, and checks that bad slot and colour names are rejected.
 */
package com.melmevik.cubaoutils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Jobs 9 and 17: /cubao setup with its status, and the /cubao schem commands. */
class SchematicTest extends HostTest {
    @Test
    void setupInstallsTheLobbyThenReportsReadyThenRepairsIt() {
        // The first setup reports the 8 slot defaults it filled. The 356 is the yellow concrete
        // counted in the 21 by 21 area at height 80.
        assertTrue(setup().contains("Setup: Lobby installed; 8 slot anchors and teleports filled with defaults."));
        assertTrue(run("count -10 80 -7 10 80 13 cubaoutils:glowing_yellow_concrete").contains("count: 356"));
        String entities = run("entities");
        assertTrue(entities.contains("easy_npc:humanoid") && entities.contains("cubao_menu"), entities);
        assertTrue(entities.contains("text=Cubão"), entities);
        assertTrue(run("as alice /cubao setup").contains("The lobby is installed and complete: nothing to do."));

        // Lobby edit is on only while the setblock removes one lobby block. A humanoid with a red
        // choice tag is then added, and the status must count exactly one missing block.
        run("as alice /cubao lobbyedit on", "setblock 5 80 5 minecraft:air", "as alice /cubao lobbyedit off",
                "as alice /summon easy_npc:humanoid 3 81 3 {Tags:[\"cubao_choice_vermelho\"]}");
        String status = run("as alice /cubao setup status");
        assertTrue(status.contains("Lobby check: 1 blocks missing, 0 blocks different, 0 NPCs missing, 0 displays missing"), status);
        assertTrue(status.contains("Slot D: anchor OK, teleport OK, rotation 90 degrees"), status);
        // No raw key starting with the mod id may leak into the status text.
        assertFalse(status.contains("cubaoutils."), status);
        String repaired = run("as alice /cubao setup");
        // The repair puts the one block back and removes the added team NPC.
        assertTrue(repaired.contains("Lobby repaired: 1 blocks, 0 NPCs and 0 displays restored") && repaired.contains("removed 1 old team NPCs"), repaired);
        assertTrue(run("block 5 80 5").contains("cubaoutils:glowing_yellow_concrete"));
    }

    @Test
    void schemCommandsPasteColourRotateAndClearTheSlots() {
        setup();
        String status = run("as alice /cubao schem status");
        // The reset area spans 15 by 6 by 15 blocks, from 66 to 80, -16 to -11 and -7 to 7, which
        // gives the 1350 in the reply.
        assertTrue(status.contains("Slot B: rotation 270 degrees, size 15 x 6 x 15"), status);
        assertTrue(status.contains("Reset area in minecraft:overworld: from 66, -16, -7 to 80, -11, 7 (1350 blocks)"), status);

        String pasted = run("as alice /cubao schem paste A vermelho");
        // Pasting slot A for red recolours the placeholders. The 56 red concrete on the bottom
        // layer and the 6 totem glass around the nucleus are then confirmed by counting.
        assertTrue(pasted.contains("Slot A pasted for the Red team: 169 primary, 56 secondary and 6 glass blocks colored."), pasted);
        assertTrue(run("block 0 -14 -74").contains("cubaoutils:red_nucleus"));
        assertTrue(run("count -7 -16 -85 7 -16 -71 minecraft:red_concrete").contains("count: 56"));
        assertTrue(run("count -1 -15 -75 1 -13 -73 cubaoutils:red_totem_glass").contains("count: 6"));
        run("as alice /cubao schem adminpaste D verde");
        assertTrue(run("block 69 -14 0").contains("cubaoutils:green_nucleus"));

        // pastebase leaves the uncoloured nucleus placeholder in slot B. clear then turns slot A's
        // whole 1350-block box into air, and clearall removes the rest.
        run("as alice /cubao schem pastebase B");
        assertTrue(run("block -69 -14 -1").contains("cubaoutils:nucleus_placeholder"));
        run("as alice /cubao schem clear A");
        assertTrue(run("count -7 -16 -85 7 -11 -71 minecraft:air").contains("count: 1350"));
        assertTrue(run("as alice /cubao schem clearall").contains("Arena cleared."));
        assertTrue(run("block -69 -14 -1").contains("minecraft:air"));

        // The slot letter E and the colour preto are both rejected by name.
        assertTrue(run("as alice /cubao schem paste E vermelho").contains("Unknown slot"));
        assertTrue(run("as alice /cubao schem paste A preto").contains("Unknown color"));
    }
}
