/*
 * Holds a fixed catalog of shaped crafting recipes as plain records and offers lookup by id. Each
 * recipe is built by shaped from an id, an output count, pattern rows and a symbol-to-item map
 * made by keys, and the record constructor normalizes and checks those values when the list is
 * created. The id index is derived from the list once, during class initialization. Nothing here
 * writes files; the specs only describe recipes for whoever reads them.
 */
package com.pelnevio.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class PelnevioRecipeCatalog {
    /**
     * Entries stay in declaration order, which List.of keeps; output counts are 1, 2 or 4, e.g.
     * habitat_panel yields 4 from three rows using R, S and C. A bad value in any entry throws
     * while the class initializes, so the whole catalog becomes unusable, not just that recipe.
     */
    public static final List<ShapedRecipeSpec> SHAPED_RECIPES = List.of(
            shaped("habitat_panel", 4, List.of("RSR", "RCR", " S "),
                    keys("R", "pelnevio:regolith", "S", "pelnevio:stone", "C", "minecraft:copper_ingot")),
            shaped("reinforced_window", 2, List.of("GCG", " S "),
                    keys("G", "minecraft:glass", "C", "minecraft:copper_ingot", "S", "pelnevio:stone")),
            shaped("route_beacon", 1, List.of(" C ", "LXR", " C "),
                    keys("C", "minecraft:copper_ingot", "L", "pelnevio:work_light", "X", "minecraft:redstone", "R", "pelnevio:regolith")),
            shaped("work_light", 4, List.of(" O ", "BI ", " O "),
                    keys("O", "pelnevio:iron_oxide", "B", "pelnevio:basalt", "I", "pelnevio:ice_chunk")),
            shaped("solar_panel", 1, List.of("GGG", "CRC", "SSS"),
                    keys("G", "minecraft:glass", "C", "minecraft:copper_ingot", "R", "minecraft:redstone", "S", "pelnevio:stone")),
            shaped("battery", 1, List.of("CRC", "IMI", "PHP"),
                    keys("C", "minecraft:copper_ingot", "R", "minecraft:redstone", "I", "minecraft:iron_ingot", "M", "pelnevio:machine_control_unit", "P", "pelnevio:habitat_panel", "H", "pelnevio:reinforced_window")),
            shaped("rover_kit", 1, List.of("CRC", "BMP", "I I"),
                    keys("C", "minecraft:copper_ingot", "R", "minecraft:redstone", "B", "pelnevio:battery", "M", "pelnevio:machine_control_unit", "P", "pelnevio:habitat_panel", "I", "minecraft:iron_ingot")),
            shaped("machine_control_unit", 1, List.of("CIC", "SRS", " I "),
                    keys("C", "minecraft:copper_ingot", "I", "minecraft:iron_nugget", "S", "pelnevio:stone", "R", "minecraft:redstone")),
            shaped("rocket_kit", 1, List.of("CCC", "GRI", "CCC"),
                    keys("C", "minecraft:copper_ingot", "G", "minecraft:glass", "R", "minecraft:redstone", "I", "minecraft:iron_ingot")),
            shaped("seed_culture", 4, List.of("WP", "BM"),
                    keys("W", "minecraft:wheat_seeds", "P", "minecraft:pumpkin_seeds", "B", "minecraft:brown_mushroom", "M", "minecraft:paper")),
            shaped("habitat_core", 1, List.of("PHP", "CMC", "PIP"),
                    keys("P", "pelnevio:habitat_panel", "H", "pelnevio:reinforced_window", "C", "minecraft:copper_ingot", "M", "pelnevio:machine_control_unit", "I", "minecraft:iron_ingot")),
            shaped("airlock_door", 2, List.of("PCP", "WMW", "PCP"),
                    keys("P", "pelnevio:habitat_panel", "C", "minecraft:copper_ingot", "W", "pelnevio:reinforced_window", "M", "pelnevio:machine_control_unit")),
            shaped("water_processor", 1, List.of("BCB", "WMS", "SCS"),
                    keys("B", "pelnevio:basalt", "C", "minecraft:copper_ingot", "W", "pelnevio:reinforced_window", "M", "pelnevio:machine_control_unit", "S", "pelnevio:stone")),
            shaped("water_tank", 1, List.of("WGW", "CPC", "WGW"),
                    keys("W", "pelnevio:reinforced_window", "G", "minecraft:glass", "C", "minecraft:copper_ingot", "P", "pelnevio:habitat_panel")),
            shaped("greenhouse_lamp", 1, List.of(" C ", "GMR", " C "),
                    keys("C", "minecraft:copper_ingot", "G", "minecraft:glowstone_dust", "M", "pelnevio:machine_control_unit", "R", "pelnevio:route_beacon")),
            shaped("greenhouse_tray", 2, List.of("PRP", "WCS", " R "),
                    keys("P", "pelnevio:habitat_panel", "R", "pelnevio:regolith", "W", "pelnevio:reinforced_window", "C", "minecraft:copper_ingot", "S", "pelnevio:seed_culture")),
            shaped("oxygen_generator", 1, List.of("SCS", "TMT", "CIR"),
                    keys("S", "pelnevio:stone", "C", "minecraft:copper_ingot", "T", "pelnevio:water_tank", "M", "pelnevio:machine_control_unit", "I", "pelnevio:ice_chunk", "R", "minecraft:redstone")),
            shaped("field_manual", 1, List.of("PPP", "PLP", "PPP"),
                    keys("P", "minecraft:paper", "L", "minecraft:leather"))
    );

    /**
     * Declared after SHAPED_RECIPES so the list already exists when this static initializer runs;
     * toUnmodifiableMap throws on a repeated id, so every id in the list must be unique after
     * trimming.
     */
    private static final Map<String, ShapedRecipeSpec> BY_ID = SHAPED_RECIPES.stream()
            .collect(Collectors.toUnmodifiableMap(ShapedRecipeSpec::id, Function.identity()));

    private PelnevioRecipeCatalog() {
    }

    /**
     * Looks up by the trimmed id stored in the record, so a caller passing " habitat_panel" with
     * spaces gets an empty Optional; an unknown id also gives empty rather than throwing.
     */
    public static Optional<ShapedRecipeSpec> byId(String id) {
        return Optional.ofNullable(BY_ID.get(id));
    }

    private static ShapedRecipeSpec shaped(String id, int count, List<String> pattern, Map<String, String> keys) {
        return new ShapedRecipeSpec(id, count, pattern, keys);
    }

    private static Map<String, String> keys(String... pairs) {
        // Arguments alternate symbol then resource id, so an odd count means a symbol without a
        // resource.
        if (pairs.length % 2 != 0) {
            throw new IllegalArgumentException("Recipe key pairs must be symbol/resource pairs");
        }

        // LinkedHashMap keeps the symbols in the order given; if a symbol repeats, the later
        // resource replaces the earlier one but the key keeps its first position.
        Map<String, String> keys = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            keys.put(pairs[i], pairs[i + 1]);
        }
        return Collections.unmodifiableMap(keys);
    }

    public record ShapedRecipeSpec(String id, int count, List<String> pattern, Map<String, String> keys) {
        /**
         * Works on copies: the id is trimmed, the pattern is copied with List.copyOf, which
         * rejects null rows, and the keys go into a new insertion-ordered map, so later changes to
         * the caller's map don't reach the record.
         */
        public ShapedRecipeSpec {
            id = Objects.requireNonNull(id, "id").trim();
            pattern = List.copyOf(Objects.requireNonNull(pattern, "pattern"));
            keys = Collections.unmodifiableMap(new LinkedHashMap<>(Objects.requireNonNull(keys, "keys")));

            // Checks run after normalization, so an id of only spaces trims to empty and is
            // rejected here.
            if (id.isEmpty()) {
                throw new IllegalArgumentException("Recipe id must not be empty");
            }
            // Zero or negative output counts fail, e.g. a count of 0 throws with that number in
            // the message.
            if (count <= 0) {
                throw new IllegalArgumentException("Recipe count must be positive: " + count);
            }
            if (pattern.isEmpty()) {
                throw new IllegalArgumentException("Recipe pattern must not be empty: " + id);
            }
            if (keys.isEmpty()) {
                throw new IllegalArgumentException("Recipe keys must not be empty: " + id);
            }
        }
    }
}
