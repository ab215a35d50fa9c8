/*
 * Runs one Minecraft GameTest that checks Mars point-of-interest generation, loot, route beacons,
 * locator text and hazard effects against a live server level. register builds a TestData and
 * registers a single test instance. That instance's run method calls marsExplorationValidation,
 * which seeds two rockets with fixed IDs into the shared PelnevioWorldState and drives generation
 * through the generation service's test hooks. It then passes the generated records to a chain of
 * assert helpers, each of which throws a GameTest assertion exception on the first mismatch. The
 * whole check runs in one pass, and state it adds is removed near the end so a rerun starts from
 * the same point.
 */
package com.pelnevio.poi;

import com.google.gson.JsonElement;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.content.PelnevioTerrainBlocks;
import com.pelnevio.state.MarsPoiRecord;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketId;
import com.pelnevio.state.RocketLifecycleState;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RocketTravelSide;
import com.pelnevio.state.RouteBeaconRecord;
import com.pelnevio.world.MarsChunkGenerator;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Holds only static helpers and the nested test instance type; the private constructor keeps it
 * from being instantiated.
 */
public final class MarsExplorationGameTests {
    /**
     * A vanilla-namespace structure template, passed to TestData as the structure the test
     * framework loads for this test.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("bastion/blocks/air");
    /**
     * These strings only seed name-based UUIDs, so each gives the same rocket ID on every run.
     */
    private static final String FIRST_PLACEMENT_SOURCE = "pelnevio-exploration-validation-first";
    private static final String SECOND_PLACEMENT_SOURCE = "pelnevio-exploration-validation-second";

    private MarsExplorationGameTests() {
    }

    /**
     * Registers one environment and one test under the pelnevio namespace; the test's run body is
     * marsExplorationValidation.
     */
    public static void register(RegisterGameTestsEvent event) {
        // An AllOf built with no child definitions serves as this test's environment holder.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                id("mars_exploration_environment"),
                new TestEnvironmentDefinition.AllOf()
        );
        // Keep these arguments in step with the copy in assertGameTestCodecEncodes, which checks
        // that the same shape encodes through the instance codec.
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment,
                EMPTY_STRUCTURE,
                240,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0
        );
        // The instance is built directly from the holder returned above, so the environment and
        // the test share one registration.
        event.registerTest(id("mars_exploration_validation"), new ExplorationValidationGameTestInstance(data));
    }

    /**
     * Order matters here: old records are cleared before the rockets are stored, and the
     * single-POI steps must run before the full generation so the skip counts add up.
     */
    private static void marsExplorationValidation(GameTestHelper helper) {
        ServerLevel explorationLevel = helper.getLevel();
        PelnevioWorldState worldState = PelnevioState.world(helper.getLevel());
        RocketStateRecord first = marsRocket(FIRST_PLACEMENT_SOURCE, new BlockPos(512, 120, -512), Direction.NORTH, explorationLevel.dimension());
        RocketStateRecord second = marsRocket(SECOND_PLACEMENT_SOURCE, new BlockPos(768, 120, -704), Direction.EAST, explorationLevel.dimension());

        // Runs first, so a broken codec fails the test before any world state is touched.
        assertGameTestCodecEncodes(helper);
        // Clears all POI records, route beacon records in this dimension, and any rockets left
        // under the two fixed IDs by an earlier run.
        resetExplorationState(worldState, List.of(first, second), explorationLevel.dimension());

        worldState.putRocket(first);
        worldState.putRocket(second);

        // One placement is expected per catalog definition; with N definitions the queue holds N
        // entries.
        List<MarsPoiPlacement.PlacedPoi> firstPlacements = MarsPoiGenerationService.placementsForRocketForTest(explorationLevel, first);
        assertEquals(helper, MarsPoiCatalog.DEFINITIONS.size(), firstPlacements.size(), "first landing placement queue count");
        // Generates only the head of the queue; a second call for the same placement must then be
        // skipped rather than rebuilt.
        MarsPoiGenerationService.GenerationResult firstIncrement = MarsPoiGenerationService.generatePlacementForRocketForTest(explorationLevel, first, firstPlacements.getFirst());
        assertEquals(helper, 1, firstIncrement.generated().size(), "single POI generation count");
        assertEquals(helper, 0, firstIncrement.skipped().size(), "single POI generation skip count");
        MarsPoiGenerationService.GenerationResult firstIncrementRepeat = MarsPoiGenerationService.generatePlacementForRocketForTest(explorationLevel, first, firstPlacements.getFirst());
        assertEquals(helper, 0, firstIncrementRepeat.generated().size(), "repeat single POI generation count");
        assertEquals(helper, 1, firstIncrementRepeat.skipped().size(), "repeat single POI skip count");
        // After one of N POIs exists, N-1 remain missing, and the already generated one must not
        // be among them.
        List<MarsPoiPlacement.PlacedPoi> missingAfterPartial = MarsPoiGenerationService.missingPlacementsForRocketForTest(explorationLevel, first);
        assertEquals(helper, MarsPoiCatalog.DEFINITIONS.size() - 1, missingAfterPartial.size(), "partial landing missing POI count");
        assertTrue(
                helper,
                missingAfterPartial.stream().noneMatch(placement -> placement.definition().id().equals(firstPlacements.getFirst().definition().id())),
                "partial landing should not resume an already generated POI"
        );
        // Worked count for N = 5: the full run generates 4 and skips 1, a repeat generates 0 and
        // skips 5, and no placement is left missing.
        MarsPoiGenerationService.GenerationResult firstResult = MarsPoiGenerationService.generateForRocketForTest(explorationLevel, first);
        assertEquals(helper, MarsPoiCatalog.DEFINITIONS.size() - 1, firstResult.generated().size(), "first landing remaining generated POI count");
        assertEquals(helper, 1, firstResult.skipped().size(), "first landing existing POI skip count");
        assertEquals(helper, 0, MarsPoiGenerationService.missingPlacementsForRocketForTest(explorationLevel, first).size(), "complete landing missing POI count");
        MarsPoiGenerationService.GenerationResult firstRepeat = MarsPoiGenerationService.generateForRocketForTest(explorationLevel, first);
        assertEquals(helper, 0, firstRepeat.generated().size(), "repeat generation should not duplicate POIs");
        assertEquals(helper, MarsPoiCatalog.DEFINITIONS.size(), firstRepeat.skipped().size(), "repeat generation skipped POIs");

        // The incremental POI goes first, so getFirst() in the route beacon and locator checks
        // returns that record.
        List<MarsPoiRecord> firstRecords = new ArrayList<>();
        firstRecords.addAll(firstIncrement.generated());
        firstRecords.addAll(firstResult.generated());
        // The second rocket has a different core and facing, and since nothing exists for it yet,
        // every POI is expected to generate with no skips.
        MarsPoiGenerationService.GenerationResult secondResult = MarsPoiGenerationService.generateForRocketForTest(explorationLevel, second);
        assertGeneration(helper, secondResult, "second landing identity");
        assertDifferentLandingIdentity(helper, firstRecords, secondResult.generated());

        // Structure and loot checks run before the route beacon check, so a missing template fails
        // here with a clear message and not inside expectedRouteBeaconPositions.
        assertGeneratedStructuresAndLoot(helper, explorationLevel, firstRecords);
        assertGeneratedStructuresAndLoot(helper, explorationLevel, secondResult.generated());
        assertRouteBeacons(helper, explorationLevel, firstRecords, secondResult.generated());
        assertLocatorOutput(helper, explorationLevel, first, firstRecords);
        // Uses positions relative to the test structure, not the rocket landing sites.
        assertHazardServerEffects(helper);
        // Removes the rockets; the POI records they produced stay in world state until the next
        // run's reset.
        worldState.removeRocket(first.id());
        worldState.removeRocket(second.id());
        helper.succeed();
    }

    /**
     * Encodes a fresh instance through GameTestInstance.DIRECT_CODEC to JSON and requires a
     * max_ticks key in the result.
     */
    private static void assertGameTestCodecEncodes(GameTestHelper helper) {
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                Holder.direct(new TestEnvironmentDefinition.AllOf()),
                EMPTY_STRUCTURE,
                240,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0
        );
        ExplorationValidationGameTestInstance instance = new ExplorationValidationGameTestInstance(data);
        try {
            // getOrThrow turns a codec error result into an exception, which the catch below
            // reports.
            JsonElement encoded = GameTestInstance.DIRECT_CODEC.encodeStart(JsonOps.INSTANCE, instance).getOrThrow();
            // Any other missing key is not checked; only max_ticks is required here.
            if (!encoded.getAsJsonObject().has("max_ticks")) {
                throw helper.assertionException(Component.literal("Pelnevio exploration GameTest instance codec omitted max_ticks: " + encoded));
            }
        } catch (RuntimeException exception) {
            // The missing max_ticks assertion is thrown inside the try, so this catch rewraps it
            // too, and its text appears after the codec-failed message.
            throw helper.assertionException(Component.literal("Pelnevio exploration GameTest instance codec failed: " + exception.getMessage()));
        }
    }

    /**
     * Builds a rocket record already landed on Mars, with no optional links set and no extra
     * entries in its list.
     */
    private static RocketStateRecord marsRocket(String source, BlockPos marsCore, Direction facing, ResourceKey<Level> explorationDimension) {
        // nameUUIDFromBytes is deterministic, so the same source string always gives the same
        // RocketId.
        RocketId rocketId = new RocketId(UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)));
        // The overworld endpoint doubles the Mars x and z at y 72; for a core at (512, 120, -512)
        // it is (1024, 72, -1024).
        return new RocketStateRecord(
                rocketId,
                Optional.empty(),
                Optional.empty(),
                new RocketEndpoint(Level.OVERWORLD, new BlockPos(marsCore.getX() * 2, 72, marsCore.getZ() * 2)),
                Optional.of(new RocketEndpoint(explorationDimension, marsCore)),
                facing,
                RocketTravelSide.MARS,
                RocketLifecycleState.ON_MARS,
                List.of()
        );
    }

    /**
     * Only state this test writes is cleared: every POI record, route beacons in the exploration
     * dimension only, and the given rockets.
     */
    private static void resetExplorationState(PelnevioWorldState worldState, List<RocketStateRecord> rockets, ResourceKey<Level> explorationDimension) {
        // Iterates over a copy so that removing records does not change the collection being
        // looped over.
        for (MarsPoiRecord record : List.copyOf(worldState.poiRecords())) {
            worldState.removePoiRecord(record.placementId(), record.poiId());
        }
        // Beacon records in other dimensions are kept; only matching-dimension entries are
        // removed, by dimension and position.
        for (RouteBeaconRecord record : List.copyOf(worldState.routeBeaconRecords())) {
            if (record.dimension().equals(explorationDimension)) {
                worldState.removeRouteBeaconRecord(record.dimension(), record.position());
            }
        }
        for (RocketStateRecord rocket : rockets) {
            worldState.removeRocket(rocket.id());
        }
    }

    /**
     * Requires a fresh generation: every catalog definition generated and nothing skipped.
     */
    private static void assertGeneration(GameTestHelper helper, MarsPoiGenerationService.GenerationResult result, String context) {
        assertEquals(helper, MarsPoiCatalog.DEFINITIONS.size(), result.generated().size(), context + " generated POI count");
        assertEquals(helper, 0, result.skipped().size(), context + " skipped POI count");
    }

    /**
     * Compares the ordered lists of centers, so the check fails only when every center matches in
     * the same order; a single differing center passes.
     */
    private static void assertDifferentLandingIdentity(GameTestHelper helper, List<MarsPoiRecord> first, List<MarsPoiRecord> second) {
        List<BlockPos> firstCenters = first.stream().map(MarsPoiRecord::center).toList();
        List<BlockPos> secondCenters = second.stream().map(MarsPoiRecord::center).toList();
        if (firstCenters.equals(secondCenters)) {
            throw helper.assertionException(Component.literal("Distinct landing identities generated identical POI centers"));
        }
    }

    /**
     * For each record, rebuilds the expected world positions from its template with the same
     * terrain random factory and checks the live blocks and loot containers.
     */
    private static void assertGeneratedStructuresAndLoot(GameTestHelper helper, ServerLevel marsLevel, List<MarsPoiRecord> records) {
        for (MarsPoiRecord record : records) {
            MarsPoiStructureTemplate template = MarsPoiStructureCatalog.byId(record.poiId()).orElseThrow(() -> helper.assertionException(
                    Component.literal("Missing POI template for " + record.poiId())
            ));
            // Keyed by position, so if two cells map to one position the later cell's state is the
            // one expected, matching the last block written there.
            Map<BlockPos, BlockState> expectedStates = new LinkedHashMap<>();
            boolean sawLootContainer = false;
            // Uses the level's terrain random factory so placementPosForTest derives the same
            // positions generation used for this center.
            PositionalRandomFactory randoms = marsLevel.getChunkSource().randomState().getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID);
            for (MarsPoiStructureTemplate.Cell cell : template.cells()) {
                BlockPos pos = MarsPoiGenerationService.placementPosForTest(randoms, record.center(), cell);
                expectedStates.put(pos, cell.state().get());
                // Loot cells are checked during this first loop, before the block checks below
                // force their chunks.
                if (cell.lootTableId().isPresent()) {
                    sawLootContainer = true;
                    assertLootContainer(helper, marsLevel, pos, cell.lootTableId().orElseThrow());
                }
            }
            // Every expected position has its chunk forced before the read, so the check sees
            // generated blocks and not an unloaded chunk.
            for (Map.Entry<BlockPos, BlockState> expectedEntry : expectedStates.entrySet()) {
                BlockPos pos = expectedEntry.getKey();
                BlockState expected = expectedEntry.getValue();
                forceChunk(marsLevel, pos);
                // Compares the block type only; block state properties such as facing are not
                // checked.
                if (!marsLevel.getBlockState(pos).is(expected.getBlock())) {
                    throw helper.assertionException(Component.literal(
                            "Generated POI " + record.poiId() + " expected " + expected.getBlock().getName().getString()
                                    + " at " + pos.toShortString() + ", found " + marsLevel.getBlockState(pos).getBlock().getName().getString()
                    ));
                }
            }
            // Each template must place at least one loot cell; a POI with none fails even if every
            // block matches.
            if (!sawLootContainer) {
                throw helper.assertionException(Component.literal("Generated POI " + record.poiId() + " did not include a loot container"));
            }
        }
    }

    /**
     * Passes only if the position holds a randomizable container whose loot table key equals the
     * catalog key for the given id.
     */
    private static void assertLootContainer(GameTestHelper helper, ServerLevel marsLevel, BlockPos pos, String lootTableId) {
        BlockEntity blockEntity = marsLevel.getBlockEntity(pos);
        // A missing block entity or any other block entity type falls through to the failure at
        // the end.
        if (blockEntity instanceof RandomizableContainerBlockEntity container) {
            ResourceKey<LootTable> expected = MarsPoiLootCatalog.lootTableKey(lootTableId);
            // Objects.equals also handles a container with no loot table, which is reported as
            // "none".
            if (!Objects.equals(expected, container.getLootTable())) {
                throw helper.assertionException(Component.literal(
                        "Expected loot table " + expected.identifier() + " at " + pos.toShortString() + ", found "
                                + (container.getLootTable() == null ? "none" : container.getLootTable().identifier())
                ));
            }
            return;
        }
        throw helper.assertionException(Component.literal("Expected loot container at " + pos.toShortString()));
    }

    /**
     * Checks generated beacons for both landings, then runs a place, record, remove round trip
     * with one manual beacon.
     */
    private static void assertRouteBeacons(GameTestHelper helper, ServerLevel marsLevel, List<MarsPoiRecord> first, List<MarsPoiRecord> second) {
        PelnevioWorldState worldState = PelnevioState.world(marsLevel);
        // Each expected beacon needs both the block in the world and a state record flagged as
        // generated.
        List<BlockPos> expectedBeacons = expectedRouteBeaconPositions(marsLevel, first, second);
        for (BlockPos pos : expectedBeacons) {
            forceChunk(marsLevel, pos);
            if (!marsLevel.getBlockState(pos).is(PelnevioStaticBlocks.ROUTE_BEACON.get())) {
                throw helper.assertionException(Component.literal("Expected generated Route Beacon block at " + pos.toShortString()));
            }
            RouteBeaconRecord record = worldState.routeBeaconRecord(marsLevel.dimension(), pos).orElseThrow(() -> helper.assertionException(
                    Component.literal("Missing Route Beacon state record at " + pos.toShortString())
            ));
            if (!record.generated()) {
                throw helper.assertionException(Component.literal("Generated Route Beacon was recorded as player-placed at " + pos.toShortString()));
            }
        }
        // Uses the landing anchor of the first record for the first rocket, the POI generated on
        // its own.
        assertTrue(helper, MarsRouteBeaconTracker.nearestBeacon(marsLevel, first.getFirst().landingAnchor()).isPresent(), "nearest Route Beacon should be available after POI generation");

        // Twelve blocks east of that anchor, chosen to be separate from the generated beacon
        // positions.
        BlockPos manualBeacon = first.getFirst().landingAnchor().offset(12, 0, 0);
        forceChunk(marsLevel, manualBeacon);
        marsLevel.setBlock(manualBeacon, PelnevioStaticBlocks.ROUTE_BEACON.get().defaultBlockState(), Block.UPDATE_ALL);
        // Passing false records the beacon as player-placed, which the next assertion checks.
        MarsRouteBeaconTracker.recordBeacon(marsLevel, manualBeacon, false);
        RouteBeaconRecord manual = worldState.routeBeaconRecord(marsLevel.dimension(), manualBeacon).orElseThrow(() -> helper.assertionException(
                Component.literal("Manual Route Beacon was not tracked")
        ));
        assertTrue(helper, !manual.generated(), "manual Route Beacon should be recorded as player-placed");
        // After the block is cleared, the record becomes stale: state still lists a beacon that no
        // longer exists.
        marsLevel.setBlock(manualBeacon, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // The return value is ignored; the call is made for its cleanup of records whose block is
        // gone in a loaded chunk, which the next line expects.
        MarsRouteBeaconTracker.beacons(marsLevel);
        assertTrue(helper, worldState.routeBeaconRecord(marsLevel.dimension(), manualBeacon).isEmpty(), "stale Route Beacon records should be cleaned when their chunk is loaded");
    }

    /**
     * Gathers, across all groups, the world position of every template cell whose state is the
     * route beacon block.
     */
    @SafeVarargs
    private static List<BlockPos> expectedRouteBeaconPositions(ServerLevel marsLevel, List<MarsPoiRecord>... recordGroups) {
        // Same factory as the structure check, so these positions match what that check derived.
        PositionalRandomFactory randoms = marsLevel.getChunkSource().randomState().getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID);
        // orElseThrow here throws a plain exception, not a GameTest assertion; by this point
        // assertGeneratedStructuresAndLoot has already confirmed each template exists.
        return Arrays.stream(recordGroups)
                .flatMap(Collection::stream)
                .flatMap(record -> MarsPoiStructureCatalog.byId(record.poiId()).orElseThrow().cells().stream()
                        .filter(cell -> cell.state().get().is(PelnevioStaticBlocks.ROUTE_BEACON.get()))
                        .map(cell -> MarsPoiGenerationService.placementPosForTest(randoms, record.center(), cell)))
                .toList();
    }

    /**
     * Places a habitat core next to the rocket, then requires the locator text to mention a route
     * beacon, the rocket, the base and the first POI.
     */
    private static void assertLocatorOutput(GameTestHelper helper, ServerLevel marsLevel, RocketStateRecord rocket, List<MarsPoiRecord> records) {
        // Six blocks east of the rocket's Mars core, so the base sits near the point the locator
        // describes.
        BlockPos base = rocket.mars().orElseThrow().corePosition().offset(6, 0, 0);
        forceChunk(marsLevel, base);
        marsLevel.setBlock(base, PelnevioStaticBlocks.HABITAT_CORE.get().defaultBlockState(), Block.UPDATE_ALL);
        // Described from the rocket core itself; the lines are only scanned for substrings.
        List<String> lines = MarsLocatorService.describeForTest(marsLevel, rocket.mars().orElseThrow().corePosition(), true);
        assertContainsLine(helper, lines, "Nearest Route Beacon", "locator route beacon output");
        assertContainsLine(helper, lines, "Nearest Rocket", "locator rocket output");
        assertContainsLine(helper, lines, "Nearest Base", "locator base output");
        // The first record is the one generated on its own, and its catalog display name must
        // appear after "POI ".
        MarsPoiRecord firstPoi = records.getFirst();
        String displayName = MarsPoiCatalog.byId(firstPoi.poiId()).orElseThrow().displayName();
        assertContainsLine(helper, lines, "POI " + displayName, "locator POI output");
    }

    /**
     * Checks three hazard kinds at separate spots inside the test area, using POI records whose
     * center and anchor are the same point.
     */
    private static void assertHazardServerEffects(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Forces Normal difficulty so the damage path runs under a fixed difficulty setting.
        level.getServer().setDifficulty(Difficulty.NORMAL, true);
        PelnevioWorldState worldState = PelnevioState.world(level);

        // Relative positions are spaced 72 blocks apart on x (8, 80, 160), so each hazard record
        // sits at its own spot.
        BlockPos heatPos = helper.absolutePos(new BlockPos(8, 4, 8));
        // A record with this POI id at the player's spot is what puts the player inside the
        // volcanic hazard.
        worldState.putPoiRecord(new MarsPoiRecord("validation-heat", "lava_tube_skylight", heatPos, heatPos));
        ServerPlayer heatPlayer = survivalPlayer(helper, heatPos);
        MarsPoiHazardController.ExposureState heatExposure = MarsPoiHazardController.tickPlayerForTest(heatPlayer);
        // After one tick both the warning and the damage tick must be non-negative.
        assertTrue(helper, heatExposure.lastWarningTick() >= 0L, "volcanic hazard should record warning tick");
        assertTrue(helper, heatExposure.lastDamagedTick() >= 0L, "volcanic hazard should record damage tick");
        MarsPoiHazardController.clearExposureForTest(heatPlayer.getUUID());

        // This chunk is forced because the test writes and then reads the floor blocks below.
        BlockPos unstablePos = helper.absolutePos(new BlockPos(80, 4, 8));
        forceChunk(level, unstablePos);
        // Sets a known floor, regolith on stone, so the collapse result can be checked exactly.
        level.setBlock(unstablePos.below(), PelnevioTerrainBlocks.REGOLITH.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(unstablePos.below(2), PelnevioTerrainBlocks.STONE.get().defaultBlockState(), Block.UPDATE_ALL);
        worldState.putPoiRecord(new MarsPoiRecord("validation-unstable", "dry_lakebed_research_outpost", unstablePos, unstablePos));
        ServerPlayer unstablePlayer = survivalPlayer(helper, unstablePos);
        MarsPoiHazardController.ExposureState unstableExposure = MarsPoiHazardController.ExposureState.EMPTY;
        // Exactly 120 ticks are run, and the counter must equal 120, so the ticks must count in a
        // row with none lost.
        for (int i = 0; i < 120; i++) {
            unstableExposure = MarsPoiHazardController.tickPlayerForTest(unstablePlayer);
        }
        // After the loop, the block underfoot must be gravel and the block under it air.
        assertEquals(helper, 120, unstableExposure.unstableTicks(), "unstable hazard consecutive exposure ticks");
        assertTrue(helper, level.getBlockState(unstablePos.below()).is(Blocks.GRAVEL), "unstable hazard should convert the floor to gravel");
        assertTrue(helper, level.getBlockState(unstablePos.below(2)).isAir(), "unstable hazard should remove floor support");
        MarsPoiHazardController.clearExposureForTest(unstablePlayer.getUUID());

        // Two records are stacked on one point so that two hazards overlap there.
        BlockPos multiplierPos = helper.absolutePos(new BlockPos(160, 4, 8));
        worldState.putPoiRecord(new MarsPoiRecord("validation-dust", "sulfate_clay_deposit", multiplierPos, multiplierPos));
        worldState.putPoiRecord(new MarsPoiRecord("validation-cold", "ancient_delta_exposure", multiplierPos, multiplierPos));
        // With both active, the multiplier must equal 3.0 within the 0.0001 tolerance.
        assertDoubleEquals(helper, 3.0D, MarsPoiHazards.evaDrainMultiplier(level, multiplierPos), "strongest active EVA hazard multiplier");
        // Removes the four records added above by the same placement and POI ids.
        worldState.removePoiRecord("validation-heat", "lava_tube_skylight");
        worldState.removePoiRecord("validation-unstable", "dry_lakebed_research_outpost");
        worldState.removePoiRecord("validation-dust", "sulfate_clay_deposit");
        worldState.removePoiRecord("validation-cold", "ancient_delta_exposure");
    }

    /**
     * Builds a real server player attached to a network-free connection, so hazard code can damage
     * and message it.
     */
    private static ServerPlayer survivalPlayer(GameTestHelper helper, BlockPos pos) {
        // A random UUID per call gives each player its own exposure entry, which
        // clearExposureForTest removes by that UUID.
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(new GameProfile(UUID.randomUUID(), "pelnevio-test-player"), false);
        ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(), cookie.gameProfile(), cookie.clientInformation());
        // The EmbeddedChannel constructor registers the connection as its handler, so the
        // connection has an in-memory channel for its packets.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        // Adds the player to the server's player list, which placeNewPlayer needs to set up the
        // player's session.
        helper.getLevel().getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        // Survival mode plus the cleared ability flags mean damage is not blocked by creative or
        // flight abilities.
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        player.getAbilities().invulnerable = false;
        player.getAbilities().instabuild = false;
        player.getAbilities().mayfly = false;
        player.onUpdateAbilities();
        player.setInvulnerable(false);
        // Clearing invulnerableTime and hurtTime stops a recent-hit cooldown from absorbing the
        // first hazard damage.
        player.invulnerableTime = 0;
        player.hurtTime = 0;
        player.setHealth(player.getMaxHealth());
        // Centers the player on the block (x + 0.5, z + 0.5) at the block's y, with zero yaw and
        // pitch.
        player.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0.0F, 0.0F);
        return player;
    }

    /**
     * Forces the chunk holding the position so reads and writes there reach loaded terrain;
     * nothing in this class unforces it.
     */
    private static void forceChunk(ServerLevel level, BlockPos pos) {
        // floorDiv rounds toward negative infinity: x = -513 gives chunk -33, where plain division
        // would give -32.
        level.setChunkForced(Math.floorDiv(pos.getX(), 16), Math.floorDiv(pos.getZ(), 16), true);
    }

    /**
     * Passes if any line contains the fragment; the failure message lists every line.
     */
    private static void assertContainsLine(GameTestHelper helper, List<String> lines, String expectedFragment, String context) {
        if (lines.stream().noneMatch(line -> line.contains(expectedFragment))) {
            throw helper.assertionException(Component.literal(context + " missing '" + expectedFragment + "' in " + lines));
        }
    }

    /**
     * Every helper below reports failure through helper.assertionException, so the GameTest
     * framework marks the test failed with the context text.
     */
    private static void assertTrue(GameTestHelper helper, boolean condition, String context) {
        if (!condition) {
            throw helper.assertionException(Component.literal(context));
        }
    }

    /**
     * Used for counts; the message shows both the expected and the actual value.
     */
    private static void assertEquals(GameTestHelper helper, int expected, int actual, String context) {
        if (expected != actual) {
            throw helper.assertionException(Component.literal(context + " expected " + expected + ", found " + actual));
        }
    }

    private static void assertDoubleEquals(GameTestHelper helper, double expected, double actual, String context) {
        // Values within 0.0001 count as equal, so small floating-point error in the multiplier
        // does not fail the test.
        if (Math.abs(expected - actual) > 0.0001D) {
            throw helper.assertionException(Component.literal(context + " expected " + expected + ", found " + actual));
        }
    }

    /**
     * All test and environment IDs use the pelnevio namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }

    /**
     * Test instance type that carries only TestData and runs the validation body above.
     */
    public static final class ExplorationValidationGameTestInstance extends GameTestInstance {
        /**
         * Encodes the instance as its TestData fields; assertGameTestCodecEncodes checks that
         * max_ticks appears in that output.
         */
        public static final MapCodec<ExplorationValidationGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                TestData.CODEC.forGetter(ExplorationValidationGameTestInstance::infoForCodec)
        ).apply(instance, ExplorationValidationGameTestInstance::new));

        public ExplorationValidationGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        /**
         * Getter for the codec's single field, returning the TestData this instance was built
         * with.
         */
        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return this.info();
        }

        /**
         * Everything runs in this one call and succeeds through helper.succeed, so the test does
         * not wait on later ticks.
         */
        @Override
        public void run(GameTestHelper helper) {
            MarsExplorationGameTests.marsExplorationValidation(helper);
        }

        /**
         * Returning CODEC is what lets GameTestInstance.DIRECT_CODEC encode this type.
         */
        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            return CODEC;
        }

        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio exploration validation game test");
        }
    }
}
