/*
 * Turns the field manual model from FieldManualContent into one JSON file in the data pack and
 * saves it through the data-provider cache. run builds the tree top-down: manualJson writes the
 * header fields and maps each chapter through chapterJson, which maps entries through entryJson,
 * with stringArray shared for plain text lists. Optional chapter fields are left out rather than
 * written empty.
 */
package com.pelnevio.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnevio.manual.FieldManualContent;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;

public final class PelnevioManualProvider implements DataProvider {
    private final PackOutput.PathProvider manualPath;

    public PelnevioManualProvider(PackOutput output) {
        // Paths from this provider land in the data pack's field_manual folder, under the
        // namespace of the identifier later passed to json().
        this.manualPath = output.createPathProvider(PackOutput.Target.DATA_PACK, "field_manual");
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        // saveStable writes the whole tree under the identifier pelnevio:field_manual, giving a
        // single file however many chapters there are.
        return DataProvider.saveStable(
                output,
                manualJson(FieldManualContent.manual()),
                manualPath.json(Identifier.fromNamespaceAndPath("pelnevio", "field_manual"))
        );
    }

    @Override
    public String getName() {
        return "Pelnevio Field Manual";
    }

    private JsonObject manualJson(FieldManualContent.FieldManual manual) {
        JsonObject root = new JsonObject();
        JsonArray chapters = new JsonArray();

        root.addProperty("item", manual.itemId());
        root.addProperty("title", manual.title());
        root.addProperty("subtitle", manual.subtitle());
        manual.chapters().stream().map(this::chapterJson).forEach(chapters::add);
        root.add("chapters", chapters);

        return root;
    }

    private JsonObject chapterJson(FieldManualContent.FieldManualChapter chapter) {
        JsonObject chapterJson = new JsonObject();
        chapterJson.addProperty("id", chapter.id());
        chapterJson.addProperty("title", chapter.title());
        chapterJson.addProperty("kind", chapter.kind().name().toLowerCase(Locale.ROOT));
        if (!chapter.source().isBlank()) {
            chapterJson.addProperty("source", chapter.source());
        }
        if (!chapter.paragraphs().isEmpty()) {
            chapterJson.add("paragraphs", stringArray(chapter.paragraphs()));
        }
        if (!chapter.entries().isEmpty()) {
            JsonArray entries = new JsonArray();
            chapter.entries().stream().map(this::entryJson).forEach(entries::add);
            chapterJson.add("entries", entries);
        }
        return chapterJson;
    }

    private JsonObject entryJson(FieldManualContent.FieldManualEntry entry) {
        JsonObject entryJson = new JsonObject();
        entryJson.addProperty("title", entry.title());
        // Unlike the optional chapter lists, lines are always written, giving an empty array when
        // an entry has none.
        entryJson.add("lines", stringArray(entry.lines()));
        return entryJson;
    }

    private JsonArray stringArray(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }
}
