package com.pelnevio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.startup.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J26: `--data <dir>` runs the mod's data generators, which write what the running mod reads by id. */
class DataGenerationTest {
    @Test
    void dataRunWritesAssetsAndData(@TempDir Path output) throws Exception {
        Launcher.main(new String[] {"--data", output.toString()});
        for (String file : new String[] {
                "assets/pelnevio/lang/en_us.json",
                "assets/pelnevio/blockstates/airlock_door.json",
                "data/pelnevio/recipe/field_manual.json",
                "data/pelnevio/tags/entity_type/mars_vehicles.json",
                "data/pelnevio/loot_table/blocks/airlock_door.json"}) {
            assertTrue(Files.isRegularFile(output.resolve(file)), file);
        }
        for (String folder : new String[] {"assets/pelnevio/models/block", "data/pelnevio/field_manual",
                "data/pelnevio/worldgen/biome", "data/pelnevio/loot_table/chests/poi"}) {
            try (var files = Files.list(output.resolve(folder))) {
                assertTrue(files.findAny().isPresent(), folder);
            }
        }
    }
}
