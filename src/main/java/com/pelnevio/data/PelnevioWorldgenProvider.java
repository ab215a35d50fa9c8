/*
 * Generates the JSON for one custom dimension: a dimension entry, its dimension type and the
 * single biome its generator names, all in the pelnevio namespace. run saves the three documents
 * concurrently and finishes when all are written; the dimension refers to the type by id mars and
 * to the biome by id surface, so the three ids must stay in step. Colors, heights and climate
 * numbers come from MarsBiomeVisuals and MarsTerrainProfile, so changing those constants changes
 * the generated files on the next data run. adminEntryCommand reuses the same dimension id and
 * entry height to build a teleport command string.
 */
package com.pelnevio.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnevio.world.MarsBiomeVisuals;
import com.pelnevio.world.MarsTerrainProfile;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;

public final class PelnevioWorldgenProvider implements DataProvider {
    /**
     * Used both as the dimension's file name and as the biome's file name, so the two files share
     * an id in different folders.
     */
    public static final String SURFACE_DIMENSION_ID = "surface";
    public static final String MARS_DIMENSION_TYPE_ID = "mars";
    /**
     * Y level written into the teleport command; nothing in this file writes it into the generated
     * data.
     */
    public static final int ADMIN_ENTRY_Y = 184;

    private final PackOutput.PathProvider dimensionPath;
    private final PackOutput.PathProvider dimensionTypePath;
    private final PackOutput.PathProvider biomePath;

    public PelnevioWorldgenProvider(PackOutput output) {
        this.dimensionPath = output.createPathProvider(PackOutput.Target.DATA_PACK, "dimension");
        this.dimensionTypePath = output.createPathProvider(PackOutput.Target.DATA_PACK, "dimension_type");
        this.biomePath = output.createPathProvider(PackOutput.Target.DATA_PACK, "worldgen/biome");
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        // allOf completes once all three saves finish, and completes exceptionally if any of them
        // fails.
        return CompletableFuture.allOf(
                DataProvider.saveStable(
                        output,
                        marsDimension(),
                        dimensionPath.json(location(SURFACE_DIMENSION_ID))
                ),
                DataProvider.saveStable(
                        output,
                        marsDimensionType(),
                        dimensionTypePath.json(location(MARS_DIMENSION_TYPE_ID))
                ),
                DataProvider.saveStable(
                        output,
                        surfaceBiome(),
                        biomePath.json(location(SURFACE_DIMENSION_ID))
                )
        );
    }

    @Override
    public String getName() {
        return "Pelnevio worldgen";
    }

    public static String adminEntryCommand() {
        // With ADMIN_ENTRY_Y at 184 this gives /execute in pelnevio:surface run tp @s 0 184 0, the
        // namespace and path matching location(SURFACE_DIMENSION_ID).
        return "/execute in pelnevio:surface run tp @s 0 " + ADMIN_ENTRY_Y + " 0";
    }

    private JsonObject marsDimension() {
        JsonObject dimension = new JsonObject();
        JsonObject generator = new JsonObject();

        dimension.addProperty("type", location(MARS_DIMENSION_TYPE_ID).toString());
        // The generator type reuses the mars id, so a generator registered as pelnevio:mars must
        // exist when the pack loads.
        generator.addProperty("type", location(MARS_DIMENSION_TYPE_ID).toString());
        generator.addProperty("biome", location(SURFACE_DIMENSION_ID).toString());
        dimension.add("generator", generator);

        return dimension;
    }

    private JsonObject marsDimensionType() {
        JsonObject type = new JsonObject();
        JsonObject attributes = new JsonObject();
        JsonObject bedRule = new JsonObject();
        JsonObject bedErrorMessage = new JsonObject();
        JsonObject monsterSpawnLightLevel = new JsonObject();

        bedErrorMessage.addProperty("translate", "block.minecraft.bed.no_sleep");
        bedRule.addProperty("can_set_spawn", "always");
        bedRule.addProperty("can_sleep", "when_dark");
        bedRule.add("error_message", bedErrorMessage);

        // The dimension type writes colors as hex strings via rgbColor and argbColor, while
        // surfaceBiome writes the same constants as raw ints.
        attributes.add("minecraft:gameplay/bed_rule", bedRule);
        attributes.addProperty("minecraft:gameplay/can_start_raid", false);
        attributes.addProperty("minecraft:gameplay/respawn_anchor_works", false);
        attributes.addProperty("minecraft:visual/ambient_light_color", "#080808");
        // Cloud color puts an alpha byte of 0xcc in front of the sky color's RGB, so the clouds
        // differ from the sky only in alpha.
        attributes.addProperty("minecraft:visual/cloud_color", argbColor(0xcc, MarsBiomeVisuals.SKY_COLOR));
        attributes.addProperty("minecraft:visual/cloud_height", 192.0);
        attributes.addProperty("minecraft:visual/fog_color", rgbColor(MarsBiomeVisuals.FOG_COLOR));
        attributes.addProperty("minecraft:visual/sky_color", rgbColor(MarsBiomeVisuals.SKY_COLOR));
        attributes.addProperty("minecraft:visual/water_fog_color", rgbColor(MarsBiomeVisuals.WATER_FOG_COLOR));

        type.add("attributes", attributes);
        type.addProperty("coordinate_scale", 1.0);
        type.addProperty("default_clock", "minecraft:overworld");
        type.addProperty("has_ender_dragon_fight", false);
        type.addProperty("has_skylight", true);
        type.addProperty("has_ceiling", false);
        type.addProperty("ambient_light", MarsBiomeVisuals.AMBIENT_LIGHT);
        // logical_height and height both come from MarsTerrainProfile.HEIGHT, so the logical
        // height equals the full height.
        type.addProperty("logical_height", MarsTerrainProfile.HEIGHT);
        type.addProperty("infiniburn", "#minecraft:infiniburn_overworld");
        type.addProperty("min_y", MarsTerrainProfile.MIN_Y);
        type.addProperty("height", MarsTerrainProfile.HEIGHT);

        monsterSpawnLightLevel.addProperty("type", "minecraft:uniform");
        monsterSpawnLightLevel.addProperty("min_inclusive", 0);
        monsterSpawnLightLevel.addProperty("max_inclusive", 7);
        type.add("monster_spawn_light_level", monsterSpawnLightLevel);
        type.addProperty("monster_spawn_block_light_limit", 0);

        type.addProperty("skybox", "overworld");
        type.addProperty("timelines", "#minecraft:in_overworld");
        return type;
    }

    private static String rgbColor(int color) {
        // Masking with 0x00ffffff drops any alpha byte, e.g. 0xff123456 becomes #123456, and %06x
        // zero-pads small values, so 0x00ff becomes #0000ff.
        return String.format("#%06x", color & 0x00ffffff);
    }

    private static String argbColor(int alpha, int color) {
        // Alpha is masked to one byte and printed first, e.g. argbColor(0xcc, 0x123456) gives
        // #cc123456.
        return String.format("#%02x%06x", alpha & 0xff, color & 0x00ffffff);
    }

    private JsonObject surfaceBiome() {
        JsonObject biome = new JsonObject();
        JsonObject effects = new JsonObject();

        biome.addProperty("has_precipitation", false);
        biome.addProperty("temperature", MarsBiomeVisuals.TEMPERATURE);
        biome.addProperty("downfall", MarsBiomeVisuals.DOWNFALL);

        effects.addProperty("sky_color", MarsBiomeVisuals.SKY_COLOR);
        effects.addProperty("fog_color", MarsBiomeVisuals.FOG_COLOR);
        effects.addProperty("water_color", MarsBiomeVisuals.WATER_COLOR);
        effects.addProperty("water_fog_color", MarsBiomeVisuals.WATER_FOG_COLOR);
        effects.addProperty("grass_color", MarsBiomeVisuals.GRASS_COLOR);
        effects.addProperty("foliage_color", MarsBiomeVisuals.FOLIAGE_COLOR);
        biome.add("effects", effects);
        biome.add("carvers", new JsonArray());
        // Fills the features field with 11 empty step lists, so the biome places no features.
        biome.add("features", emptyFeatureSteps(11));
        biome.add("spawners", emptySpawners());
        biome.add("spawn_costs", new JsonObject());

        return biome;
    }

    private JsonArray emptyFeatureSteps(int count) {
        JsonArray features = new JsonArray();
        // Each iteration adds a fresh empty array; a count of 0 would give an empty outer array.
        for (int i = 0; i < count; i++) {
            features.add(new JsonArray());
        }
        return features;
    }

    private JsonObject emptySpawners() {
        JsonObject spawners = new JsonObject();
        // Writes eight spawn categories, each with an empty array, so the biome lists no mob
        // spawns in any of them.
        for (String category : List.of(
                "monster",
                "creature",
                "ambient",
                "axolotls",
                "underground_water_creature",
                "water_creature",
                "water_ambient",
                "misc"
        )) {
            spawners.add(category, new JsonArray());
        }
        return spawners;
    }

    private Identifier location(String path) {
        // Ids for the three files and their cross-references go through here, keeping them in the
        // pelnevio namespace.
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }
}
