/*
 * Works out where points of interest go around a rocket's Mars landing site, builds their block
 * templates into the world and records each one in world state so it is built only once.
 * Placements come from the world seed, the rocket's Mars core position and terrain surface heights
 * sampled at each x,z. The missing-placement queries drop placements that already have a record
 * under the rocket's placement id and the definition id. Generation checks the dimension, an
 * existing record and, when asked, that every template cell's chunk is loaded, then places the
 * blocks and writes the record. The ForTest variants turn off the Mars surface and loaded-chunk
 * checks.
 */
package com.pelnevio.poi;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.state.MarsPoiRecord;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.world.MarsChunkGenerator;
import com.pelnevio.world.MarsDimensions;
import com.pelnevio.world.MarsTerrainProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;

public final class MarsPoiGenerationService {
    /**
     * Blocks are sent to clients, but UPDATE_NEIGHBORS is not set, so placing a template does not
     * request neighbour updates.
     */
    private static final int PLACE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    private MarsPoiGenerationService() {
    }

    /**
     * Requires the level to be the Mars surface and every cell's chunk to be loaded; placements
     * whose chunks are not loaded are left out of both result lists.
     */
    public static GenerationResult generateForRocket(ServerLevel level, RocketStateRecord record) {
        return generateForRocket(level, record, true, true);
    }

    /**
     * Skips the surface-dimension and loaded-chunk checks, so any level that matches the
     * endpoint's dimension can be used.
     */
    static GenerationResult generateForRocketForTest(ServerLevel level, RocketStateRecord record) {
        return generateForRocket(level, record, false, false);
    }

    public static List<MarsPoiPlacement.PlacedPoi> placementsForRocket(ServerLevel level, RocketStateRecord record) {
        return placementsForRocket(level, record, true);
    }

    public static List<MarsPoiPlacement.PlacedPoi> missingPlacementsForRocket(
        ServerLevel level,
        RocketStateRecord record
    ) {
        return missingPlacementsForRocket(level, record, true);
    }

    /**
     * The loaded check goes through the public placementChunksLoaded, which always requires the
     * Mars surface dimension.
     */
    public static List<MarsPoiPlacement.PlacedPoi> missingLoadedPlacementsForRocket(
        ServerLevel level,
        RocketStateRecord record
    ) {
        return missingPlacementsForRocket(level, record, true).stream()
            .filter(placement -> placementChunksLoaded(level, record, placement))
            .toList();
    }

    static List<MarsPoiPlacement.PlacedPoi> placementsForRocketForTest(ServerLevel level, RocketStateRecord record) {
        return placementsForRocket(level, record, false);
    }

    static List<MarsPoiPlacement.PlacedPoi> missingPlacementsForRocketForTest(
        ServerLevel level,
        RocketStateRecord record
    ) {
        return missingPlacementsForRocket(level, record, false);
    }

    public static GenerationResult generatePlacementForRocket(
        ServerLevel level,
        RocketStateRecord record,
        MarsPoiPlacement.PlacedPoi placement
    ) {
        return generatePlacementForRocket(level, record, placement, true, true);
    }

    static GenerationResult generatePlacementForRocketForTest(
        ServerLevel level,
        RocketStateRecord record,
        MarsPoiPlacement.PlacedPoi placement
    ) {
        return generatePlacementForRocket(level, record, placement, false, false);
    }

    private static GenerationResult generateForRocket(
        ServerLevel level,
        RocketStateRecord record,
        boolean requireMarsSurface
    ) {
        return generateForRocket(level, record, requireMarsSurface, true);
    }

    /**
     * Merges the per-placement results: a placement with an existing record ends up in skipped,
     * and a placement that was blocked by unloaded chunks appears in neither list.
     */
    private static GenerationResult generateForRocket(
        ServerLevel level,
        RocketStateRecord record,
        boolean requireMarsSurface,
        boolean requireLoadedChunks
    ) {
        List<MarsPoiRecord> generated = new ArrayList<>();
        List<MarsPoiRecord> skipped = new ArrayList<>();
        for (MarsPoiPlacement.PlacedPoi placement : placementsForRocket(level, record, requireMarsSurface)) {
            GenerationResult result = generatePlacementForRocket(
                level,
                record,
                placement,
                requireMarsSurface,
                requireLoadedChunks
            );
            generated.addAll(result.generated());
            skipped.addAll(result.skipped());
        }
        return new GenerationResult(generated, skipped);
    }

    private static List<MarsPoiPlacement.PlacedPoi> placementsForRocket(
        ServerLevel level,
        RocketStateRecord record,
        boolean requireMarsSurface
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(record, "record");

        // && binds tighter than ||, so a rocket with no Mars endpoint returns nothing even when
        // the surface check is off.
        if (requireMarsSurface && !level.dimension().equals(MarsDimensions.SURFACE) || record.mars().isEmpty()) {
            return List.of();
        }

        RocketEndpoint endpoint = record.mars().orElseThrow();
        // The endpoint has to be in this level's dimension, otherwise the landing position would
        // refer to a different world.
        if (!endpoint.dimension().equals(level.dimension())) {
            return List.of();
        }

        BlockPos landingAnchor = endpoint.corePosition();
        // Heights are sampled from the random factory keyed by
        // MarsChunkGenerator.TERRAIN_RANDOM_ID on this level's random state, through
        // MarsTerrainProfile.DEFAULT.
        PositionalRandomFactory randoms = level.getChunkSource()
            .randomState()
            .getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID);
        // The lambda gives aroundLandingSite a surface Y for any x,z, so it can set each
        // placement's height against the terrain.
        return MarsPoiPlacement.aroundLandingSite(
            level.getSeed(),
            landingAnchor,
            (x, z) -> MarsTerrainProfile.DEFAULT.sample(randoms, x, z).surfaceY()
        );
    }

    private static List<MarsPoiPlacement.PlacedPoi> missingPlacementsForRocket(
        ServerLevel level,
        RocketStateRecord record,
        boolean requireMarsSurface
    ) {
        // A placement counts as missing when the world state has no record for this rocket's id
        // paired with the placement's definition id.
        PelnevioWorldState worldState = PelnevioState.world(level);
        String placementId = placementId(record);
        return placementsForRocket(level, record, requireMarsSurface).stream()
            .filter(placement -> worldState.poiRecord(placementId, placement.definition().id()).isEmpty())
            .toList();
    }

    private static GenerationResult generatePlacementForRocket(
        ServerLevel level,
        RocketStateRecord record,
        MarsPoiPlacement.PlacedPoi placement,
        boolean requireMarsSurface
    ) {
        return generatePlacementForRocket(level, record, placement, requireMarsSurface, true);
    }

    private static GenerationResult generatePlacementForRocket(
        ServerLevel level,
        RocketStateRecord record,
        MarsPoiPlacement.PlacedPoi placement,
        boolean requireMarsSurface,
        boolean requireLoadedChunks
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(record, "record");
        Objects.requireNonNull(placement, "placement");

        if (requireMarsSurface && !level.dimension().equals(MarsDimensions.SURFACE) || record.mars().isEmpty()) {
            return new GenerationResult(List.of(), List.of());
        }

        RocketEndpoint endpoint = record.mars().orElseThrow();
        if (!endpoint.dimension().equals(level.dimension())) {
            return new GenerationResult(List.of(), List.of());
        }

        PelnevioWorldState worldState = PelnevioState.world(level);
        String placementId = placementId(record);
        MarsPoiDefinition definition = placement.definition();
        // An existing record is returned in skipped and no blocks are placed, so repeated calls
        // for the same rocket do not build a POI twice.
        Optional<MarsPoiRecord> existing = worldState.poiRecord(placementId, definition.id());
        if (existing.isPresent()) {
            return new GenerationResult(List.of(), List.of(existing.orElseThrow()));
        }

        PositionalRandomFactory randoms = level.getChunkSource()
            .randomState()
            .getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID);
        // Every definition id must have a template in MarsPoiStructureCatalog; if one is absent,
        // orElseThrow throws NoSuchElementException.
        MarsPoiStructureTemplate template = MarsPoiStructureCatalog.byId(definition.id()).orElseThrow();
        // If any cell's chunk is unloaded, nothing is placed and nothing is recorded, so a later
        // call can try again.
        if (requireLoadedChunks && !placementChunksLoaded(level, randoms, placement.center(), template)) {
            return new GenerationResult(List.of(), List.of());
        }
        placeTemplate(level, randoms, placement.center(), template);

        MarsPoiRecord recordEntry = new MarsPoiRecord(
            placementId,
            definition.id(),
            endpoint.corePosition(),
            placement.center()
        );
        // The record is stored only after every cell has been placed; from then on this POI is
        // skipped for this rocket.
        worldState.putPoiRecord(recordEntry);
        return new GenerationResult(List.of(recordEntry), List.of());
    }

    public static boolean placementChunksLoaded(
        ServerLevel level,
        RocketStateRecord record,
        MarsPoiPlacement.PlacedPoi placement
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(record, "record");
        Objects.requireNonNull(placement, "placement");

        // Unlike the generation paths, this check always requires the Mars surface, whatever flag
        // the caller uses.
        if (!level.dimension().equals(MarsDimensions.SURFACE) || record.mars().isEmpty()) {
            return false;
        }

        RocketEndpoint endpoint = record.mars().orElseThrow();
        if (!endpoint.dimension().equals(level.dimension())) {
            return false;
        }

        PositionalRandomFactory randoms = level.getChunkSource()
            .randomState()
            .getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID);
        MarsPoiStructureTemplate template = MarsPoiStructureCatalog.byId(placement.definition().id()).orElseThrow();
        return placementChunksLoaded(level, randoms, placement.center(), template);
    }

    private static boolean placementChunksLoaded(
        ServerLevel level,
        PositionalRandomFactory randoms,
        BlockPos center,
        MarsPoiStructureTemplate template
    ) {
        // Tests each cell's final position, including terrain-following cells, so every chunk the
        // template will touch must be loaded.
        return template.cells().stream()
            .map(cell -> placementPos(randoms, center, cell))
            .allMatch(level::hasChunkAt);
    }

    /**
     * All POIs for one rocket share this id; the definition id tells them apart in world state.
     */
    public static String placementId(RocketStateRecord record) {
        return record.id().value().toString();
    }

    private static void placeTemplate(
        ServerLevel level,
        PositionalRandomFactory randoms,
        BlockPos center,
        MarsPoiStructureTemplate template
    ) {
        // Cells are placed in catalog order; each cell's loot is assigned right after its block is
        // set, so any container block entity already exists.
        for (MarsPoiStructureTemplate.Cell cell : template.cells()) {
            BlockPos pos = placementPos(randoms, center, cell);
            BlockState state = cell.state().get();
            level.setBlock(pos, state, PLACE_FLAGS);
            // Placed route beacons are registered with MarsRouteBeaconTracker as they are built.
            if (state.is(PelnevioStaticBlocks.ROUTE_BEACON.get())) {
                MarsRouteBeaconTracker.recordBeacon(level, pos, true);
            }
            cell.lootTableId().ifPresent(lootTableId -> assignLootTable(level, pos, lootTableId));
        }
    }

    public static BlockPos placementPosForTest(
        PositionalRandomFactory randoms,
        BlockPos center,
        MarsPoiStructureTemplate.Cell cell
    ) {
        return placementPos(randoms, center, cell);
    }

    /**
     * Fixed cells are plain offsets from the center. Terrain-following cells keep their x,z offset
     * and take y relative to the sampled surface. Example: center (100,64,200), cell (2,1,-3) with
     * surface 70 at (102,197) gives (102,71,197); without terrain following it gives (102,65,197).
     */
    private static BlockPos placementPos(
        PositionalRandomFactory randoms,
        BlockPos center,
        MarsPoiStructureTemplate.Cell cell
    ) {
        if (!cell.followsTerrain()) {
            return center.offset(cell.x(), cell.y(), cell.z());
        }

        int x = center.getX() + cell.x();
        int z = center.getZ() + cell.z();
        int surfaceY = MarsTerrainProfile.DEFAULT.sample(randoms, x, z).surfaceY();
        return new BlockPos(x, surfaceY + cell.y(), z);
    }

    /**
     * Only RandomizableContainerBlockEntity receives a loot table; any other block entity, or
     * none, is ignored. setChanged marks the block entity as modified.
     */
    private static void assignLootTable(ServerLevel level, BlockPos pos, String lootTableId) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof RandomizableContainerBlockEntity container) {
            container.setLootTable(MarsPoiLootCatalog.lootTableKey(lootTableId));
            container.setLootTableSeed(stableLootSeed(pos, lootTableId));
            container.setChanged();
        }
    }

    /**
     * The seed depends only on position and loot table id, so the same container spot always gets
     * the same seed. The int coordinates widen to long before multiplying, and overflow wraps.
     */
    private static long stableLootSeed(BlockPos pos, String lootTableId) {
        long seed = -7046029254386353131L;
        seed ^= pos.getX() * -4658895280553007687L;
        seed ^= pos.getY() * -7723592293110705685L;
        seed ^= pos.getZ() * 2685821657736338717L;
        seed ^= lootTableId.hashCode();
        return seed;
    }

    /**
     * Both lists are copied into unmodifiable lists; a null list, or a null element through
     * List.copyOf, throws NullPointerException.
     */
    public record GenerationResult(List<MarsPoiRecord> generated, List<MarsPoiRecord> skipped) {
        public GenerationResult {
            generated = List.copyOf(Objects.requireNonNull(generated, "generated"));
            skipped = List.copyOf(Objects.requireNonNull(skipped, "skipped"));
        }
    }
}
