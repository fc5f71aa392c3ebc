/*
 * Drives the mod's client screens through the host. click reads the screen dump, finds where a
 * label was drawn and clicks just inside it, so the tests depend on label text rather than fixed
 * coordinates. send runs a client-side method as a given player's client, standing in for a packet
 * that an altered client could send. openPanel builds an open_panel packet by hand, to show a
 * panel the server would not send at that moment. Server effects are checked through actionbar,
 * chat and title lines or the /cubao equipes listing, and clicks must run in order because each
 * one can replace the player's screen.
 */
package com.melmevik.cubaoutils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Jobs 21-26: the panel, team choice and confirmation screens, their packets and the close packet. */
class ScreensTest extends HostTest {
    @Test
    void panelActionsTeamsForAnyoneAdminActionsOnlyForOp() throws Exception {
        run("join alice op", "join bob", "as bob /cubao menu");
        String panel = run("screen bob");
        assertTrue(panel.contains("\"View only\"") && panel.contains("\"Only an operator can start the match.\""), panel);
        // For bob, who is not an operator, the arrow 12 pixels below the Mode label and the start
        // button give no output and leave the screen dump unchanged.
        String clicks = click("bob", "Mode", 2, 12) + click("bob", "Start match");
        assertTrue(clicks.isBlank() && run("screen bob").equals(panel), "read-only arrows and start do nothing");
        // Sending actions directly bypasses the screen. teams is allowed for anyone, while
        // mode_duo and an unknown action are refused by the server.
        send("bob", "sendAction", "teams");
        assertTrue(run("screen bob").contains("\"Refresh\""), "teams reopens the panel on the team picker");
        assertTrue(send("bob", "sendAction", "mode_duo").contains("[bob] actionbar: Only operators can do this."));
        assertTrue(send("alice", "sendAction", "dance").contains("[alice] actionbar: Unknown panel action."));
        // A refused start tells the op why and brings the panel back.
        assertTrue(send("alice", "sendAction", "start").contains("[alice] actionbar: The lobby point is not set"));
        assertTrue(run("screen alice").contains("screen: CubaoPanelScreen"));
    }

    @Test
    void teamPickerJoinsSwitchesLeavesAndRefusesFullTeamAndUnknownColour() throws Exception {
        run("join alice op", "join bob", "as alice /cubao menu");
        click("alice", "Teams");
        // Teams show 1/1 here, so one player fills a team. That is why Green refuses alice once
        // bob has joined it.
        assertTrue(click("alice", "Green").contains("[alice] actionbar: You joined the Green team (1/1)."));
        assertTrue(run("screen alice").contains("\"Your team: Green\""), "the panel comes back on the picker");
        click("alice", "Red");
        String teams = run("console /cubao equipes");
        assertTrue(teams.contains("Red: 1/1 players") && !teams.contains("Green"), "switched on the server: " + teams);
        assertTrue(click("alice", "Leave team").contains("[alice] actionbar: You left the Red team."));
        run("as bob /cubao equipe verde");
        click("bob", "Join");
        click("alice", "Refresh");
        // Green is full with bob, so clicking its card sends nothing and produces no actionbar
        // line.
        assertFalse(click("alice", "Green").contains("actionbar"), "a full team's card does nothing");
        // An unknown colour sent through confirmChoice is answered in chat, not in the actionbar.
        assertTrue(send("alice", "confirmChoice", "laranja").contains("[alice] chat: Unknown color"));
        assertTrue(run("console /cubao equipes").contains("Green: 1/1 players"), "only bob is on a team");
    }

    @Test
    void panelTabsModeArrowsInfoLinkPickerBackAndClose() throws Exception {
        run("join alice op", "as alice /cubao menu");
        // The click 12 pixels below the Mode label lands on an arrow that moves the mode to Duo.
        assertTrue(click("alice", "Mode", 2, 12).contains("[alice] actionbar: Mode set to Duo"));
        assertTrue(run("screen alice").contains("\"Duo\""));
        click("alice", "Teams");
        click("alice", "Back");
        assertTrue(run("screen alice").contains("\"Match\""), "back leaves the picker");
        click("alice", "How to play");
        assertTrue(run("screen alice").contains("\"Pick a team\""));
        click("alice", "Info");
        // The Info tab is both dumped and rendered to panel.png in the world folder, and a
        // non-empty file shows the render finished.
        String info = run("screen alice", "render alice " + world.resolve("panel.png"));
        assertTrue(info.contains("\"v1.1.0-test4-fix7\"") && info.contains("\"ExampleCreator Lives\""), info);
        assertTrue(Files.size(world.resolve("panel.png")) > 0);
        // The link label opens class_407 showing the link. Cancel leaves it, and Close then ends
        // with no screen open.
        click("alice", "ExampleCreator Lives");
        String link = run("screen alice");
        assertTrue(link.contains("screen: class_407") && link.contains("https://www.youtube.com/@examplecreatorlive"), link);
        click("alice", "Cancel");
        click("alice", "Close");
        assertTrue(run("screen alice").contains("screen: none"));
    }

    @Test
    void choiceScreenChoosesSwitchesLeavesGoesBackAndRefusesFullTeam() {
        run("join alice op", "join bob", "as alice /cubao equipe verde");
        assertTrue(click("alice", "Join").contains("[alice] actionbar: You joined the Green team (1/1)."));
        run("as alice /cubao equipe azul");
        // Asking for a second team while already on Green opens a switch prompt instead of joining
        // directly.
        assertTrue(run("screen alice").contains("\"Leave Green and join this team?\""));
        assertTrue(click("alice", "Switch").contains("[alice] actionbar: You joined the Blue team (1/1)."));
        run("as bob /cubao equipe azul");
        assertTrue(run("screen bob").contains("\"This team is full.\""));
        // Blue is full, so Join does nothing and the choice screen stays open. Back then closes
        // it.
        click("bob", "Join");
        assertTrue(run("screen bob").contains("screen: CubaoChoiceScreen"), "the full team's button does nothing");
        click("bob", "Back");
        assertTrue(run("screen bob").contains("screen: none"));
        // Reopening the choice screen for her own team offers Leave, and using it leaves every
        // team empty.
        run("as alice /cubao equipe azul");
        assertTrue(click("alice", "Leave").contains("[alice] actionbar: You left the Blue team."));
        assertTrue(run("console /cubao equipes").contains("No team has players yet."));
    }

    @Test
    void startConfirmationCancelsToPanelAndConfirmStartsTheMatch() {
        setup();
        run("join bob", "as alice /cubao equipe verde");
        click("alice", "Join");
        run("as bob /cubao equipe vermelho");
        click("bob", "Join");
        run("as alice /cubao menu", "as bob /cubao menu");
        // With two teams of one player each, the panel shows the match as ready. The first Start
        // match click only opens a confirmation.
        assertTrue(run("screen alice").contains("\"Ready to start!\""));
        click("alice", "Start match");
        assertTrue(run("screen alice").contains("\"Start the match?\""));
        click("alice", "Cancel");
        assertTrue(run("screen alice").contains("screen: CubaoPanelScreen"), "cancel returns to the panel");
        click("alice", "Start match");
        assertTrue(click("alice", "Start").contains("[alice] actionbar: The match is starting..."));
        // Confirming starts the match, closes bob's panel and puts the match into its preparing
        // phase.
        assertTrue(run("screen bob").contains("screen: none"), "the start closed bob's panel");
        assertTrue(run("console /cubao match status").contains("Preparing"));
    }

    @Test
    void forceStartFromPanelAndStopFromTheStateView() throws Exception {
        setup();
        run("as alice /cubao equipe verde");
        click("alice", "Join");
        run("as alice /cubao menu");
        // With only Green filled, the start must be forced, so the confirmation offers Force
        // start.
        assertTrue(run("screen alice").contains("\"At least two teams are needed.\""));
        click("alice", "Start match");
        assertTrue(run("screen alice").contains("\"Force the start?\""));
        assertTrue(click("alice", "Force start").contains("[alice] actionbar: The match is starting..."));
        run("tick 40");
        // The server sends no panel outside the lobby (job 5); this is the one it would send now.
        openPanel("alice", true, 3, 0, 1, 1, 1, 1, 0, true, 4, 1, false, false, 0, 1, 0, 0, 1);
        String state = run("screen alice");
        assertTrue(state.contains("\"Running\"") && state.contains("\"Stop match\""), state);
        click("alice", "Stop match");
        assertTrue(run("screen alice").contains("\"Stop the match?\""));
        // Stop first asks for confirmation, and confirming cancels the running match with a title.
        assertTrue(click("alice", "Stop").contains("[alice] title: Match cancelled"));
    }

    @Test
    void closePacketClosesOnlyTheModsScreens() {
        // Alice and bob open the panel and carol the choice screen. Bob then goes on through Info
        // to the link confirmation.
        run("join alice op", "join bob", "join carol", "as alice /cubao menu", "as carol /cubao equipe roxo", "as bob /cubao menu");
        click("bob", "Info");
        click("bob", "ExampleCreator Lives");
        // match recover must close the mod's panel and choice screens but leave the link
        // confirmation open.
        run("console /cubao match recover");
        assertTrue(run("screen alice").contains("screen: none") && run("screen carol").contains("screen: none"));
        assertTrue(run("screen bob").contains("screen: class_407"), "the link confirmation stays open");
    }

    private String click(String name, String label) {
        // Clicks 2 pixels right of and below the label's top-left corner, just inside its text.
        return click(name, label, 2, 2);
    }

    /** Clicks at (dx, dy) from the top-left of the first text LABEL on the player's screen. */
    private String click(String name, String label, int dx, int dy) {
        String screen = run("screen " + name);
        // The dump lists each drawn text as text "LABEL" at X Y. The label is quoted so that its
        // characters match literally, and the first match is used.
        Matcher at = Pattern.compile("text \"" + Pattern.quote(label) + "\" at (\\d+) (\\d+)").matcher(screen);
        assertTrue(at.find(), label + " not drawn: " + screen);
        // For example, a label drawn at 40 60 clicked with dx 2 and dy 12 sends a click at 42 72.
        return run("click " + name + " " + (Integer.parseInt(at.group(1)) + dx) + " " + (Integer.parseInt(at.group(2)) + dy));
    }

    private Class<?> game(String name) throws ClassNotFoundException {
        // Resolves the class through the host's own class loader, so reflection acts on the
        // classes the host's code runs with.
        return Class.forName(name, true, host.getClass().getClassLoader());
    }

    private Object client(String name) throws Exception {
        // Reads the host's private server field, fetches the named player through method_3760 and
        // method_14566, and asks class_310.of for that player's client.
        Field field = host.getClass().getDeclaredField("server");
        field.setAccessible(true);
        Object server = field.get(host);
        Object players = server.getClass().getMethod("method_3760").invoke(server);
        Object player = players.getClass().getMethod("method_14566", String.class).invoke(players, name);
        return game("net.minecraft.class_310").getMethod("of", player.getClass()).invoke(null, player);
    }

    /** What the player's client sends when CubaoUtilsClient.METHOD(value) runs: an altered or stale client. */
    private String send(String name, String method, String value) throws Exception {
        // use switches the current client. The previous one is restored in finally even if the
        // call throws, so later commands run on the client that was current before.
        Method use = game("net.minecraft.class_310").getMethod("use", game("net.minecraft.class_310"));
        Object previous = use.invoke(null, client(name));
        try {
            game("com.melmevik.cubaoutils.CubaoUtilsClient").getMethod(method, String.class).invoke(null, value);
        } finally {
            use.invoke(null, previous);
        }
        // An empty run returns the output the call produced.
        return run("");
    }

    /** Delivers an open_panel packet with these fields (booleans and var-ints) to the player's client. */
    private void openPanel(String name, Object... fields) throws Exception {
        // Booleans are written with writeBoolean, and every other value goes through method_10804,
        // which takes an int. Each non-boolean field must therefore unbox to an int, or the invoke
        // fails.
        Class<?> buffer = game("net.minecraft.class_2540");
        Object buf = buffer.getConstructor().newInstance();
        for (Object field : fields) {
            if (field instanceof Boolean flag) buffer.getMethod("writeBoolean", boolean.class).invoke(buf, flag);
            else buffer.getMethod("method_10804", int.class).invoke(buf, field);
        }
        // The buffer is delivered to the named player's client under the OPEN_PANEL id read from
        // CubaoNetwork. An empty run follows before the test reads the screen.
        game("net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking")
                .getMethod("deliver", game("net.minecraft.class_310"), game("net.minecraft.class_2960"), buffer)
                .invoke(null, client(name), game("com.melmevik.cubaoutils.network.CubaoNetwork").getField("OPEN_PANEL").get(null), buf);
        run("");
    }
}
