/*
 * Builds one block template per POI definition when the class initializes, and indexes the
 * templates by definition id. template dispatches on the id to a builder that appends Cell records
 * to a fresh list, then appends a marker column through silhouetteMarker, so marker cells always
 * come last. Cells hold block-state suppliers rather than states. Several builders add more than
 * one cell at the same coordinates, so list order is the only record of which came later.
 */
package com.pelnevio.poi;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.content.PelnevioTerrainBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MarsPoiStructureCatalog {
    /**
     * Built in the order of MarsPoiCatalog.DEFINITIONS; an id with no builder case makes template
     * throw, so the class fails to initialize instead of holding a partial list.
     */
    public static final List<MarsPoiStructureTemplate> TEMPLATES = MarsPoiCatalog.DEFINITIONS.stream()
            .map(MarsPoiStructureCatalog::template)
            .toList();

    /**
     * toUnmodifiableMap throws IllegalStateException if two definitions share an id, which also
     * stops class initialization.
     */
    private static final Map<String, MarsPoiStructureTemplate> BY_ID = TEMPLATES.stream()
            .collect(Collectors.toUnmodifiableMap(template -> template.definition().id(), template -> template));

    private MarsPoiStructureCatalog() {
    }

    /**
     * Returns an empty Optional for an id with no template rather than throwing.
     */
    public static Optional<MarsPoiStructureTemplate> byId(String id) {
        return Optional.ofNullable(BY_ID.get(id));
    }

    /**
     * Picks the top block of one sulfate column. The column is in a wavy channel when x, shifted
     * by round(sin(z/2)*2), is within 1 of zero; Math.round on a double returns a long, hence 1L.
     * Channel columns are STONE; others are REGOLITH on every third x+z diagonal. Example: (0,0)
     * is channel, so STONE; (3,0) gives floorMod(3,3)=0, so REGOLITH; (2,0) gives 2, so STONE.
     */
    static SurfaceMaterial surfaceMaterialForSulfateBase(int x, int z) {
        boolean channel = Math.abs(x + Math.round(Math.sin(z / 2.0D) * 2.0D)) <= 1L;
        return !channel && Math.floorMod(Math.abs(x + z), 3) == 0 ? SurfaceMaterial.REGOLITH : SurfaceMaterial.STONE;
    }

    private static MarsPoiStructureTemplate template(MarsPoiDefinition definition) {
        List<MarsPoiStructureTemplate.Cell> cells = new ArrayList<>();
        switch (definition.id()) {
            case "inactive_survey_rover" -> inactiveSurveyRover(cells);
            case "sealed_supply_cache" -> sealedSupplyCache(cells);
            case "hematite_nodule_field" -> hematiteNoduleField(cells);
            case "buried_crater_ice_lens" -> buriedCraterIceLens(cells);
            case "dry_lakebed_research_outpost" -> dryLakebedResearchOutpost(cells);
            case "lava_tube_skylight" -> lavaTubeSkylight(cells);
            case "sulfate_clay_deposit" -> sulfateClayDeposit(cells);
            case "ancient_delta_exposure" -> ancientDeltaExposure(cells);
            default -> throw new IllegalArgumentException("No POI structure template for " + definition.id());
        }
        // Runs after every builder, so the marker cells follow any builder cells at the same
        // coordinates.
        silhouetteMarker(cells, definition);
        return new MarsPoiStructureTemplate(definition, cells);
    }

    private static void inactiveSurveyRover(List<MarsPoiStructureTemplate.Cell> cells) {
        // Builds a 7 by 5 regolith pad at y 0 (35 cells). The four basalt cells and the 3 by 3
        // copper block at y 1 do not overlap.
        terrainPad(cells, -3, -2, 3, 2, MarsPoiStructureCatalog::regolith, 0);
        for (int[] offset : new int[][]{{-2, -1}, {2, -1}, {-2, 1}, {2, 1}}) {
            terrainCell(cells, offset[0], 1, offset[1], MarsPoiStructureCatalog::basalt);
        }
        terrainPad(cells, -1, -1, 1, 1, MarsPoiStructureCatalog::copperBlock, 1);
        terrainCell(cells, 0, 2, 0, MarsPoiStructureCatalog::redstoneBlock);
        terrainCell(cells, -1, 2, 0, MarsPoiStructureCatalog::ironBars);
        terrainCell(cells, 1, 2, 0, MarsPoiStructureCatalog::ironBars);
        terrainCell(cells, 0, 3, 0, MarsPoiStructureCatalog::lightningRod);
        terrainLootContainer(cells, 3, 1, 2, "inactive_survey_rover");
    }

    private static void sealedSupplyCache(List<MarsPoiStructureTemplate.Cell> cells) {
        terrainPad(cells, -2, -2, 2, 2, MarsPoiStructureCatalog::stone, 0);
        terrainCell(cells, -1, 1, -1, MarsPoiStructureCatalog::habitatPanel);
        terrainCell(cells, 1, 1, -1, MarsPoiStructureCatalog::habitatPanel);
        terrainCell(cells, -1, 1, 1, MarsPoiStructureCatalog::habitatPanel);
        terrainCell(cells, 1, 1, 1, MarsPoiStructureCatalog::habitatPanel);
        terrainLootContainer(cells, 0, 1, 0, "sealed_supply_cache");
        terrainCell(cells, 2, 1, 0, MarsPoiStructureCatalog::routeBeacon);
    }

    private static void hematiteNoduleField(List<MarsPoiStructureTemplate.Cell> cells) {
        // Fills a disc of radius 4.25 at y 0. Iron oxide is solid within 1.25 and forms a
        // checkerboard within 2.75 (x*31+z*17 has the parity of x+z). Redstone ore goes on a third
        // of the hash cells within 3.5, and stone fills the rest.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                double distance = Math.hypot(x, z);
                if (distance > 4.25D) {
                    continue;
                }
                Supplier<BlockState> state;
                // Example: (1,1) is 1.41 from centre and 48 is even, so it gets iron oxide. (2,1)
                // is 2.24 away but 79 is odd, and 67 mod 3 is 1, so it gets stone.
                if (distance <= 1.25D || (distance <= 2.75D && Math.floorMod(x * 31 + z * 17, 2) == 0)) {
                    state = MarsPoiStructureCatalog::ironOxide;
                } else if (distance <= 3.5D && Math.floorMod(x * 19 + z * 29, 3) == 0) {
                    state = MarsPoiStructureCatalog::redstoneOre;
                } else {
                    state = MarsPoiStructureCatalog::stone;
                }
                terrainCell(cells, x, 0, z, state);
            }
        }
        terrainLootContainer(cells, 3, 1, 1, "hematite_nodule_field");
    }

    private static void buriedCraterIceLens(List<MarsPoiStructureTemplate.Cell> cells) {
        // The z loop runs from -5 to 7 with z scaled by 0.78. At x 0 the bowl reaches z 7 (5.46,
        // inside 5.5) but stops at z -5 (3.9).
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 7; z++) {
                double distance = Math.hypot(x * 1.05D, z * 0.78D);
                if (distance > 5.5D) {
                    continue;
                }
                // Depth is 4 within 1.8, 2 within 3.4, and 1 otherwise. Air fills y from 1-depth
                // to 5, with the floor at -depth. At the centre that gives air from -3 to 5, floor
                // at -4 and an extra ice cell at -5.
                int collapseDepth = distance <= 1.8D ? 4 : (distance <= 3.4D ? 2 : 1);
                for (int y = -collapseDepth + 1; y <= 5; y++) {
                    terrainCell(cells, x, y, z, MarsPoiStructureCatalog::air);
                }

                Supplier<BlockState> floor;
                if (distance <= 2.4D || Math.floorMod(x * 37 + z * 11, 6) == 0) {
                    floor = MarsPoiStructureCatalog::iceOre;
                } else if (distance > 4.2D) {
                    floor = MarsPoiStructureCatalog::regolith;
                } else {
                    floor = MarsPoiStructureCatalog::stone;
                }
                terrainCell(cells, x, -collapseDepth, z, floor);
                if (distance <= 1.4D) {
                    terrainCell(cells, x, -collapseDepth - 1, z, MarsPoiStructureCatalog::iceOre);
                } else if (distance <= 3.4D && Math.floorMod(x * 23 + z * 13, 3) == 0) {
                    terrainCell(cells, x, -collapseDepth - 1, z, MarsPoiStructureCatalog::stone);
                }
            }
        }
        terrainLootContainer(cells, 4, 1, -3, "buried_crater_ice_lens");
    }

    private static void dryLakebedResearchOutpost(List<MarsPoiStructureTemplate.Cell> cells) {
        // Clears y 1..4 over the whole 11 by 11 square, then floors only the 9 by 7 interior at y
        // 0.
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                for (int y = 1; y <= 4; y++) {
                    terrainCell(cells, x, y, z, MarsPoiStructureCatalog::air);
                }
                if (Math.abs(x) <= 4 && Math.abs(z) <= 3) {
                    terrainCell(cells, x, 0, z, MarsPoiStructureCatalog::stone);
                }

                // The wall is the rectangle outline where |x| is 4 or |z| is 3. Gaps remove the
                // x=-4 side for z>=0, the z=3 side for x>=1, and the single cell (4,-2).
                boolean wall = Math.abs(x) == 4 && Math.abs(z) <= 3 || Math.abs(z) == 3 && Math.abs(x) <= 4;
                boolean brokenWallGap = x == -4 && z >= 0 || z == 3 && x >= 1 || x == 4 && z == -2;
                if (wall && !brokenWallGap) {
                    terrainCell(cells, x, 1, z, MarsPoiStructureCatalog::habitatPanel);
                    // Adds a second panel where the hash is not divisible by 3. Example (4,0): 52
                    // mod 3 = 1, so it gets one.
                    if (Math.floorMod(x * 13 + z * 7, 3) != 0) {
                        terrainCell(cells, x, 2, z, MarsPoiStructureCatalog::habitatPanel);
                    }
                }
                // Windows ignore brokenWallGap and land on the four axis wall cells. (4,0) already
                // has a y 2 panel, so its window is a later cell at the same spot. (-4,0) is in a
                // gap, so its window has no panel below.
                if (wall && (x == 0 || z == 0)) {
                    terrainCell(cells, x, 2, z, MarsPoiStructureCatalog::reinforcedWindow);
                }
            }
        }
        terrainCell(cells, -2, 0, -1, MarsPoiStructureCatalog::gravel);
        terrainCell(cells, 2, 0, 1, MarsPoiStructureCatalog::gravel);
        terrainCell(cells, 0, 0, 2, MarsPoiStructureCatalog::gravel);
        terrainCell(cells, -3, 4, -2, MarsPoiStructureCatalog::solarPanel);
        terrainCell(cells, 3, 1, 3, MarsPoiStructureCatalog::routeBeacon);
        terrainLootContainer(cells, 0, 1, 0, "dry_lakebed_research_outpost");
    }

    private static void lavaTubeSkylight(List<MarsPoiStructureTemplate.Cell> cells) {
        // Surface disc of radius 7.25 with air at y 1..4. A shaft within 1.5 opens from y 2 down
        // to -20 over a magma or basalt cell at -21. A basalt ring reaches 3.25, then basalt with
        // stone where the hash is divisible by 4.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                double distance = Math.hypot(x, z);
                if (distance > 7.25D) {
                    continue;
                }
                for (int y = 1; y <= 4; y++) {
                    terrainCell(cells, x, y, z, MarsPoiStructureCatalog::air);
                }
                if (distance <= 1.5D) {
                    for (int y = -20; y <= 2; y++) {
                        terrainCell(cells, x, y, z, MarsPoiStructureCatalog::air);
                    }
                    terrainCell(cells, x, -21, z,
                            Math.floorMod(x * 17 + z * 31, 2) == 0 ? MarsPoiStructureCatalog::magma : MarsPoiStructureCatalog::basalt);
                } else if (distance <= 3.25D) {
                    terrainCell(cells, x, 0, z, MarsPoiStructureCatalog::basalt);
                } else {
                    terrainCell(cells, x, 0, z,
                            Math.floorMod(x * 7 + z * 5, 4) == 0 ? MarsPoiStructureCatalog::stone : MarsPoiStructureCatalog::basalt);
                }
            }
        }

        // Carves an ellipsoid cavern centred at (0,-19,0) with radii 11, 4 and 8, scanning y
        // -23..-16, and floors it at y -24 inside a scaled ellipse of radius 9.5. These calls use
        // cell, so followsTerrain is false.
        for (int x = -11; x <= 11; x++) {
            for (int z = -11; z <= 11; z++) {
                for (int y = -23; y <= -16; y++) {
                    // The shaft bottom (0,-21,0) gives 0.25 and lies inside, so a cavern air cell
                    // follows the magma cell listed there earlier.
                    if (ellipsoidContains(x, y, z, 0, -19, 0, 11.0D, 4.0D, 8.0D)) {
                        cell(cells, x, y, z, MarsPoiStructureCatalog::air);
                    }
                }
                double floorDistance = Math.hypot(x / 1.15D, z / 0.85D);
                if (floorDistance <= 9.5D) {
                    cell(cells, x, -24, z, MarsPoiStructureCatalog::basalt);
                    if (floorDistance <= 4.0D && Math.floorMod(x * 11 + z * 3, 11) == 0) {
                        cell(cells, x, -23, z, MarsPoiStructureCatalog::magma);
                    }
                }
            }
        }
        // This barrel sits inside the cavern, since 0.405+0.25+0.016 is at most 1.
        lootContainer(cells, 7, -21, 1, "lava_tube_skylight");
    }

    private static void sulfateClayDeposit(List<MarsPoiStructureTemplate.Cell> cells) {
        // An ellipse stretched along z, with x scaled by 1.15, z by 0.75 and a radius of 6.25.
        // Each column gets air at y 1..4 and a top block from surfaceMaterialForSulfateBase.
        for (int x = -5; x <= 5; x++) {
            for (int z = -7; z <= 7; z++) {
                double distance = Math.hypot(x * 1.15D, z * 0.75D);
                if (distance > 6.25D) {
                    continue;
                }
                for (int y = 1; y <= 4; y++) {
                    terrainCell(cells, x, y, z, MarsPoiStructureCatalog::air);
                }
                SurfaceMaterial surfaceMaterial = surfaceMaterialForSulfateBase(x, z);
                terrainCell(cells, x, 0, z, surfaceMaterial == SurfaceMaterial.STONE
                        ? MarsPoiStructureCatalog::stone
                        : MarsPoiStructureCatalog::regolith);
                // The stone scatter beyond 4.5 and the copper scatter within 2.5 cover disjoint
                // ranges, so no column gets both. (0,0) gives 0 mod 7 and receives copper.
                if (distance > 4.5D && Math.floorMod(x * 41 + z * 19, 3) == 0) {
                    terrainCell(cells, x, 1, z, MarsPoiStructureCatalog::stone);
                }
                if (distance <= 2.5D && Math.floorMod(x * 17 + z * 37, 7) == 0) {
                    terrainCell(cells, x, 1, z, MarsPoiStructureCatalog::copperBlock);
                }
            }
        }
        terrainLootContainer(cells, 4, 1, -5, "sulfate_clay_deposit");
    }

    private static void ancientDeltaExposure(List<MarsPoiStructureTemplate.Cell> cells) {
        // Disc of radius 9.25 with air at y 1..5. Channel cells take precedence over terraces (|z|
        // of 5 or 2); other cells alternate stone and regolith by x+z diagonal.
        for (int x = -9; x <= 9; x++) {
            for (int z = -9; z <= 9; z++) {
                double distance = Math.hypot(x, z);
                if (distance > 9.25D) {
                    continue;
                }
                for (int y = 1; y <= 5; y++) {
                    terrainCell(cells, x, y, z, MarsPoiStructureCatalog::air);
                }
                // Example: at x 0 the channel covers z -1..1; at x 5, sin(1.67)*2 rounds to 2, so
                // it covers z 1..3.
                boolean fanChannel = Math.abs(z - Math.round(Math.sin(x / 3.0D) * 2.0D)) <= 1L;
                boolean terrace = Math.abs(z) == 5 || Math.abs(z) == 2;
                Supplier<BlockState> state;
                if (fanChannel) {
                    state = MarsPoiStructureCatalog::stone;
                } else if (terrace) {
                    state = MarsPoiStructureCatalog::basalt;
                } else {
                    state = Math.floorMod(Math.abs(x + z), 3) == 0 ? MarsPoiStructureCatalog::stone : MarsPoiStructureCatalog::regolith;
                }
                terrainCell(cells, x, 0, z, state);
                // (0,0) gets ice. The barrel column (1,1) gives 74 mod 17 = 6 and does not.
                if (distance <= 4.5D && Math.floorMod(x * 43 + z * 31, 17) == 0) {
                    terrainCell(cells, x, 1, z, MarsPoiStructureCatalog::iceOre);
                }
            }
        }

        terrainCell(cells, -5, 1, -4, MarsPoiStructureCatalog::stone);
        terrainCell(cells, -2, 1, -2, MarsPoiStructureCatalog::stone);
        terrainCell(cells, 2, 1, 1, MarsPoiStructureCatalog::stone);
        terrainCell(cells, 5, 1, 3, MarsPoiStructureCatalog::stone);
        terrainCell(cells, -7, 1, 7, MarsPoiStructureCatalog::routeBeacon);
        terrainLootContainer(cells, 1, 1, 1, "ancient_delta_exposure");
    }

    private static void silhouetteMarker(List<MarsPoiStructureTemplate.Cell> cells, MarsPoiDefinition definition) {
        // The radius times 0.75 is rounded and clamped to 5..8, so radius 8 gives 6, radius 7
        // gives 5 and radius 9 gives 7.
        int radius = footprintRadius(definition);
        int offset = Math.max(5, Math.min(8, Math.round(radius * 0.75F)));
        // Air is listed at y 1..5 first; basalt at y 1 and 2 and a beacon at y 3 follow at the
        // same positions.
        for (int y = 1; y <= 5; y++) {
            terrainCell(cells, -offset, y, -offset, MarsPoiStructureCatalog::air);
        }
        terrainCell(cells, -offset, 1, -offset, MarsPoiStructureCatalog::basalt);
        terrainCell(cells, -offset, 2, -offset, MarsPoiStructureCatalog::basalt);
        terrainCell(cells, -offset, 3, -offset, MarsPoiStructureCatalog::routeBeacon);
    }

    /**
     * Ids not listed get the default of 8, the same value as the first case.
     */
    public static int footprintRadius(MarsPoiDefinition definition) {
        return switch (definition.id()) {
            case "dry_lakebed_research_outpost", "lava_tube_skylight" -> 8;
            case "sulfate_clay_deposit" -> 7;
            case "ancient_delta_exposure" -> 9;
            default -> 8;
        };
    }

    /**
     * Adds one cell per (x, z) in the inclusive rectangle at height y. Each cell is added through
     * terrainCell, so followsTerrain is true.
     */
    private static void terrainPad(
            List<MarsPoiStructureTemplate.Cell> cells,
            int minX,
            int minZ,
            int maxX,
            int maxZ,
            Supplier<BlockState> state,
            int y
    ) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                terrainCell(cells, x, y, z, state);
            }
        }
    }

    /**
     * These differ from their terrain variants only by passing followsTerrain false. Only the lava
     * tube's underground cells use them.
     */
    private static void cell(List<MarsPoiStructureTemplate.Cell> cells, int x, int y, int z, Supplier<BlockState> state) {
        cells.add(new MarsPoiStructureTemplate.Cell(x, y, z, state, Optional.empty(), false));
    }

    private static void terrainCell(
            List<MarsPoiStructureTemplate.Cell> cells,
            int x,
            int y,
            int z,
            Supplier<BlockState> state
    ) {
        cells.add(new MarsPoiStructureTemplate.Cell(x, y, z, state, Optional.empty(), true));
    }

    private static void lootContainer(List<MarsPoiStructureTemplate.Cell> cells, int x, int y, int z, String lootTableId) {
        cells.add(new MarsPoiStructureTemplate.Cell(x, y, z, MarsPoiStructureCatalog::barrel, Optional.of(lootTableId), false));
    }

    private static void terrainLootContainer(
            List<MarsPoiStructureTemplate.Cell> cells,
            int x,
            int y,
            int z,
            String lootTableId
    ) {
        cells.add(new MarsPoiStructureTemplate.Cell(x, y, z, MarsPoiStructureCatalog::barrel, Optional.of(lootTableId), true));
    }

    /**
     * True inside or on the axis-aligned ellipsoid: each offset is divided by its radius, and the
     * squares must sum to at most 1.
     */
    private static boolean ellipsoidContains(
            int x,
            int y,
            int z,
            int centerX,
            int centerY,
            int centerZ,
            double radiusX,
            double radiusY,
            double radiusZ
    ) {
        double dx = (x - centerX) / radiusX;
        double dy = (y - centerY) / radiusY;
        double dz = (z - centerZ) / radiusZ;
        return dx * dx + dy * dy + dz * dz <= 1.0D;
    }

    enum SurfaceMaterial {
        STONE,
        REGOLITH
    }

    /**
     * The block helpers are passed as method references, so no block state is fetched until a
     * cell's supplier is called.
     */
    private static BlockState air() {
        return Blocks.AIR.defaultBlockState();
    }

    private static BlockState barrel() {
        return Blocks.BARREL.defaultBlockState();
    }

    private static BlockState basalt() {
        return PelnevioTerrainBlocks.BASALT.get().defaultBlockState();
    }

    private static BlockState copperBlock() {
        return Blocks.COPPER_BLOCK.weathering().unaffected().defaultBlockState();
    }

    private static BlockState gravel() {
        return Blocks.GRAVEL.defaultBlockState();
    }

    private static BlockState habitatPanel() {
        return PelnevioStaticBlocks.HABITAT_PANEL.get().defaultBlockState();
    }

    private static BlockState iceOre() {
        return PelnevioTerrainBlocks.ICE_ORE.get().defaultBlockState();
    }

    private static BlockState ironBars() {
        return Blocks.IRON_BARS.defaultBlockState();
    }

    private static BlockState ironOxide() {
        return PelnevioTerrainBlocks.IRON_OXIDE.get().defaultBlockState();
    }

    private static BlockState lightningRod() {
        return Blocks.LIGHTNING_ROD.weathering().unaffected().defaultBlockState();
    }

    private static BlockState magma() {
        return Blocks.MAGMA_BLOCK.defaultBlockState();
    }

    private static BlockState redstoneBlock() {
        return Blocks.REDSTONE_BLOCK.defaultBlockState();
    }

    private static BlockState redstoneOre() {
        return Blocks.REDSTONE_ORE.defaultBlockState();
    }

    private static BlockState reinforcedWindow() {
        return PelnevioStaticBlocks.REINFORCED_WINDOW.get().defaultBlockState();
    }

    private static BlockState regolith() {
        return PelnevioTerrainBlocks.REGOLITH.get().defaultBlockState();
    }

    private static BlockState routeBeacon() {
        return PelnevioStaticBlocks.ROUTE_BEACON.get().defaultBlockState();
    }

    private static BlockState solarPanel() {
        return PelnevioStaticBlocks.SOLAR_PANEL.get().defaultBlockState();
    }

    private static BlockState stone() {
        return PelnevioTerrainBlocks.STONE.get().defaultBlockState();
    }
}
