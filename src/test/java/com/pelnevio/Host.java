package com.pelnevio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.startup.Launcher;

/** The stand-in host, booted once a JVM through the launcher, as the game loads the mod once. */
final class Host {
    /**
     * Shared by every test class in the JVM; whichever of server or client boots first decides the
     * kind.
     */
    private static Launcher launcher;

    private Host() {
    }

    /** The server side with the debug commands on (the property is read when commands register). */
    static synchronized Launcher server() throws Exception {
        if (launcher == null) {
            System.setProperty("pelnevio.debugCommands", "true");
            // Set before booting, since it is read when commands register.
            launcher = Launcher.boot(false);
        }
        return launcher;
    }

    /**
     * Does not set the debug property; ClientTest sets it itself. Returns the server launcher if
     * server() ran first.
     */
    static synchronized Launcher client() throws Exception {
        if (launcher == null) {
            launcher = Launcher.boot(true);
        }
        return launcher;
    }

    /** Runs one input line as the player and returns what the player was told, joined by new lines. */
    static String run(String line) throws Exception {
        return String.join("\n", server().run(line));
    }

    static void assertGameTestPasses(String path) throws Exception {
        // The runner's message goes into the failure text.
        GameTestRunner.Result result = server().runGameTest(Identifier.fromNamespaceAndPath("pelnevio", path));
        assertTrue(result.passed(), path + ": " + result.message());
    }

    static void assertTold(String told, String expected) {
        assertTrue(told.contains(expected), "expected '" + expected + "' in:\n" + told);
    }

    static List<String> lines(String told) {
        return told.lines().toList();
    }
}
