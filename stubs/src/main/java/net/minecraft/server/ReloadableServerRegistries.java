// Stand-in for the game's ReloadableServerRegistries, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    /**
     * Loot tables by id, read on first use from the classpath at data/<namespace>/loot_table/<path>.json
     * (where the mod's generated data lives); a missing table is LootTable.EMPTY.
     */
    public static class Holder {
        private final Map<Identifier, LootTable> lootTables = new HashMap<>();

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.computeIfAbsent(key.identifier(), Holder::load);
        }

        private static LootTable load(Identifier id) {
            String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
            InputStream stream = Holder.class.getClassLoader().getResourceAsStream(path);
            if (stream == null) {
                return LootTable.EMPTY;
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return LootTable.fromJson(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException exception) {
                throw new IllegalStateException("Could not read loot table " + path, exception);
            }
        }
    }
}
