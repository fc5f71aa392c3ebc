package com.melmevik.cubaoutils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Steps shared by the command, match and player tests. After setup, slot A's red nucleus is at
 * (0,-14,-74) and slot B's blue one at (-69,-14,-1), each in six glass blocks.
 */
abstract class GameTest extends HostTest {
    static final String RED_NUCLEUS = "0 -14 -74";
    static final String BLUE_NUCLEUS = "-69 -14 -1";
    static final String[] BLUE_GLASS = {"-69 -13 -1", "-68 -14 -1", "-69 -14 0", "-69 -14 -2", "-70 -14 -1", "-69 -15 -1"};
    private static final Pattern JOIN = Pattern.compile("text \"Join\" at (\\d+) (\\d+)");

    /** Runs the line and checks that it printed the text. */
    String expect(String line, String text) {
        String out = run(line);
        assertTrue(out.contains(text), line + " printed:\n" + out);
        return out;
    }

    /** The player opens the team screen of the colour and clicks its Join button. */
    String pick(String player, String colour) {
        String out = run("as " + player + " /cubao equipe " + colour);
        Matcher join = JOIN.matcher(run("screen " + player));
        assertTrue(join.find(), "no Join button for " + player);
        return out + run("click " + player + " " + (Integer.parseInt(join.group(1)) + 2) + " " + (Integer.parseInt(join.group(2)) + 2));
    }

    /** Setup, bob joins, alice takes red (slot A) and bob blue (slot B), and alice starts. */
    String startMatch() {
        setup();
        run("join bob");
        pick("alice", "vermelho");
        pick("bob", "azul");
        return run("as alice /cubao match start");
    }

    /** startMatch, then the ticks up to GO. */
    String playMatch() {
        return startMatch() + run("tick 215");
    }

    /** The entities line of the player. */
    String entity(String player) {
        return line(run("entities"), "[entity] player " + player + " ");
    }

    static String line(String out, String start) {
        return out.lines().filter(line -> line.startsWith(start)).findFirst().orElse("none: " + out);
    }

    /** Breaks every glass of bob's totem, then its nucleus. */
    String breakBlueTotem(String player) {
        for (String glass : BLUE_GLASS) {
            run("break " + player + " " + glass);
        }
        return run("break " + player + " " + BLUE_NUCLEUS);
    }
}
