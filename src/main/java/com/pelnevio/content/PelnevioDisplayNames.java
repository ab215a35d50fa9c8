/*
 * Turns registry ids into English display names using a fixed table for this mod's ids, a smaller
 * table for some vanilla ids, and a title-case fallback built from the id path for everything
 * else. Both tables are built once at class load and wrapped read-only. Every lookup path ends in
 * the same fallback, so a known or unknown namespace never yields null.
 */
package com.pelnevio.content;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class PelnevioDisplayNames {
    /**
     * LinkedHashMap keeps insertion order, so callers iterating pelnevioNames see entries in the
     * order they are put below; keys are bare paths without a namespace.
     */
    private static final Map<String, String> PELNEVIO_NAMES = pelnevioNamesMap();
    private static final Map<String, String> VANILLA_NAMES = vanillaNamesMap();

    private PelnevioDisplayNames() {
    }

    /**
     * Hands out the shared read-only map itself; attempts to modify it throw
     * UnsupportedOperationException.
     */
    public static Map<String, String> pelnevioNames() {
        return PELNEVIO_NAMES;
    }

    public static String pelnevioName(String id) {
        // The fallback is evaluated before the lookup, so a null id throws from titleCase.
        // "field_manual" gets "Pelnevio Field Manual" from the table, while an unlisted
        // "rover_arm" becomes "Rover Arm".
        return PELNEVIO_NAMES.getOrDefault(id, titleCase(id));
    }

    /**
     * Only the "pelnevio" and "minecraft" namespaces have name tables; any other namespace always
     * uses the title-cased path.
     */
    public static String displayName(Identifier location) {
        if ("pelnevio".equals(location.getNamespace())) {
            return pelnevioName(location.getPath());
        }
        if ("minecraft".equals(location.getNamespace())) {
            return VANILLA_NAMES.getOrDefault(location.getPath(), titleCase(location.getPath()));
        }
        return titleCase(location.getPath());
    }

    private static Map<String, String> pelnevioNamesMap() {
        Map<String, String> names = new LinkedHashMap<>();
        names.put("regolith", "Mars Regolith");
        names.put("stone", "Mars Stone");
        names.put("basalt", "Mars Basalt");
        names.put("iron_oxide", "Mars Iron Oxide");
        names.put("ice_ore", "Mars Ice Ore");
        names.put("launch_core", "Launch Core");
        names.put("habitat_panel", "Habitat Panel");
        names.put("reinforced_window", "Reinforced Window");
        names.put("route_beacon", "Route Beacon");
        names.put("work_light", "Work Light");
        names.put("solar_panel", "Solar Panel");
        names.put("battery", "Battery");
        names.put("habitat_core", "Habitat Core");
        names.put("airlock_door", "Airlock Door");
        names.put("rocket_door", "Rocket Door");
        names.put("water_processor", "Water Processor");
        names.put("water_tank", "Water Tank");
        names.put("greenhouse_lamp", "Greenhouse Lamp");
        names.put("greenhouse_tray", "Greenhouse Tray");
        names.put("oxygen_generator", "Oxygen Generator");
        names.put("meteorite_deposit", "Meteorite Deposit");
        names.put("rocket_kit", "Rocket Kit");
        names.put("rover_kit", "Rover Kit");
        names.put("field_manual", "Pelnevio Field Manual");
        names.put("ice_chunk", "Ice Chunk");
        names.put("meteorite_fragment", "Meteorite Fragment");
        names.put("machine_control_unit", "Machine Control Unit");
        names.put("seed_culture", "Starter Seed Culture");
        names.put("greenhouse_greens", "Greenhouse Greens");
        names.put("ignition_key", "Ignition Key");
        return Collections.unmodifiableMap(names);
    }

    private static Map<String, String> vanillaNamesMap() {
        Map<String, String> names = new LinkedHashMap<>();
        names.put("bread", "Bread");
        names.put("brown_mushroom", "Brown Mushroom");
        names.put("copper_ingot", "Copper Ingot");
        names.put("glass", "Glass");
        names.put("glowstone_dust", "Glowstone Dust");
        names.put("iron_ingot", "Iron Ingot");
        names.put("iron_nugget", "Iron Nugget");
        names.put("leather", "Leather");
        names.put("paper", "Paper");
        names.put("pumpkin_seeds", "Pumpkin Seeds");
        names.put("redstone", "Redstone");
        names.put("wheat_seeds", "Wheat Seeds");
        return Collections.unmodifiableMap(names);
    }

    /**
     * Splits on underscores and slashes, skips blank pieces left by doubled or leading separators,
     * and capitalises each piece under Locale.ROOT so the system language cannot change letters.
     * Example: "tools/IRON__pick" splits into tools, IRON, an empty piece and pick, giving "Tools
     * Iron Pick"; an empty id gives an empty string.
     */
    private static String titleCase(String id) {
        String[] parts = id.split("[_/]");
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            // The joining space is added only between kept pieces, never before the first or after
            // the last.
            if (!result.isEmpty()) {
                result.append(' ');
            }
            result.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
            if (part.length() > 1) {
                result.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return result.toString();
    }
}
