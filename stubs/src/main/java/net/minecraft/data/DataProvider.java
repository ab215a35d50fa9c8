// Stand-in for the game's DataProvider, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

/** Something that writes generated files when the data run calls run(output). */
public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);

    String getName();

    /**
     * Writes the JSON pretty-printed (two-space indent, trailing newline), object keys sorted so the
     * same data always gives the same file, and completes when it is on disk.
     */
    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        String text = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(sorted(json)) + "\n";
        try {
            output.writeIfNeeded(path, text.getBytes(StandardCharsets.UTF_8));
            return CompletableFuture.completedFuture(null);
        } catch (IOException exception) {
            return CompletableFuture.failedFuture(exception);
        }
    }

    private static JsonElement sorted(JsonElement json) {
        if (json.isJsonObject()) {
            JsonObject sorted = new JsonObject();
            // Plain alphabetical order, unlike the game, which puts keys like "type" first.
            new TreeMap<>(json.getAsJsonObject().asMap()).forEach((key, value) -> sorted.add(key, sorted(value)));
            return sorted;
        }
        if (json.isJsonArray()) {
            JsonArray sorted = new JsonArray();
            json.getAsJsonArray().forEach(element -> sorted.add(sorted(element)));
            return sorted;
        }
        return json;
    }
}
