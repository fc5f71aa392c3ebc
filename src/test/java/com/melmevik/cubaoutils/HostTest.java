package com.melmevik.cubaoutils;

import java.nio.file.Path;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Launcher;

/**
 * Runs the mod the way the stand-in host does, mixins applied, on a fresh world folder: each
 * console line gives back what it printed.
 */
abstract class HostTest {
    @TempDir
    Path world;
    Function<String, String> host;

    @BeforeEach
    void startHost() throws Exception {
        host = Launcher.start(world);
    }

    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(host.apply(line)).append('\n');
        }
        return out.toString();
    }

    /** Stops the host, which saves the world, and starts a new one on the same folder. */
    String restart() throws Exception {
        run("stop");
        host = Launcher.start(world);
        return run("");
    }

    /** alice (op) joins and installs the lobby with /cubao setup. */
    String setup() {
        return run("join alice op", "as alice /cubao setup");
    }
}
