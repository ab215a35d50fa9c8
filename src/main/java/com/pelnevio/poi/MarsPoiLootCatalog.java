/*
 * Defines a fixed table of loot sets, one per poi id. Each set lists item identifiers with
 * positive counts, taken from the `pelnevio` or the default namespace. The sets are indexed by id
 * for lookup, and unknown ids give an empty result. Loot table identifiers and registry keys are
 * built from any poi id string, whether or not a set exists for it.
 */
package com.pelnevio.poi;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class MarsPoiLootCatalog {
    /**
     * Loot tables resolve to pelnevio:chests/poi/<poiId>, so each poi id below must match a loot
     * table file of that name.
     */
    private static final String POI_LOOT_PATH = "chests/poi/";

    /**
     * Each poi id must be unique. `Collectors.toUnmodifiableMap` throws `IllegalStateException` on
     * a duplicate key, so a repeated id would fail class initialization.
     */
    public static final List<LootSet> LOOT_SETS = List.of(
            lootSet(
                    "inactive_survey_rover",
                    vanilla("copper_ingot", 4),
                    vanilla("redstone", 2),
                    vanilla("iron_nugget", 6),
                    pelnevio("machine_control_unit", 1)
            ),
            lootSet(
                    "sealed_supply_cache",
                    vanilla("bread", 4),
                    pelnevio("work_light", 8),
                    pelnevio("habitat_panel", 8),
                    pelnevio("route_beacon", 1),
                    pelnevio("ice_chunk", 2),
                    pelnevio("field_manual", 1)
            ),
            lootSet(
                    "hematite_nodule_field",
                    vanilla("iron_ingot", 2),
                    vanilla("iron_nugget", 8),
                    pelnevio("basalt", 6),
                    pelnevio("iron_oxide", 10)
            ),
            lootSet(
                    "buried_crater_ice_lens",
                    pelnevio("ice_chunk", 4),
                    pelnevio("work_light", 6)
            ),
            lootSet(
                    "dry_lakebed_research_outpost",
                    pelnevio("habitat_panel", 12),
                    pelnevio("reinforced_window", 4),
                    pelnevio("water_tank", 1),
                    pelnevio("route_beacon", 2),
                    vanilla("iron_ingot", 3)
            ),
            lootSet(
                    "lava_tube_skylight",
                    pelnevio("basalt", 16),
                    vanilla("redstone", 8),
                    vanilla("copper_ingot", 8),
                    pelnevio("machine_control_unit", 1)
            ),
            lootSet(
                    "sulfate_clay_deposit",
                    vanilla("redstone", 10),
                    vanilla("copper_ingot", 12),
                    pelnevio("ice_chunk", 6),
                    pelnevio("oxygen_generator", 1)
            ),
            lootSet(
                    "ancient_delta_exposure",
                    pelnevio("route_beacon", 3),
                    pelnevio("greenhouse_lamp", 1),
                    pelnevio("seed_culture", 6),
                    pelnevio("machine_control_unit", 2),
                    pelnevio("ice_chunk", 4)
            )
    );

    /**
     * Static fields initialize in source order, so this map must stay below `LOOT_SETS`. If it
     * moved above, the stream would run on a still-null list. Keys are the trimmed ids produced by
     * the `LootSet` constructor.
     */
    private static final Map<String, LootSet> BY_POI_ID = LOOT_SETS.stream()
            .collect(Collectors.toUnmodifiableMap(LootSet::poiId, Function.identity()));

    private MarsPoiLootCatalog() {
    }

    public static Optional<LootSet> byPoiId(String poiId) {
        return Optional.ofNullable(BY_POI_ID.get(poiId));
    }

    /**
     * The id is appended unchanged. For example, "lava_tube_skylight" becomes
     * pelnevio:chests/poi/lava_tube_skylight.
     */
    public static Identifier lootTableLocation(String poiId) {
        return Identifier.fromNamespaceAndPath("pelnevio", POI_LOOT_PATH + poiId);
    }

    /**
     * Wraps the same location as a key in the loot table registry, which is the form used to look
     * up a `LootTable`.
     */
    public static ResourceKey<LootTable> lootTableKey(String poiId) {
        return ResourceKey.create(Registries.LOOT_TABLE, lootTableLocation(poiId));
    }

    private static LootSet lootSet(String poiId, LootEntry... entries) {
        return new LootSet(poiId, List.of(entries));
    }

    /**
     * Items from this mod use the `pelnevio` namespace. The `vanilla` helper below uses the
     * default `minecraft` namespace instead.
     */
    private static LootEntry pelnevio(String path, int count) {
        return entry(Identifier.fromNamespaceAndPath("pelnevio", path), count);
    }

    private static LootEntry vanilla(String path, int count) {
        return entry(Identifier.withDefaultNamespace(path), count);
    }

    private static LootEntry entry(Identifier item, int count) {
        return new LootEntry(item, count);
    }

    /**
     * The id is trimmed before the empty check, so a blank id like "  " is rejected and the stored
     * id has no surrounding spaces. Entries are copied into an unmodifiable list, and a set must
     * have at least one entry.
     */
    public record LootSet(String poiId, List<LootEntry> entries) {
        public LootSet {
            poiId = Objects.requireNonNull(poiId, "poiId").trim();
            entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
            if (poiId.isEmpty()) {
                throw new IllegalArgumentException("POI loot id must not be empty");
            }
            if (entries.isEmpty()) {
                throw new IllegalArgumentException("POI loot set must not be empty: " + poiId);
            }
        }
    }

    /**
     * A zero or negative count is rejected, so every entry yields at least one item.
     */
    public record LootEntry(Identifier item, int count) {
        public LootEntry {
            Objects.requireNonNull(item, "item");
            if (count <= 0) {
                throw new IllegalArgumentException("Loot count must be positive: " + count);
            }
        }
    }
}
