package com.pelnevio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.fml.startup.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * `--data <dir>` runs the mod's data generators, which write what the running mod reads by id:
 * exactly the files committed under src/main/resources, but the mods.toml and the textures.
 */
class DataGenerationTest {
    @Test
    void dataRunWritesWhatTheModShips(@TempDir Path output) throws Exception {
        Launcher.main(new String[] {"--data", output.toString()});
        Path shipped = Path.of("src/main/resources");
        List<Path> generated = files(output);
        assertEquals(files(shipped).stream()
                .filter(file -> !file.startsWith("META-INF") && !file.startsWith("assets/pelnevio/textures")).toList(), generated);
        for (Path file : generated) {
            // Both lists are equal by now, so every generated file has a shipped counterpart to
            // compare text with.
            assertEquals(Files.readString(shipped.resolve(file)), Files.readString(output.resolve(file)), file.toString());
        }
    }

    private static List<Path> files(Path root) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            // Sorted, so the walk order of either tree does not matter.
            return files.filter(Files::isRegularFile).map(root::relativize).sorted().toList();
        }
    }
}
