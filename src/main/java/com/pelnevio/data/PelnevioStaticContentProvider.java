/*
 * Generates the mod's static resource-pack and data-pack JSON: blockstates, block and item models,
 * item definitions, the English lang file, tags, block, entity and chest loot tables, and recipes.
 * Block ids are the creative-tab display order filtered against the terrain and static block
 * catalogs, and door ids come straight from the static block catalog; nearly every writer derives
 * its file set from these two lists. The constructor only fixes output folders, and run then
 * starts all ten writers at once. Each writer maps ids to DataProvider.saveStable futures and
 * joins them with CompletableFuture.allOf, so no writer depends on another's output.
 */
package com.pelnevio.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnevio.content.PelnevioCreativeTabCatalog;
import com.pelnevio.content.PelnevioDisplayNames;
import com.pelnevio.content.PelnevioStaticBlockCatalog;
import com.pelnevio.content.PelnevioTerrainCatalog;
import com.pelnevio.poi.MarsPoiLootCatalog;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;

/**
 * Holds no mutable state beyond the output locations set in the constructor, so every JSON
 * document is rebuilt fresh from the catalogs each time a writer runs.
 */
public final class PelnevioStaticContentProvider implements DataProvider {
    /**
     * Blocks listed here get one model per LED status plus a blockstate keyed by led_status,
     * checked in blockState after doors. For example, habitat_core yields habitat_core_led_red
     * through habitat_core_led_blue, all using habitat_core's atlas geometry because blockModel
     * picks geometry by block id.
     */
    private static final List<String> LED_BLOCK_IDS = List.of(
            "solar_panel",
            "habitat_core",
            "water_processor",
            "greenhouse_lamp",
            "oxygen_generator"
    );
    /**
     * The four statuses multiply with the five LED blocks, giving 20 extra model files and four
     * blockstate variants per LED block.
     */
    private static final List<String> LED_STATUS_IDS = List.of("red", "yellow", "green", "blue");
    /**
     * The blockstate enumerates every status and level pair from these two lists, so 5 statuses
     * times 5 levels give 25 variants and 25 models, such as battery_led_green_level_3.
     */
    private static final List<String> BATTERY_STATUS_IDS = List.of("red", "yellow", "green", "blue", "neutral");
    private static final List<Integer> BATTERY_LEVELS = List.of(0, 1, 2, 3, 4);
    /**
     * Membership is tested against the block id passed to blockModel, not the model id, so the
     * low, mid and full water_tank state models are translucent as well.
     */
    private static final List<String> TRANSLUCENT_BLOCK_IDS = List.of(
            "reinforced_window",
            "water_tank"
    );
    private static final String TRANSLUCENT_RENDER_TYPE = "minecraft:translucent";
    /**
     * Each entry becomes one model file named modelId and one blockstate variant property=value.
     * For example, the water_tank level 2 entry gives variant level=2 pointing at
     * pelnevio:block/water_tank_mid, built with the water tank geometry and the water_tank_mid
     * texture. Value 0 is never listed here because indexedVisualBlockState maps it to the block's
     * base model.
     */
    private static final List<VisualStateModelSpec> VISUAL_STATE_MODELS = List.of(
            new VisualStateModelSpec("water_tank", "level", 1, "water_tank_low", "water_tank_low"),
            new VisualStateModelSpec("water_tank", "level", 2, "water_tank_mid", "water_tank_mid"),
            new VisualStateModelSpec("water_tank", "level", 3, "water_tank_full", "water_tank_full"),
            new VisualStateModelSpec("greenhouse_tray", "growth", 1, "greenhouse_tray_planted", "greenhouse_tray_planted"),
            new VisualStateModelSpec("greenhouse_tray", "growth", 2, "greenhouse_tray_growing", "greenhouse_tray_growing"),
            new VisualStateModelSpec("greenhouse_tray", "growth", 3, "greenhouse_tray_ready", "greenhouse_tray_ready"),
            new VisualStateModelSpec("greenhouse_tray", "growth", 4, "greenhouse_tray_error", "greenhouse_tray_error")
    );
    /**
     * Each PathProvider turns an Identifier into a .json path under the named folder of the
     * resource or data pack. Because every caller passes location(...) or minecraft(...), the
     * namespace becomes the folder directly under the pack root.
     */
    private final PackOutput.PathProvider blockStatePath;
    private final PackOutput.PathProvider blockModelPath;
    private final PackOutput.PathProvider itemModelPath;
    private final PackOutput.PathProvider itemDefinitionPath;
    private final PackOutput.PathProvider blockLootPath;
    private final PackOutput.PathProvider entityLootPath;
    private final PackOutput.PathProvider poiLootPath;
    private final PackOutput.PathProvider recipePath;
    private final PackOutput.PathProvider blockTagPath;
    private final PackOutput.PathProvider itemTagPath;
    private final PackOutput.PathProvider entityTypeTagPath;
    private final Path langPath;

    /**
     * Only resolves folders; no file is written until run is called with a CachedOutput.
     */
    public PelnevioStaticContentProvider(PackOutput output) {
        this.blockStatePath = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "blockstates");
        this.blockModelPath = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "models/block");
        this.itemModelPath = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "models/item");
        this.itemDefinitionPath = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "items");
        // Data-pack folder names are singular here (loot_table, recipe, tags/block), and POI chest
        // tables are nested one level deeper, so poi id x lands at loot_table/chests/poi/x.json in
        // the pelnevio namespace.
        this.blockLootPath = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_table/blocks");
        this.entityLootPath = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_table/entities");
        this.poiLootPath = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_table/chests/poi");
        this.recipePath = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
        this.blockTagPath = output.createPathProvider(PackOutput.Target.DATA_PACK, "tags/block");
        this.itemTagPath = output.createPathProvider(PackOutput.Target.DATA_PACK, "tags/item");
        this.entityTypeTagPath = output.createPathProvider(PackOutput.Target.DATA_PACK, "tags/entity_type");
        // The language file is written to a fixed resource-pack path under the pelnevio namespace,
        // rather than through a PathProvider.
        this.langPath = output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).resolve("pelnevio").resolve("lang").resolve("en_us.json");
    }

    /**
     * Every write method is invoked while the list is built, so all saves are already started
     * before allOf is applied. The returned future completes when all ten groups finish, and
     * completes exceptionally if any single save fails.
     */
    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        CompletableFuture<?>[] futures = List.of(
                writeBlockStates(output),
                writeBlockModels(output),
                writeItemModels(output),
                writeItemDefinitions(output),
                writeLang(output),
                writeTags(output),
                writeLootTables(output),
                writeEntityLootTables(output),
                writePoiLootTables(output),
                writeRecipes(output)
        ).toArray(CompletableFuture[]::new);
        return CompletableFuture.allOf(futures);
    }

    @Override
    public String getName() {
        // This name identifies the provider among the others registered with the same data
        // generator.
        return "Pelnevio static content";
    }

    /**
     * Writes one blockstate per block id, and blockState decides whether that file has a single
     * variant, LED, battery, indexed or door variants.
     */
    private CompletableFuture<?> writeBlockStates(CachedOutput output) {
        CompletableFuture<?>[] futures = blockIds().stream()
                .map(id -> DataProvider.saveStable(output, blockState(id), this.blockStatePath.json(location(id))))
                .toArray(CompletableFuture[]::new);
        return CompletableFuture.allOf(futures);
    }

    /**
     * Combines three groups that all write into models/block, so every model id across them must
     * name a distinct file. The first group covers each non-door block's base model, then the 20
     * LED models, then the 25 battery models. The second group holds the seven indexed
     * visual-state models, and the third holds eight models for each door. LED and battery blocks
     * still receive their base model here, and the item model reuses it.
     */
    private CompletableFuture<?> writeBlockModels(CachedOutput output) {
        CompletableFuture<?>[] blockFutures = Stream.concat(Stream.concat(
                        blockIds().stream()
                                .filter(id -> !doorIds().contains(id))
                                .map(id -> new BlockModelSpec(id, id, id)),
                        LED_BLOCK_IDS.stream()
                                .flatMap(id -> LED_STATUS_IDS.stream()
                                        .map(status -> new BlockModelSpec(id, ledModelId(id, status), ledTextureId(id, status))))
                ),
                        batteryBlockModelSpecs())
                .map(spec -> DataProvider.saveStable(output, blockModel(spec.blockId(), spec.textureId()), this.blockModelPath.json(location(spec.modelId()))))
                .toArray(CompletableFuture[]::new);
        // Uses the same blockModel path as the first group, so geometry and translucency follow
        // spec.blockId() while the file name and texture follow the spec.
        CompletableFuture<?>[] visualStateFutures = VISUAL_STATE_MODELS.stream()
                .map(spec -> DataProvider.saveStable(output, blockModel(spec.blockId(), spec.textureId()), this.blockModelPath.json(location(spec.modelId()))))
                .toArray(CompletableFuture[]::new);
        // Iterates doorIds rather than blockIds, so a door in the static catalog gets its eight
        // models even if it is missing from the display order.
        CompletableFuture<?>[] doorFutures = doorIds().stream()
                .flatMap(id -> doorModelSuffixes().stream()
                        .map(suffix -> DataProvider.saveStable(output, doorModel(id, suffix), this.blockModelPath.json(location(id + "_" + suffix)))))
                .toArray(CompletableFuture[]::new);
        return CompletableFuture.allOf(
                CompletableFuture.allOf(blockFutures),
                CompletableFuture.allOf(visualStateFutures),
                CompletableFuture.allOf(doorFutures)
        );
    }

    /**
     * Covers every display-order id, including blocks; itemModel decides whether the file parents
     * a block model or is a flat generated item.
     */
    private CompletableFuture<?> writeItemModels(CachedOutput output) {
        CompletableFuture<?>[] futures = PelnevioCreativeTabCatalog.DISPLAY_ORDER.stream()
                .map(id -> DataProvider.saveStable(output, itemModel(id), this.itemModelPath.json(location(id))))
                .toArray(CompletableFuture[]::new);
        return CompletableFuture.allOf(futures);
    }

    /**
     * Item definitions go to the resource pack's items folder, one per display-order id, with the
     * target model chosen by itemDefinitionModel.
     */
    private CompletableFuture<?> writeItemDefinitions(CachedOutput output) {
        CompletableFuture<?>[] futures = PelnevioCreativeTabCatalog.DISPLAY_ORDER.stream()
                .map(id -> DataProvider.saveStable(output, itemDefinition(id), this.itemDefinitionPath.json(location(id))))
                .toArray(CompletableFuture[]::new);
        return CompletableFuture.allOf(futures);
    }

    /**
     * Builds the whole en_us file as one JsonObject. Gson's addProperty replaces an existing key,
     * so when the same key appears in more than one source, entity names override messages, and
     * messages override display names.
     */
    private CompletableFuture<?> writeLang(CachedOutput output) {
        JsonObject lang = new JsonObject();
        lang.addProperty("itemGroup.pelnevio", "Pelnevio");
        displayNames().forEach((id, name) -> {
            // A display-name id that is a block gets block.pelnevio.<id>, while any other id,
            // including ids that only exist as items, gets item.pelnevio.<id>.
            String prefix = blockIds().contains(id) ? "block" : "item";
            lang.addProperty(prefix + ".pelnevio." + id, name);
        });
        // Message keys are already full translation keys, so they are added verbatim without any
        // prefix.
        userFacingMessages().forEach(lang::addProperty);
        entityNames().forEach((id, name) -> lang.addProperty("entity.pelnevio." + id, name));
        return DataProvider.saveStable(output, lang, this.langPath);
    }

    /**
     * Regolith alone goes in the shovel tag, and every other block id goes in the pickaxe tag.
     * Both static_content tags list everything the mod generates, and the vehicle tag holds only
     * the rover entity type. Every tag uses replace false, so its entries merge with other packs'
     * entries for the same tag.
     */
    private CompletableFuture<?> writeTags(CachedOutput output) {
        return CompletableFuture.allOf(
                DataProvider.saveStable(output, tagJson(List.of(location("regolith"))), this.blockTagPath.json(minecraft("mineable/shovel"))),
                DataProvider.saveStable(output, tagJson(pickaxeBlockLocations()), this.blockTagPath.json(minecraft("mineable/pickaxe"))),
                DataProvider.saveStable(output, tagJson(blockLocations()), this.blockTagPath.json(location("static_content"))),
                DataProvider.saveStable(output, tagJson(itemLocations()), this.itemTagPath.json(location("static_content"))),
                DataProvider.saveStable(output, tagJson(List.of(location("mars_rover"))), this.entityTypeTagPath.json(location("mars_vehicles")))
        );
    }

    /**
     * Every block id gets a loot table named after it, and lootTable picks the special case or the
     * self-drop.
     */
    private CompletableFuture<?> writeLootTables(CachedOutput output) {
        CompletableFuture<?>[] futures = blockIds().stream()
                .map(id -> DataProvider.saveStable(output, lootTable(id), this.blockLootPath.json(location(id))))
                .toArray(CompletableFuture[]::new);
        return CompletableFuture.allOf(futures);
    }

    /**
     * One chest loot table per POI loot set, with its file named by the set's poiId.
     */
    private CompletableFuture<?> writePoiLootTables(CachedOutput output) {
        CompletableFuture<?>[] futures = MarsPoiLootCatalog.LOOT_SETS.stream()
                .map(lootSet -> DataProvider.saveStable(output, poiLootTable(lootSet), this.poiLootPath.json(location(lootSet.poiId()))))
                .toArray(CompletableFuture[]::new);
        return CompletableFuture.allOf(futures);
    }

    private CompletableFuture<?> writeEntityLootTables(CachedOutput output) {
        // Only the green alien has an entity loot table here. Its random sequence
        // pelnevio:entities/green_alien matches the file it is saved to.
        return DataProvider.saveStable(output, greenAlienLootTable(), this.entityLootPath.json(location("green_alien")));
    }

    /**
     * The map key is both the recipe file name and, for shaped recipes, the result item id.
     */
    private CompletableFuture<?> writeRecipes(CachedOutput output) {
        CompletableFuture<?>[] futures = recipes().entrySet().stream()
                .map(entry -> DataProvider.saveStable(output, entry.getValue(), this.recipePath.json(location(entry.getKey()))))
                .toArray(CompletableFuture[]::new);
        return CompletableFuture.allOf(futures);
    }

    /**
     * The empty variant key matches every state of the block, so all states render
     * pelnevio:block/<id>.
     */
    private JsonObject cubeBlockState(String id) {
        JsonObject blockState = new JsonObject();
        JsonObject variants = new JsonObject();
        JsonObject variant = new JsonObject();
        variant.addProperty("model", "pelnevio:block/" + id);
        variants.add("", variant);
        blockState.add("variants", variants);
        return blockState;
    }

    /**
     * The order of these checks matters: an id that is both a door and an LED block would get the
     * door state. Ids not caught by any check, including terrain blocks, fall through to the
     * single-variant cube state.
     */
    private JsonObject blockState(String id) {
        if (doorIds().contains(id)) {
            return doorBlockState(id);
        }
        if (LED_BLOCK_IDS.contains(id)) {
            return ledBlockState(id);
        }
        if ("battery".equals(id)) {
            return batteryBlockState();
        }
        if ("water_tank".equals(id)) {
            return indexedVisualBlockState(id, "level");
        }
        if ("greenhouse_tray".equals(id)) {
            return indexedVisualBlockState(id, "growth");
        }
        return cubeBlockState(id);
    }

    /**
     * Maps led_status=<status> to <id>_led_<status>; the plain <id> model is not referenced here,
     * but it is still written because the item model parents it.
     */
    private JsonObject ledBlockState(String id) {
        JsonObject blockState = new JsonObject();
        JsonObject variants = new JsonObject();
        for (String status : LED_STATUS_IDS) {
            JsonObject variant = new JsonObject();
            variant.addProperty("model", "pelnevio:block/" + ledModelId(id, status));
            variants.add("led_status=" + status, variant);
        }
        blockState.add("variants", variants);
        return blockState;
    }

    /**
     * Nested loops produce keys such as status=red,level=0 through status=neutral,level=4, each
     * pointing at the matching battery_led model.
     */
    private JsonObject batteryBlockState() {
        JsonObject blockState = new JsonObject();
        JsonObject variants = new JsonObject();
        for (String status : BATTERY_STATUS_IDS) {
            for (int level : BATTERY_LEVELS) {
                JsonObject variant = new JsonObject();
                variant.addProperty("model", "pelnevio:block/" + batteryModelId(status, level));
                variants.add("status=" + status + ",level=" + level, variant);
            }
        }
        blockState.add("variants", variants);
        return blockState;
    }

    /**
     * Writes the base model as property=0, then adds one variant for each spec whose block id and
     * property both match. This gives water_tank levels 0 to 3 and greenhouse_tray growth 0 to 4.
     * A block with no matching specs would end up with only the 0 variant.
     */
    private JsonObject indexedVisualBlockState(String id, String property) {
        JsonObject blockState = new JsonObject();
        JsonObject variants = new JsonObject();
        JsonObject baseVariant = new JsonObject();
        baseVariant.addProperty("model", "pelnevio:block/" + id);
        variants.add(property + "=0", baseVariant);
        VISUAL_STATE_MODELS.stream()
                .filter(spec -> spec.blockId().equals(id))
                .filter(spec -> spec.property().equals(property))
                .forEach(spec -> {
                    JsonObject variant = new JsonObject();
                    variant.addProperty("model", "pelnevio:block/" + spec.modelId());
                    variants.add(property + "=" + spec.value(), variant);
                });
        blockState.add("variants", variants);
        return blockState;
    }

    /**
     * Writes 32 variants, one for each combination of 4 facings, 2 halves, 2 hinges and 2 open
     * values. Closed doors use a y rotation of east none, north 270, south 90 and west 180,
     * whatever the hinge. An open left hinge adds 90 degrees to that, and an open right hinge
     * subtracts 90. For example, north open right is 270 - 90 = 180, and north open left is 270 +
     * 90 = 360, written as no rotation.
     */
    private JsonObject doorBlockState(String id) {
        JsonObject blockState = new JsonObject();
        JsonObject variants = new JsonObject();
        // East is the unrotated reference facing: closed uses no rotation, open left 90, open
        // right 270.
        addDoorVariant(variants, id, "east", "lower", "left", false, "bottom_left", null);
        addDoorVariant(variants, id, "east", "lower", "left", true, "bottom_left_open", 90);
        addDoorVariant(variants, id, "east", "lower", "right", false, "bottom_right", null);
        addDoorVariant(variants, id, "east", "lower", "right", true, "bottom_right_open", 270);
        addDoorVariant(variants, id, "east", "upper", "left", false, "top_left", null);
        addDoorVariant(variants, id, "east", "upper", "left", true, "top_left_open", 90);
        addDoorVariant(variants, id, "east", "upper", "right", false, "top_right", null);
        addDoorVariant(variants, id, "east", "upper", "right", true, "top_right_open", 270);

        // North closed is 270; an open left hinge wraps 270 + 90 back to 0, so it passes null
        // instead of 360.
        addDoorVariant(variants, id, "north", "lower", "left", false, "bottom_left", 270);
        addDoorVariant(variants, id, "north", "lower", "left", true, "bottom_left_open", null);
        addDoorVariant(variants, id, "north", "lower", "right", false, "bottom_right", 270);
        addDoorVariant(variants, id, "north", "lower", "right", true, "bottom_right_open", 180);
        addDoorVariant(variants, id, "north", "upper", "left", false, "top_left", 270);
        addDoorVariant(variants, id, "north", "upper", "left", true, "top_left_open", null);
        addDoorVariant(variants, id, "north", "upper", "right", false, "top_right", 270);
        addDoorVariant(variants, id, "north", "upper", "right", true, "top_right_open", 180);

        // South closed is 90, so an open right hinge lands on 0 and carries no y key.
        addDoorVariant(variants, id, "south", "lower", "left", false, "bottom_left", 90);
        addDoorVariant(variants, id, "south", "lower", "left", true, "bottom_left_open", 180);
        addDoorVariant(variants, id, "south", "lower", "right", false, "bottom_right", 90);
        addDoorVariant(variants, id, "south", "lower", "right", true, "bottom_right_open", null);
        addDoorVariant(variants, id, "south", "upper", "left", false, "top_left", 90);
        addDoorVariant(variants, id, "south", "upper", "left", true, "top_left_open", 180);
        addDoorVariant(variants, id, "south", "upper", "right", false, "top_right", 90);
        addDoorVariant(variants, id, "south", "upper", "right", true, "top_right_open", null);

        // West closed is 180; open left is 270 and open right is 90.
        addDoorVariant(variants, id, "west", "lower", "left", false, "bottom_left", 180);
        addDoorVariant(variants, id, "west", "lower", "left", true, "bottom_left_open", 270);
        addDoorVariant(variants, id, "west", "lower", "right", false, "bottom_right", 180);
        addDoorVariant(variants, id, "west", "lower", "right", true, "bottom_right_open", 90);
        addDoorVariant(variants, id, "west", "upper", "left", false, "top_left", 180);
        addDoorVariant(variants, id, "west", "upper", "left", true, "top_left_open", 270);
        addDoorVariant(variants, id, "west", "upper", "right", false, "top_right", 180);
        addDoorVariant(variants, id, "west", "upper", "right", true, "top_right_open", 90);
        blockState.add("variants", variants);
        return blockState;
    }

    /**
     * Builds the blockstate key in facing, half, hinge, open order, with the boolean written as
     * true or false. The model is always pelnevio:block/<id>_<modelSuffix>, so the suffix must be
     * one that doorModelSuffixes writes.
     */
    private void addDoorVariant(
            JsonObject variants,
            String id,
            String facing,
            String half,
            String hinge,
            boolean open,
            String modelSuffix,
            Integer y
    ) {
        JsonObject variant = new JsonObject();
        variant.addProperty("model", "pelnevio:block/" + id + "_" + modelSuffix);
        // A null rotation leaves the y key out entirely instead of writing 0.
        if (y != null) {
            variant.addProperty("y", y);
        }
        variants.add("facing=" + facing + ",half=" + half + ",hinge=" + hinge + ",open=" + open, variant);
    }

    /**
     * Uses the block id as its own texture id, which is the case for each block's base model.
     */
    private JsonObject blockModel(String id) {
        return blockModel(id, id);
    }

    /**
     * Geometry and translucency are chosen from the block id, while the texture comes from
     * textureId; this lets the LED, battery and visual-state models keep the parent block's shape
     * and only swap the texture.
     */
    private JsonObject blockModel(String id, String textureId) {
        String texture = blockTexture(textureId);
        JsonObject model = switch (id) {
            // UVs are in the 0 to 16 texture space, so these select quadrants: the top-left
            // quadrant for the top, the top-right quadrant for the sides and the bottom-left
            // quadrant for the bottom.
            case "launch_core", "greenhouse_tray" -> atlasCubeModel(texture, uv(0, 0, 8, 8), uv(8, 0, 16, 8), uv(0, 8, 8, 16));
            // This group uses the top-right quadrant for both the top and the bottom, and the
            // top-left quadrant for the four sides.
            case "battery", "habitat_core", "water_processor", "greenhouse_lamp", "oxygen_generator" -> atlasCubeModel(texture, uv(8, 0, 16, 8), uv(0, 0, 8, 8), uv(8, 0, 16, 8));
            case "water_tank" -> waterTankModel(texture);
            case "route_beacon" -> routeBeaconModel(texture);
            default -> cubeModel(texture);
        };
        // Added after the geometry is chosen, so translucency applies to whichever model shape the
        // switch produced.
        if (TRANSLUCENT_BLOCK_IDS.contains(id)) {
            model.addProperty("render_type", TRANSLUCENT_RENDER_TYPE);
            model.addProperty("ambientocclusion", false);
        }
        return model;
    }

    /**
     * A single full cube whose six faces all use #all, each culled against its own direction, so a
     * face touching a full neighbouring block can be skipped.
     */
    private JsonObject cubeModel(String texture) {
        JsonObject model = new JsonObject();
        JsonObject textures = new JsonObject();
        model.addProperty("parent", "minecraft:block/block");
        textures.addProperty("particle", texture);
        textures.addProperty("all", texture);
        model.add("textures", textures);
        // Each face's cullface names its own side, for example the up face culls against the block
        // above.
        model.add("elements", elements(fullCube(allFaces("#all"))));
        return model;
    }

    /**
     * Texture variable atlas carries a single image split into regions by the UVs. The four sides
     * share sideUv, while the top and bottom take their own regions, and all faces are culled
     * against their own direction.
     */
    private JsonObject atlasCubeModel(String texture, JsonArray topUv, JsonArray sideUv, JsonArray bottomUv) {
        JsonObject faces = new JsonObject();
        for (String direction : List.of("north", "south", "west", "east")) {
            faces.add(direction, face("#atlas", sideUv, direction));
        }
        faces.add("up", face("#atlas", topUv, "up"));
        faces.add("down", face("#atlas", bottomUv, "down"));

        JsonObject model = new JsonObject();
        JsonObject textures = new JsonObject();
        model.addProperty("parent", "minecraft:block/block");
        textures.addProperty("particle", texture);
        textures.addProperty("atlas", texture);
        model.add("textures", textures);
        model.add("elements", elements(cube(0, 0, 0, 16, 16, 16, faces)));
        return model;
    }

    /**
     * Sides show the whole texture, while the top and bottom show only small regions of it
     * stretched across the full face.
     */
    private JsonObject waterTankModel(String texture) {
        JsonObject faces = new JsonObject();
        for (String direction : List.of("north", "south", "west", "east")) {
            faces.add(direction, face("#all", uv(0, 0, 16, 16), direction));
        }
        // The region (4,4)-(12,8) is 8 by 4 texture units, stretched onto the 16 by 16 top face.
        faces.add("up", face("#all", uv(4, 4, 12, 8), "up"));
        // The bottom uses the 8 by 2 region (4,12)-(12,14).
        faces.add("down", face("#all", uv(4, 12, 12, 14), "down"));

        JsonObject model = new JsonObject();
        JsonObject textures = new JsonObject();
        model.addProperty("parent", "minecraft:block/block");
        textures.addProperty("particle", texture);
        textures.addProperty("all", texture);
        model.add("textures", textures);
        model.add("elements", elements(cube(0, 0, 0, 16, 16, 16, faces)));
        return model;
    }

    /**
     * Builds four centred, stacked boxes with no gaps between them. They are a 12 by 12 base from
     * y 0 to 3, a 4 by 4 post from y 3 to 11, an 8 by 8 head from y 11 to 15, and a 2 by 2 tip
     * from y 15 to 16. Each box takes its top, side and bottom regions from the shared atlas
     * texture.
     */
    private JsonObject routeBeaconModel(String texture) {
        JsonObject model = new JsonObject();
        JsonObject textures = new JsonObject();
        model.addProperty("parent", "minecraft:block/block");
        textures.addProperty("particle", texture);
        textures.addProperty("atlas", texture);
        model.add("textures", textures);
        model.add("elements", elements(
                routeBeaconElement(2, 0, 2, 14, 3, 14, uv(0, 8, 8, 16), uv(0, 8, 8, 16), uv(0, 8, 8, 16)),
                routeBeaconElement(6, 3, 6, 10, 11, 10, uv(8, 8, 16, 16), uv(8, 0, 16, 8), uv(8, 8, 16, 16)),
                routeBeaconElement(4, 11, 4, 12, 15, 12, uv(8, 8, 16, 16), uv(0, 0, 8, 8), uv(8, 8, 16, 16)),
                routeBeaconElement(7, 15, 7, 9, 16, 9, uv(8, 8, 16, 16), uv(8, 8, 16, 16), uv(8, 8, 16, 16))
        ));
        return model;
    }

    /**
     * Faces carry no cullface because the pieces are inset and must not vanish against
     * neighbouring blocks. Up takes topUv and down takes bottomUv.
     */
    private JsonObject routeBeaconElement(int fromX, int fromY, int fromZ, int toX, int toY, int toZ, JsonArray topUv, JsonArray sideUv, JsonArray bottomUv) {
        // The four sides share one UV region, so each box shows the same image on every side.
        JsonObject faces = new JsonObject();
        for (String direction : List.of("north", "south", "west", "east")) {
            faces.add(direction, face("#atlas", sideUv));
        }
        faces.add("up", face("#atlas", topUv));
        faces.add("down", face("#atlas", bottomUv));
        return cube(fromX, fromY, fromZ, toX, toY, toZ, faces);
    }

    /**
     * Every suffix produces the same content: a panel 2 units thick on x, full height and depth,
     * with ambient occlusion off and uncull faces. The suffix only names the file, and each door
     * state's look comes from the y rotation its blockstate variant applies.
     */
    private JsonObject doorModel(String id, String suffix) {
        JsonObject model = new JsonObject();
        JsonObject textures = new JsonObject();
        model.addProperty("ambientocclusion", false);
        textures.addProperty("particle", blockTexture(id));
        textures.addProperty("panel", blockTexture(id));
        model.add("textures", textures);
        // The panel sits against the block's low-x side before rotation, and the blockstate
        // rotations turn that side to match facing and open state.
        model.add("elements", elements(cube(0, 0, 0, 2, 16, 16, panelFaces("#panel"))));
        return model;
    }

    /**
     * These eight names must match the suffixes passed to addDoorVariant, because the blockstate
     * references <id>_<suffix> and only these files are written.
     */
    private List<String> doorModelSuffixes() {
        return List.of(
                "bottom_left",
                "bottom_left_open",
                "bottom_right",
                "bottom_right_open",
                "top_left",
                "top_left_open",
                "top_right",
                "top_right_open"
        );
    }

    /**
     * A full cube spans 0 to 16 on every axis, which is one block.
     */
    private JsonObject fullCube(JsonObject faces) {
        return cube(0, 0, 0, 16, 16, 16, faces);
    }

    /**
     * Coordinates are in sixteenths of a block, with from as the minimum corner and to as the
     * maximum.
     */
    private JsonObject cube(int fromX, int fromY, int fromZ, int toX, int toY, int toZ, JsonObject faces) {
        JsonObject element = new JsonObject();
        element.add("from", vector(fromX, fromY, fromZ));
        element.add("to", vector(toX, toY, toZ));
        element.add("faces", faces);
        return element;
    }

    /**
     * Every face is culled against its own side, which only suits elements that reach the block's
     * edges.
     */
    private JsonObject allFaces(String texture) {
        JsonObject faces = new JsonObject();
        faces.add("down", face(texture, "down"));
        faces.add("up", face(texture, "up"));
        faces.add("north", face(texture, "north"));
        faces.add("south", face(texture, "south"));
        faces.add("west", face(texture, "west"));
        faces.add("east", face(texture, "east"));
        return faces;
    }

    /**
     * Same texture on all six sides but with no cullface, so the thin door panel is never hidden
     * by a neighbouring block.
     */
    private JsonObject panelFaces(String texture) {
        JsonObject faces = new JsonObject();
        faces.add("down", face(texture));
        faces.add("up", face(texture));
        faces.add("north", face(texture));
        faces.add("south", face(texture));
        faces.add("west", face(texture));
        faces.add("east", face(texture));
        return faces;
    }

    /**
     * Adds cullface on top of the plain face, so the face uses the default UV.
     */
    private JsonObject face(String texture, String cullface) {
        JsonObject face = face(texture);
        face.addProperty("cullface", cullface);
        return face;
    }

    /**
     * Explicit UV and cullface, as used by the atlas cube and water tank faces.
     */
    private JsonObject face(String texture, JsonArray uv, String cullface) {
        JsonObject face = face(texture, uv);
        face.addProperty("cullface", cullface);
        return face;
    }

    /**
     * The texture string is a model texture variable such as #all, not a resource path.
     */
    private JsonObject face(String texture) {
        JsonObject face = new JsonObject();
        face.addProperty("texture", texture);
        return face;
    }

    /**
     * UV order is min U, min V, max U, max V, as built by uv.
     */
    private JsonObject face(String texture, JsonArray uv) {
        JsonObject face = face(texture);
        face.add("uv", uv);
        return face;
    }

    /**
     * Written as a three-number array in x, y, z order, which is the form a model element's from
     * and to take.
     */
    private JsonArray vector(int x, int y, int z) {
        JsonArray vector = new JsonArray();
        vector.add(x);
        vector.add(y);
        vector.add(z);
        return vector;
    }

    /**
     * Values are not checked, so a region is only valid if the caller keeps them within 0 to 16.
     */
    private JsonArray uv(int minU, int minV, int maxU, int maxV) {
        JsonArray uv = new JsonArray();
        uv.add(minU);
        uv.add(minV);
        uv.add(maxU);
        uv.add(maxV);
        return uv;
    }

    /**
     * Element order in the array follows the argument order.
     */
    private JsonArray elements(JsonObject... elements) {
        JsonArray array = new JsonArray();
        for (JsonObject element : elements) {
            array.add(element);
        }
        return array;
    }

    /**
     * Non-door blocks reuse their block model as the item model. Doors and plain items instead use
     * the flat generated model with a texture under "pelnevio:item/". This must stay in step with
     * itemDefinitionModel.
     */
    private JsonObject itemModel(String id) {
        JsonObject model = new JsonObject();
        JsonObject textures = new JsonObject();

        // The same test as itemDefinitionModel: a non-door block's item model has only a parent
        // and no textures, so the unused textures object is dropped.
        if (blockIds().contains(id) && !doorIds().contains(id)) {
            model.addProperty("parent", "pelnevio:block/" + id);
            return model;
        }

        // Doors fall through to here as well, so a door item needs a pelnevio:item/<id> texture
        // even though it is a block.
        model.addProperty("parent", "minecraft:item/generated");
        textures.addProperty("layer0", itemTexture(id));
        model.add("textures", textures);
        return model;
    }

    /**
     * Produces {"model":{"type":"minecraft:model","model":...}}, which points the item directly at
     * a model id rather than at the generated item model file.
     */
    private JsonObject itemDefinition(String id) {
        JsonObject definition = new JsonObject();
        JsonObject model = new JsonObject();
        model.addProperty("type", "minecraft:model");
        model.addProperty("model", itemDefinitionModel(id));
        definition.add("model", model);
        return definition;
    }

    /**
     * Non-door blocks point at their block model, so the models/item file written for them is not
     * what this definition selects. Doors and plain items point at pelnevio:item/<id>.
     */
    private String itemDefinitionModel(String id) {
        if (blockIds().contains(id) && !doorIds().contains(id)) {
            return "pelnevio:block/" + id;
        }
        return "pelnevio:item/" + id;
    }

    /**
     * Identifiers are written as namespace:path strings, and an empty list still yields an empty
     * values array.
     */
    private JsonObject tagJson(List<Identifier> values) {
        JsonObject tag = new JsonObject();
        JsonArray valueArray = new JsonArray();
        // Keeping replace false makes this tag merge with same-named tags from other packs.
        tag.addProperty("replace", false);
        values.forEach(value -> valueArray.add(value.toString()));
        tag.add("values", valueArray);
        return tag;
    }

    /**
     * Only ice_ore and meteorite_deposit drop something other than themselves, and both skip the
     * pool's survives_explosion condition. Doors get a half-conditioned self-drop, and every other
     * block id drops one of itself.
     */
    private JsonObject lootTable(String id) {
        if ("ice_ore".equals(id)) {
            return iceOreLootTable();
        }
        if ("meteorite_deposit".equals(id)) {
            return meteoriteDepositLootTable();
        }
        if (doorIds().contains(id)) {
            return doorLootTable(id);
        }
        return selfDropLootTable(id);
    }

    /**
     * The item name is the block's own id, so the matching block item must exist. The pool's
     * survives_explosion condition makes explosions roll whether the block drops anything.
     */
    private JsonObject selfDropLootTable(String id) {
        JsonObject entry = lootItemEntry(location(id).toString());
        JsonArray entries = new JsonArray();
        entries.add(entry);
        return blockLootTable(id, entries, survivesExplosionConditions());
    }

    /**
     * Both halves of a door are the same block and share this table, and the half=lower condition
     * sits on the entry. As a result, breaking a whole door drops one item instead of two.
     */
    private JsonObject doorLootTable(String id) {
        JsonObject entry = lootItemEntry(location(id).toString());
        JsonObject lowerHalfCondition = new JsonObject();
        JsonObject properties = new JsonObject();
        JsonArray entryConditions = new JsonArray();
        JsonArray entries = new JsonArray();

        properties.addProperty("half", "lower");
        lowerHalfCondition.addProperty("condition", "minecraft:block_state_property");
        lowerHalfCondition.addProperty("block", location(id).toString());
        lowerHalfCondition.add("properties", properties);
        entryConditions.add(lowerHalfCondition);
        entry.add("conditions", entryConditions);
        entries.add(entry);
        return blockLootTable(id, entries, survivesExplosionConditions());
    }

    /**
     * Drops 1 to 3 ice_chunk items instead of the ore block. Explosion decay replaces the
     * pool-level survives_explosion check, so an explosion may reduce the count instead of
     * cancelling the drop.
     */
    private JsonObject iceOreLootTable() {
        JsonObject entry = lootItemEntry(location("ice_chunk").toString());
        JsonObject setCount = new JsonObject();
        JsonObject count = new JsonObject();
        JsonArray functions = new JsonArray();
        JsonArray entries = new JsonArray();

        // Uniform bounds are written as floats, as loot count providers expect.
        count.addProperty("type", "minecraft:uniform");
        count.addProperty("min", 1.0F);
        count.addProperty("max", 3.0F);
        setCount.addProperty("function", "minecraft:set_count");
        setCount.add("count", count);
        functions.add(setCount);
        functions.add(function("minecraft:explosion_decay"));
        entry.add("functions", functions);
        entries.add(entry);
        return blockLootTable("ice_ore", entries, new JsonArray());
    }

    /**
     * Drops 3 to 5 meteorite_fragment items, with no explosion condition or decay applied.
     */
    private JsonObject meteoriteDepositLootTable() {
        JsonObject entry = lootItemEntry(location("meteorite_fragment").toString());
        JsonObject setCount = new JsonObject();
        JsonObject count = new JsonObject();
        JsonArray functions = new JsonArray();
        JsonArray entries = new JsonArray();

        count.addProperty("type", "minecraft:uniform");
        count.addProperty("min", 3.0F);
        count.addProperty("max", 5.0F);
        setCount.addProperty("function", "minecraft:set_count");
        setCount.add("count", count);
        functions.add(setCount);
        entry.add("functions", functions);
        entries.add(entry);
        return blockLootTable("meteorite_deposit", entries, new JsonArray());
    }

    /**
     * Drops between 0 and 2 redstone per kill, so a kill can yield nothing. Entity tables take no
     * survives_explosion condition.
     */
    private JsonObject greenAlienLootTable() {
        JsonObject entry = lootItemEntry("minecraft:redstone");
        JsonObject setCount = new JsonObject();
        JsonObject count = new JsonObject();
        JsonArray functions = new JsonArray();
        JsonArray entries = new JsonArray();
        JsonObject pool = new JsonObject();
        JsonArray pools = new JsonArray();
        JsonObject lootTable = new JsonObject();

        count.addProperty("type", "minecraft:uniform");
        count.addProperty("min", 0.0F);
        count.addProperty("max", 2.0F);
        setCount.addProperty("function", "minecraft:set_count");
        setCount.add("count", count);
        functions.add(setCount);
        entry.add("functions", functions);
        entries.add(entry);

        lootTable.addProperty("type", "minecraft:entity");
        pool.addProperty("bonus_rolls", 0.0F);
        pool.add("entries", entries);
        pool.addProperty("rolls", 1.0F);
        pools.add(pool);
        lootTable.add("pools", pools);
        lootTable.addProperty("random_sequence", location("entities/green_alien").toString());
        return lootTable;
    }

    /**
     * Wraps entries in a single pool rolled once. The pool's conditions key is written only when
     * conditions is non-empty, so passing an empty array leaves the pool unconditional.
     */
    private JsonObject blockLootTable(String id, JsonArray entries, JsonArray conditions) {
        JsonObject lootTable = new JsonObject();
        JsonObject pool = new JsonObject();
        JsonArray pools = new JsonArray();
        lootTable.addProperty("type", "minecraft:block");
        pool.addProperty("bonus_rolls", 0.0F);
        if (!conditions.isEmpty()) {
            pool.add("conditions", conditions);
        }
        pool.add("entries", entries);
        pool.addProperty("rolls", 1.0F);
        pools.add(pool);
        lootTable.add("pools", pools);
        // The random sequence pelnevio:blocks/<id> mirrors the table's own file location under
        // loot_table/blocks.
        lootTable.addProperty("random_sequence", location("blocks/" + id).toString());
        return lootTable;
    }

    /**
     * Gives each catalog entry its own pool, rolled once with a single unconditioned entry. Every
     * entry therefore appears in every chest filled from this table, rather than being picked at
     * random. An empty loot set yields a table with an empty pools array.
     */
    private JsonObject poiLootTable(MarsPoiLootCatalog.LootSet lootSet) {
        JsonObject lootTable = new JsonObject();
        JsonArray pools = new JsonArray();
        lootTable.addProperty("type", "minecraft:chest");
        for (MarsPoiLootCatalog.LootEntry lootEntry : lootSet.entries()) {
            JsonObject pool = new JsonObject();
            JsonArray entries = new JsonArray();
            entries.add(lootEntry(lootEntry));
            pool.addProperty("bonus_rolls", 0.0F);
            pool.add("entries", entries);
            pool.addProperty("rolls", 1.0F);
            pools.add(pool);
        }
        lootTable.add("pools", pools);
        // The sequence id comes from the catalog's own location helper rather than
        // location(poiId), so it follows whatever path that helper builds.
        lootTable.addProperty("random_sequence", MarsPoiLootCatalog.lootTableLocation(lootSet.poiId()).toString());
        return lootTable;
    }

    /**
     * A count above 1 becomes a set_count whose uniform bounds are equal, so the stack is always
     * exactly that size. For example, a count of 4 gives min 4 and max 4. A count of 1 or less
     * adds no function, so the entry drops the default single item, and this is also what happens
     * for 0 or negative counts.
     */
    private JsonObject lootEntry(MarsPoiLootCatalog.LootEntry lootEntry) {
        JsonObject entry = lootItemEntry(lootEntry.item().toString());
        JsonObject setCount = new JsonObject();
        JsonObject count = new JsonObject();
        JsonArray functions = new JsonArray();
        if (lootEntry.count() > 1) {
            count.addProperty("type", "minecraft:uniform");
            count.addProperty("min", lootEntry.count());
            count.addProperty("max", lootEntry.count());
            setCount.addProperty("function", "minecraft:set_count");
            // With add false, the count replaces the stack size instead of adding to it.
            setCount.addProperty("add", false);
            setCount.add("count", count);
            functions.add(setCount);
            entry.add("functions", functions);
        }
        return entry;
    }

    /**
     * name takes a full item id string, which is why callers pass location(...).toString() or a
     * minecraft: id.
     */
    private JsonObject lootItemEntry(String name) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", name);
        return entry;
    }

    /**
     * Gives a fresh array on each call, so a pool that holds it owns its own copy.
     */
    private JsonArray survivesExplosionConditions() {
        JsonArray conditions = new JsonArray();
        conditions.add(function("minecraft:survives_explosion"));
        return conditions;
    }

    /**
     * Serves both roles: names starting with minecraft:survives become a condition entry, and all
     * others become a function entry. For example, minecraft:survives_explosion gives
     * {"condition":...} and minecraft:explosion_decay gives {"function":...}.
     */
    private JsonObject function(String name) {
        JsonObject function = new JsonObject();
        function.addProperty(name.startsWith("minecraft:survives") ? "condition" : "function", name);
        return function;
    }

    /**
     * A LinkedHashMap keeps catalog order. A repeated id replaces the earlier recipe, and because
     * the smelting recipe is put last, it wins over any shaped recipe with the same id.
     */
    private Map<String, JsonObject> recipes() {
        Map<String, JsonObject> recipes = new LinkedHashMap<>();
        PelnevioRecipeCatalog.SHAPED_RECIPES.forEach(recipe -> recipes.put(recipe.id(), shapedRecipe(recipe)));
        recipes.put("meteorite_fragment_smelting", meteoriteFragmentSmeltingRecipe());
        return recipes;
    }

    /**
     * Smelts one meteorite_fragment into one iron ingot, with only the type, category, ingredient
     * and result fields written.
     */
    private JsonObject meteoriteFragmentSmeltingRecipe() {
        JsonObject recipe = new JsonObject();
        JsonObject result = new JsonObject();
        recipe.addProperty("type", "minecraft:smelting");
        recipe.addProperty("category", "misc");
        recipe.addProperty("ingredient", location("meteorite_fragment").toString());
        result.addProperty("id", "minecraft:iron_ingot");
        recipe.add("result", result);
        return recipe;
    }

    /**
     * The spec's id is used both as the recipe file name, via recipes, and as the result item.
     */
    private JsonObject shapedRecipe(PelnevioRecipeCatalog.ShapedRecipeSpec recipe) {
        return shapedRecipe(recipe.id(), recipe.count(), recipe.pattern(), recipe.keys());
    }

    /**
     * Key values go in as plain item id strings, and pattern rows are copied in order. The result
     * is always namespaced pelnevio, so a spec with id rover_kit and count 1 produces one
     * pelnevio:rover_kit.
     */
    private JsonObject shapedRecipe(String resultId, int count, List<String> pattern, Map<String, String> keys) {
        JsonObject recipe = new JsonObject();
        JsonObject key = new JsonObject();
        JsonObject result = new JsonObject();
        JsonArray patternJson = new JsonArray();

        recipe.addProperty("type", "minecraft:crafting_shaped");
        recipe.addProperty("category", "misc");
        // Each map entry becomes one key symbol mapped to an ingredient string, so keys must use
        // the same single characters as the pattern rows.
        keys.forEach(key::addProperty);
        recipe.add("key", key);
        pattern.forEach(patternJson::add);
        recipe.add("pattern", patternJson);
        result.addProperty("count", count);
        result.addProperty("id", location(resultId).toString());
        recipe.add("result", result);
        return recipe;
    }

    /**
     * Keeps the display order and keeps only ids found in the terrain or static block catalog. A
     * catalog block missing from the display order gets no blockstate, base model, tag entry or
     * loot table. The list is recomputed on every call.
     */
    private List<String> blockIds() {
        return PelnevioCreativeTabCatalog.DISPLAY_ORDER.stream()
                .filter(id -> PelnevioTerrainCatalog.BLOCKS.stream().anyMatch(block -> block.id().equals(id)) || PelnevioStaticBlockCatalog.BLOCKS.stream().anyMatch(block -> block.id().equals(id)))
                .toList();
    }

    /**
     * Draws on the static catalog alone, without checking the display order, and keeps only specs
     * flagged as doors.
     */
    private List<String> doorIds() {
        return PelnevioStaticBlockCatalog.BLOCKS.stream()
                .filter(PelnevioStaticBlockCatalog.StaticBlockSpec::door)
                .map(PelnevioStaticBlockCatalog.StaticBlockSpec::id)
                .toList();
    }

    private List<Identifier> blockLocations() {
        return blockIds().stream()
                .map(this::location)
                .toList();
    }

    /**
     * Every block except regolith, including terrain blocks, doors and machines, is marked as
     * mineable with a pickaxe.
     */
    private List<Identifier> pickaxeBlockLocations() {
        return blockIds().stream()
                .filter(id -> !"regolith".equals(id))
                .map(this::location)
                .toList();
    }

    /**
     * Includes block ids as well as plain items, since the item tag covers everything in the
     * creative tab.
     */
    private List<Identifier> itemLocations() {
        return PelnevioCreativeTabCatalog.DISPLAY_ORDER.stream()
                .map(this::location)
                .toList();
    }

    /**
     * Every generated file and reference in the mod's own namespace goes through here, so output
     * paths become pelnevio/<folder>/<path>.json.
     */
    private Identifier location(String path) {
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }

    /**
     * Used only for the vanilla mineable tag files, which must live in the minecraft namespace to
     * merge with the game's tags.
     */
    private Identifier minecraft(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    private String blockTexture(String id) {
        return "pelnevio:block/" + id;
    }

    /**
     * Model and texture share one name, for example solar_panel_led_green for both.
     */
    private String ledModelId(String id, String status) {
        return ledTextureId(id, status);
    }

    private String ledTextureId(String id, String status) {
        return id + "_led_" + status;
    }

    /**
     * Gives 25 specs, all with block id battery, so blockModel gives each one the battery atlas
     * geometry with its own texture.
     */
    private Stream<BlockModelSpec> batteryBlockModelSpecs() {
        return BATTERY_STATUS_IDS.stream()
                .flatMap(status -> BATTERY_LEVELS.stream()
                        .map(level -> new BlockModelSpec("battery", batteryModelId(status, level), batteryModelId(status, level))));
    }

    /**
     * For example, status yellow and level 2 give battery_led_yellow_level_2, which is used as
     * both the model and the texture name.
     */
    private String batteryModelId(String status, int level) {
        return "battery_led_" + status + "_level_" + level;
    }

    private String itemTexture(String id) {
        return "pelnevio:item/" + id;
    }

    /**
     * Keys are bare ids, and writeLang adds the block or item prefix to each one.
     */
    private Map<String, String> displayNames() {
        return PelnevioDisplayNames.pelnevioNames();
    }

    /**
     * Keys are bare entity ids, and writeLang turns each one into entity.pelnevio.<id>.
     */
    private Map<String, String> entityNames() {
        return Map.of(
                "green_alien", "Green Alien",
                "alien_laser", "Alien Laser",
                "mars_rover", "Mars Rover"
        );
    }

    /**
     * Map.ofEntries throws IllegalArgumentException on a duplicate key, so adding a repeated key
     * here makes writeLang fail when it builds the file. Values are format strings in which %s
     * takes an argument and %% prints a literal percent sign. For example, the growing tray status
     * with 40 reads "Greenhouse Tray: 40% grown | growing".
     */
    private Map<String, String> userFacingMessages() {
        return Map.ofEntries(
                Map.entry("message.pelnevio.debug.eva.status", "Pelnevio EVA: %ss/%ss %s, onMars=%s, covered=%s, source=%s, radius=%s, evaDrainMultiplier=%s"),
                Map.entry("message.pelnevio.debug.eva.set", "Pelnevio EVA reserve set to %ss"),
                Map.entry("message.pelnevio.debug.eva.drained", "Pelnevio EVA reserve drained to %ss"),
                Map.entry("message.pelnevio.debug.eva.tick", "Pelnevio EVA tick: %ss %s, covered=%s, damage=%s"),
                Map.entry("message.pelnevio.environment.blocked", "Mars environment blocked this action. %s"),
                Map.entry("message.pelnevio.environment.guidance.exposed_water", "Use Water Tanks and machines for Mars water."),
                Map.entry("message.pelnevio.environment.guidance.vanilla_plant", "Use Greenhouse Trays for Mars crops."),
                Map.entry("message.pelnevio.environment.guidance.open_flame_or_light", "Use Work Lights for Mars-safe lighting."),
                Map.entry("message.pelnevio.environment.guidance.unsafe_sleep", "Sleep only inside active life-support coverage on Mars."),
                Map.entry("message.pelnevio.greenhouse_lamp.active", "Greenhouse Lamp: growing trays | %s/%s supported | %s"),
                Map.entry("message.pelnevio.greenhouse_lamp.missing_power", "Greenhouse Lamp idle: needs powered Habitat Core coverage; supports trays within %s blocks"),
                Map.entry("message.pelnevio.greenhouse_lamp.missing_water", "Greenhouse Lamp idle: no linked Water Tank with water"),
                Map.entry("message.pelnevio.greenhouse_lamp.ready", "Greenhouse Lamp: ready | %s/%s trays supported | %s"),
                Map.entry("message.pelnevio.greenhouse_lamp.unsealed", "Greenhouse Lamp idle: nearby tray room is not sealed"),
                Map.entry("message.pelnevio.greenhouse_tray.empty", "Greenhouse Tray: empty | use Starter Seed Culture"),
                Map.entry("message.pelnevio.greenhouse_tray.harvested_replant", "Greenhouse Tray: harvested greens | replant to restart"),
                Map.entry("message.pelnevio.greenhouse_tray.harvested_seed", "Greenhouse Tray: harvested greens | recovered Starter Seed Culture"),
                Map.entry("message.pelnevio.greenhouse_tray.planted", "Greenhouse Tray: planted Starter Seed Culture | needs powered lamp and water"),
                Map.entry("message.pelnevio.greenhouse_tray.ready", "Greenhouse Tray: ready | harvestable"),
                Map.entry("message.pelnevio.greenhouse_tray.status.error", "Greenhouse Tray: %s%% grown | waiting for powered lamp and water"),
                Map.entry("message.pelnevio.greenhouse_tray.status.growing", "Greenhouse Tray: %s%% grown | growing"),
                Map.entry("message.pelnevio.greenhouse_tray.status.planted", "Greenhouse Tray: planted | waiting"),
                Map.entry("message.pelnevio.life.covered", "Protected air: EVA reserve stable"),
                Map.entry("message.pelnevio.life.covered_detail", "Protected air: %s"),
                Map.entry("message.pelnevio.life.refilled", "EVA reserve refilled"),
                Map.entry("message.pelnevio.life.refilled_detail", "EVA reserve refilled: %s"),
                Map.entry("message.pelnevio.life.reserve", "EVA reserve: %s remaining"),
                Map.entry("message.pelnevio.life.warning", "EVA warning: %s remaining"),
                Map.entry("message.pelnevio.life.critical", "EVA critical: %s remaining"),
                Map.entry("message.pelnevio.life.empty", "EVA depleted: exposure damage"),
                Map.entry("message.pelnevio.machine.power.powered", "powered by Habitat Core"),
                Map.entry("message.pelnevio.machine.power.unpowered", "unpowered: no powered Habitat Core coverage"),
                Map.entry("message.pelnevio.machine.only_active_on_mars", "Only active on Mars."),
                Map.entry("message.pelnevio.machine.tank.no_capacity", "no tank capacity nearby"),
                Map.entry("message.pelnevio.machine.tank.no_water", "no water"),
                Map.entry("message.pelnevio.machine.tank.none", "no tank"),
                Map.entry("message.pelnevio.machine.tank.units", "tank %s/%s"),
                Map.entry("message.pelnevio.manual.granted", "Field Manual received | Open it from your inventory"),
                Map.entry("message.pelnevio.manual.open_failed", "Field Manual could not open."),
                Map.entry("message.pelnevio.meteor.warning", "Meteor inbound | %s | ~%sm"),
                Map.entry("message.pelnevio.meteor.landed", "Meteor landed | %s | ~%sm"),
                Map.entry("message.pelnevio.meteor.recovered", "Meteor recovered | fragment ready to smelt"),
                Map.entry("message.pelnevio.meteor.direction.north", "north"),
                Map.entry("message.pelnevio.meteor.direction.north_east", "north-east"),
                Map.entry("message.pelnevio.meteor.direction.east", "east"),
                Map.entry("message.pelnevio.meteor.direction.south_east", "south-east"),
                Map.entry("message.pelnevio.meteor.direction.south", "south"),
                Map.entry("message.pelnevio.meteor.direction.south_west", "south-west"),
                Map.entry("message.pelnevio.meteor.direction.west", "west"),
                Map.entry("message.pelnevio.meteor.direction.north_west", "north-west"),
                Map.entry("message.pelnevio.meteor.direction.nearby", "nearby"),
                Map.entry("container.pelnevio.rover", "Mars Rover"),
                Map.entry("message.pelnevio.rover.deploy.mars_only", "Rover Kit can only be deployed on Mars."),
                Map.entry("message.pelnevio.rover.deploy.blocked", "Rover Kit needs solid ground and a clear 3 x 3 x 2 area."),
                Map.entry("message.pelnevio.rover.deploy.failed", "Rover Kit deployment failed; the kit was not consumed."),
                Map.entry("message.pelnevio.rover.deploy.success", "Rover deployed | 100% | interact to drive | inventory for cargo"),
                Map.entry("message.pelnevio.rover.empty", "Mars Rover empty | park within 10 blocks of a powered Habitat Core"),
                Map.entry("message.pelnevio.rover.exit_hint", "Sneak to exit rover"),
                Map.entry("message.pelnevio.rover.status", "%s%% | cargo %s/9 | seats %s/2"),
                Map.entry("message.pelnevio.oxygen_generator.active", "Oxygen Generator: extending coverage | %s"),
                Map.entry("message.pelnevio.oxygen_generator.missing_power", "Oxygen Generator idle: needs powered Habitat Core within %s blocks"),
                Map.entry("message.pelnevio.oxygen_generator.missing_water", "Oxygen Generator idle: no Water Tank with water nearby"),
                Map.entry("message.pelnevio.oxygen_generator.operational", "Oxygen Generator: ready | %s"),
                Map.entry("message.pelnevio.poi.hazard.cold_basin_dust", "Cold basin dust exposure. EVA reserve is draining rapidly."),
                Map.entry("message.pelnevio.poi.hazard.detected", "Mars hazard detected."),
                Map.entry("message.pelnevio.poi.hazard.dusty_sediment", "Dusty sediment exposure. EVA reserve is draining faster."),
                Map.entry("message.pelnevio.poi.hazard.unstable_floor", "Unstable floor ahead. Keep moving."),
                Map.entry("message.pelnevio.poi.hazard.volcanic_heat", "Volcanic heat detected. EVA reserve is draining faster."),
                Map.entry("message.pelnevio.rocket.deploy.blocked", "Rocket Kit cannot deploy: clear the rocket footprint and try again."),
                Map.entry("message.pelnevio.rocket.deploy.failed_cleanup", "Rocket Kit deployment failed and was cleaned up."),
                Map.entry("message.pelnevio.rocket.deploy.overworld_only", "Rocket Kit can only be deployed in the Overworld."),
                Map.entry("message.pelnevio.rocket.deploy.success", "Rocket deployed. Ignition Key ready."),
                Map.entry("message.pelnevio.rocket.destination.occupied", "Mars landing site is occupied by non-terrain blocks"),
                Map.entry("message.pelnevio.rocket.destination.place_failed", "Mars rocket could not be placed at the prepared site"),
                Map.entry("message.pelnevio.rocket.destination.supports_failed", "Mars landing supports could not be placed"),
                Map.entry("message.pelnevio.rocket.destination.terrain_unavailable", "Mars landing terrain could not be loaded"),
                Map.entry("message.pelnevio.rocket.destination.verify_failed", "Mars rocket verification failed after placement: %s"),
                Map.entry("message.pelnevio.rocket.door.locked", "Rocket Door is already locked."),
                Map.entry("message.pelnevio.rocket.door.lower_missing", "Rocket Door lower half is missing."),
                Map.entry("message.pelnevio.rocket.door.missing", "Rocket Door is missing."),
                Map.entry("message.pelnevio.rocket.door.open", "Rocket Door must be closed."),
                Map.entry("message.pelnevio.rocket.door.unlocked", "Rocket Door is not locked."),
                Map.entry("message.pelnevio.rocket.launch.busy", "Rocket launch failed: rocket is already launching or travelling."),
                Map.entry("message.pelnevio.rocket.launch.countdown_running", "Rocket launch countdown is already running."),
                Map.entry("message.pelnevio.rocket.launch.countdown_started", "Rocket launch countdown started."),
                Map.entry("message.pelnevio.rocket.launch.door_invalid", "Rocket launch failed: %s"),
                Map.entry("message.pelnevio.rocket.launch.ignition_accepted", "Ignition accepted | key interaction"),
                Map.entry("message.pelnevio.rocket.launch.incomplete_body", "Rocket launch failed: starter rocket body is incomplete."),
                Map.entry("message.pelnevio.rocket.launch.interrupted", "Rocket launch interrupted: countdown was restored to a safe state."),
                Map.entry("message.pelnevio.rocket.launch.manifest_locked", "Rocket manifest locked | %s passenger(s)"),
                Map.entry("message.pelnevio.rocket.launch.missing_return_state", "Rocket launch failed: missing saved Earth return state."),
                Map.entry("message.pelnevio.rocket.launch.no_passengers", "Rocket launch failed: no cabin passengers found."),
                Map.entry("message.pelnevio.rocket.launch.return_site_saved", "Return site saved | rocket will return here"),
                Map.entry("message.pelnevio.rocket.launch.server_unavailable", "Rocket launch failed: server level unavailable."),
                Map.entry("message.pelnevio.rocket.launch.stand_inside", "Rocket launch failed: stand inside the rocket cabin."),
                Map.entry("message.pelnevio.rocket.launch.use_launch_core", "Use the Ignition Key on a Launch Core."),
                Map.entry("message.pelnevio.rocket.countdown.1", "Launch in 1"),
                Map.entry("message.pelnevio.rocket.countdown.2", "Launch in 2"),
                Map.entry("message.pelnevio.rocket.countdown.3", "Launch in 3"),
                Map.entry("message.pelnevio.rocket.countdown.brace", "brace"),
                Map.entry("message.pelnevio.rocket.countdown.door_locked", "door locked"),
                Map.entry("message.pelnevio.rocket.countdown.ignition", "Ignition"),
                Map.entry("message.pelnevio.rocket.countdown.manifest_sealed", "manifest sealed"),
                Map.entry("message.pelnevio.rocket.countdown.stay_inside", "stay inside cabin"),
                Map.entry("message.pelnevio.rocket.countdown.transferring", "transferring cabin passengers"),
                Map.entry("message.pelnevio.rocket.return.arrived_earth", "Rocket returned to Earth."),
                Map.entry("message.pelnevio.rocket.return.dimension_unavailable", "Rocket return failed: source or Earth dimension is unavailable; Mars rocket remains available."),
                Map.entry("message.pelnevio.rocket.return.earth_blocked", "Rocket return failed: saved Earth launch site is blocked; Mars rocket remains available."),
                Map.entry("message.pelnevio.rocket.return.landed_earth", "Landed on Earth"),
                Map.entry("message.pelnevio.rocket.return.missing_state", "Rocket return failed: saved Mars rocket state is missing; recovery is required."),
                Map.entry("message.pelnevio.rocket.return.protected", "Mars return rocket systems are protected while this rocket is active."),
                Map.entry("message.pelnevio.rocket.return.source_incomplete", "Rocket return interrupted: Mars rocket is incomplete; recovery protection will rebuild it when possible."),
                Map.entry("message.pelnevio.rocket.travel.arrived_mars", "Rocket arrived on Mars."),
                Map.entry("message.pelnevio.rocket.travel.destination_failed", "Rocket travel failed: %s; Earth rocket remains deployed."),
                Map.entry("message.pelnevio.rocket.travel.dimension_unavailable", "Rocket travel failed: source or Mars dimension is unavailable; rocket restored to a safe state."),
                Map.entry("message.pelnevio.rocket.travel.final_approach", "Final approach | preparing destination"),
                Map.entry("message.pelnevio.rocket.travel.landed_mars", "Landed on Mars"),
                Map.entry("message.pelnevio.rocket.travel.no_mars_site", "Rocket travel failed: no safe Mars landing site was available; Earth rocket remains deployed."),
                Map.entry("message.pelnevio.rocket.travel.preparing_mars", "Preparing Mars landing site..."),
                Map.entry("message.pelnevio.rocket.travel.source_incomplete", "Rocket travel interrupted: source rocket is incomplete; countdown restored to a safe state."),
                Map.entry("message.pelnevio.water_processor.blocked", "Water Processor failed: could not process Ice Chunk"),
                Map.entry("message.pelnevio.water_processor.missing_capacity", "Water Processor idle: no Water Tank with free capacity nearby"),
                Map.entry("message.pelnevio.water_processor.missing_ice", "Water Processor: hold Ice Chunk | %s | %s"),
                Map.entry("message.pelnevio.water_processor.missing_power", "Water Processor idle: needs powered Habitat Core coverage"),
                Map.entry("message.pelnevio.water_processor.processed", "Water Processor: converted 1 Ice Chunk into %s water | %s"),
                Map.entry("message.pelnevio.water_processor.ready", "Water Processor: ready | %s | %s"),
                Map.entry("message.pelnevio.water_tank.status", "Water Tank: %s/%s water | fill from powered processor")
        );
    }

    /**
     * modelId names the output file, blockId selects geometry and translucency in blockModel, and
     * textureId selects the texture.
     */
    private record BlockModelSpec(String blockId, String modelId, String textureId) {
    }

    /**
     * value becomes the number after property= in the blockstate, and the other fields work as in
     * BlockModelSpec.
     */
    private record VisualStateModelSpec(String blockId, String property, int value, String modelId, String textureId) {
    }
}
