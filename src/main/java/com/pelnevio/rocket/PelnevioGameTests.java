/*
 * Registers one NeoForge game test that runs a chain of rocket scenarios against the live server.
 * The scenarios cover Mars landing-site preparation, Earth-to-Mars and Mars-to-Earth transfers,
 * repair of damaged rockets on a server tick, and a countdown launch whose destination terrain
 * loads are deferred. The registered RocketTransferGameTestInstance sends run to
 * marsRocketDestinationPreparation, which calls each scenario in turn. Each scenario places
 * rockets at its own offset from the test origin, seeds or clears records in PelnevioState.world
 * of the source level, and drives RocketLaunchController test hooks. It then checks blocks, saved
 * records, packets captured on embedded channels, and dropped items. Scenarios share the rocket
 * state and the controller's deferral setting, so their order and their cleanup of records matter.
 */
package com.pelnevio.rocket;

import com.google.gson.JsonElement;
import com.pelnevio.content.PelnevioItems;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PassengerReturnSnapshot;
import com.pelnevio.state.PlayerRespawnSnapshot;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketId;
import com.pelnevio.state.RocketLifecycleState;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RocketTravelSide;
import com.pelnevio.world.MarsChunkGenerator;
import com.pelnevio.world.MarsDimensions;
import com.pelnevio.world.MarsLandingSiteService;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Holds only static scenario helpers plus the nested test-instance type, so the private
 * constructor keeps it from being instantiated.
 */
public final class PelnevioGameTests {
    /**
     * Ground height written into every support column of the synthetic landing sites built by
     * landingPlan; the site itself is given this value plus one.
     */
    private static final int TEST_SURFACE_Y = 80;
    /**
     * Vanilla structure id used by both TestData values built here; every scenario places its own
     * rockets at absolute positions derived from the test origin.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("bastion/blocks/air");

    private PelnevioGameTests() {
    }

    /**
     * Registers an environment and one test under the pelnevio namespace. Both must share the
     * TestData built here, because the delayed checks in the countdown scenario (at 130 and 320
     * ticks) must finish inside the tick budget configured below.
     */
    public static void register(RegisterGameTestsEvent event) {
        // An AllOf built with no child definitions, registered so the TestData can refer to it
        // through a registry holder.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                id("rocket_transfer_environment"),
                new TestEnvironmentDefinition.AllOf());
        // These arguments match the TestData in assertGameTestCodecEncodes, so the codec check
        // exercises the same settings the real test runs with.
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment,
                EMPTY_STRUCTURE,
                600,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0);
        // The whole suite is a single registered test; a failure in any scenario fails it, and the
        // message names the failing phase.
        event.registerTest(id("mars_rocket_destination_preparation"), new RocketTransferGameTestInstance(data));
    }

    /**
     * Runs the scenarios in a fixed order on the calling tick. The codec check comes first, then
     * four facing-specific preparation and transfer passes, then five single-facing scenarios. The
     * last scenario only schedules delayed callbacks, so this method returns before the test ends,
     * and helper.succeed is reached only from its 320-tick callback.
     */
    private static void marsRocketDestinationPreparation(GameTestHelper helper) {
        ServerLevel sourceLevel = helper.getLevel();
        // If the Mars surface level is not present on this server, the source level stands in as
        // the destination. In that case the air check on the terrain center in
        // assertPassengerArrivedInReadyMarsChunk is skipped, because it runs only when the
        // dimension equals MarsDimensions.SURFACE.
        ServerLevel destinationLevel = Optional.ofNullable(sourceLevel.getServer().getLevel(MarsDimensions.SURFACE)).orElse(sourceLevel);
        int index = 0;
        assertGameTestCodecEncodes(helper);
        // HORIZONTAL yields four directions, and index spaces them 64 blocks apart on X. Landing
        // centers sit at x 48, 112, 176, 240 (z 48), and the source rockets of the transfer pass
        // sit at the same x values with z 144, so the passes do not overlap.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // Only X and Z of this position reach the landing site; its heights come from
            // TEST_SURFACE_Y, so the 0 here has no effect.
            BlockPos center = helper.absolutePos(new BlockPos(48 + index * 64, 0, 48));
            RocketTravelPlanner.MarsLandingPlan plan = landingPlan(center, facing);
            // Preparation must succeed on a fresh site before the retry can test that a second
            // preparation leaves removed access cells alone.
            assertPrepared(helper, destinationLevel, plan, facing.getName() + " initial");
            assertDestinationRetryDoesNotRebuildAccess(helper, destinationLevel, plan, facing.getName() + " retry");
            // Door halves are checked after the retry, so they prove the retry neither broke nor
            // dropped the doors.
            assertDoorState(helper, destinationLevel, plan, DoubleBlockHalf.LOWER);
            assertDoorState(helper, destinationLevel, plan, DoubleBlockHalf.UPPER);
            // The transfer pass uses a landing plan derived from Mars terrain randomness, not the
            // synthetic site prepared above.
            assertEarthToMarsTransfer(helper, sourceLevel, destinationLevel, facing, index);
            index++;
        }
        // The remaining scenarios use separate X offsets along z 240 (48, 128/176, 272/336, 464)
        // plus x 336 at z 144 for the countdown, keeping their blocks apart.
        assertActiveEarthRocketRepairs(helper, sourceLevel);
        assertActiveMarsReturnRocketRepairs(helper, sourceLevel, destinationLevel);
        assertMarsToEarthTransferDoesNotRepairClearedSource(helper, sourceLevel, destinationLevel);
        assertEarthToMarsTransferAfterDestinationAccessRemoved(helper, sourceLevel, destinationLevel);
        assertEarthToMarsCountdownTransferWaitsForTerrain(helper, sourceLevel, destinationLevel);
    }

    /**
     * Encodes a throwaway instance through GameTestInstance.DIRECT_CODEC to JSON and requires a
     * top-level max_ticks key. This confirms that the CODEC on RocketTransferGameTestInstance
     * writes its TestData fields flat beside the type. The environment is wrapped with
     * Holder.direct, so the check does not rely on the environment registered in register.
     */
    private static void assertGameTestCodecEncodes(GameTestHelper helper) {
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                Holder.direct(new TestEnvironmentDefinition.AllOf()),
                EMPTY_STRUCTURE,
                600,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0);
        RocketTransferGameTestInstance instance = new RocketTransferGameTestInstance(data);
        // Any RuntimeException raised while encoding, such as getOrThrow on an error result, is
        // turned into a test assertion carrying the exception message.
        try {
            JsonElement encoded = GameTestInstance.DIRECT_CODEC.encodeStart(JsonOps.INSTANCE, instance)
                    .getOrThrow();
            if (!encoded.getAsJsonObject().has("max_ticks")) {
                throw helper.assertionException(Component.literal("Pelnevio GameTest instance codec omitted max_ticks: " + encoded));
            }
        } catch (RuntimeException exception) {
            throw helper.assertionException(Component.literal("Pelnevio GameTest instance codec failed: " + exception.getMessage()));
        }
    }

    /**
     * Builds a plan from a synthetic site that always reports success, without sampling terrain.
     * Each cell of the starter rocket's support footprint for this facing becomes a column at
     * TEST_SURFACE_Y, the site is centered on center's X and Z, and its failure reason is NONE.
     * The planner then combines this site with the fixed Earth record from record(facing).
     */
    private static RocketTravelPlanner.MarsLandingPlan landingPlan(BlockPos center, Direction facing) {
        MarsLandingSiteService.Footprint footprint = RocketTravelPlanner.starterRocketSupportFootprint(facing);
        List<MarsLandingSiteService.SupportColumn> supports = footprint.cells().stream()
                .map(cell -> new MarsLandingSiteService.SupportColumn(cell.offsetX(), cell.offsetZ(), TEST_SURFACE_Y, 0))
                .toList();
        MarsLandingSiteService.LandingSite site = new MarsLandingSiteService.LandingSite(
                true,
                center.getX(),
                center.getZ(),
                TEST_SURFACE_Y + 1,
                0,
                supports,
                MarsLandingSiteService.FailureReason.NONE);
        return RocketTravelPlanner.marsLandingPlan(record(facing), site);
    }

    /**
     * Passes only if preparation returns no failure message and the controller then reports no
     * mismatched cells. A non-empty mismatch list is joined with "; " into the assertion text.
     */
    private static void assertPrepared(GameTestHelper helper, ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan, String phase) {
        Optional<String> failure = RocketLaunchController.prepareMarsDestinationForTest(level, plan);
        if (failure.isPresent()) {
            throw helper.assertionException(Component.literal(phase + " failed: " + failure.orElseThrow()));
        }
        List<String> mismatches = RocketLaunchController.destinationMismatchesForTest(level, plan);
        if (!mismatches.isEmpty()) {
            throw helper.assertionException(Component.literal(phase + " left mismatched cells: " + String.join("; ", mismatches)));
        }
    }

    /**
     * Checks that preparing an already prepared site again does not restore the access cells.
     * After one access cell is removed, a second preparation must still succeed, every rotated
     * body cell must match, and the removed access cell must still be air. No Rocket Door items
     * may have dropped nearby.
     */
    private static void assertDestinationRetryDoesNotRebuildAccess(
            GameTestHelper helper,
            ServerLevel level,
            RocketTravelPlanner.MarsLandingPlan plan,
            String phase) {
        RocketStructureTemplate.Cell accessProbe = accessProbeCell(plan.facing());
        // Removing only the first access cell is enough to detect a rebuild, since a rebuild would
        // put it back.
        removeTemplateCells(level, plan.origin(), List.of(accessProbe));
        Optional<String> failure = RocketLaunchController.prepareMarsDestinationForTest(level, plan);
        if (failure.isPresent()) {
            throw helper.assertionException(Component.literal(phase + " failed: " + failure.orElseThrow()));
        }
        assertTemplateCellsPresent(
                helper,
                level,
                plan.origin(),
                plan.facing(),
                RocketTemplate.STARTER.rotatedBodyCells(plan.facing()),
                phase + " body");
        assertTemplateCellsAbsent(helper, level, plan.origin(), List.of(accessProbe), phase + " access should not rebuild");
        assertNoRocketDoorDrops(helper, level, plan.origin(), phase);
    }

    /**
     * Earth-to-Mars transfer for one facing. It places a source rocket at z 144, prepares the Mars
     * destination, launches with a connected player on the core, and then checks packets,
     * destination blocks, the passenger's position and respawn point, and source cleanup after one
     * server tick.
     */
    private static void assertEarthToMarsTransfer(GameTestHelper helper, ServerLevel sourceLevel, ServerLevel destinationLevel, Direction facing, int index) {
        BlockPos sourceOrigin = helper.absolutePos(new BlockPos(48 + index * 64, 24, 144));
        // The launch core offset is rotated into world space for this facing, so sourceCore is
        // where the record and the passenger expect the core block.
        RocketStructureTemplate.Cell coreCell = RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.launchCoreOffset(), facing);
        BlockPos sourceCore = sourceOrigin.offset(coreCell.x(), coreCell.y(), coreCell.z());
        // rocketId derives a name-based UUID, so this id is the same on every run for a given
        // facing; removing it first drops any record left from an earlier run.
        RocketId rocketId = rocketId("pelnevio-gametest-transfer-" + facing.getName());
        // The record starts in LAUNCHING with no owner, which is the state
        // completeEarthToMarsLaunchForTest is handed below.
        RocketStateRecord record = RocketStateRecord.deployed(
                        rocketId,
                        Optional.empty(),
                        Optional.empty(),
                        new RocketEndpoint(sourceLevel.dimension(), sourceCore),
                        facing)
                .withLifecycle(RocketLifecycleState.LAUNCHING);
        PelnevioState.world(sourceLevel).removeRocket(rocketId);
        if (!RocketTemplatePlacer.place(sourceLevel, sourceOrigin, facing, RocketTravelPlanner.destinationCells(facing))) {
            throw helper.assertionException(Component.literal("Failed to place source rocket for " + facing.getName() + " transfer test"));
        }

        // This plan is derived from the destination level's terrain random factory for
        // MarsChunkGenerator.TERRAIN_RANDOM_ID. Because it is computed, not synthetic, the landing
        // position depends on that level's seed.
        RocketTravelPlanner.MarsLandingPlan plan = RocketTravelPlanner.marsLandingPlan(
                record,
                destinationLevel.getChunkSource().randomState().getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID));
        // Preparing before launch means the launch arrives at a destination already checked clean;
        // the transfer is then re-checked with assertDestinationMatches.
        assertPrepared(helper, destinationLevel, plan, facing.getName() + " transfer preflight");

        // A connected player is required here because the departure cue is read from packets sent
        // to this player's channel. Draining right after joining discards login and chunk traffic,
        // so only packets from the launch remain.
        ConnectedPlayer connectedPlayer = connectedSurvivalPlayer(helper, sourceLevel, sourceCore.above(), facing);
        drainOutbound(connectedPlayer.channel());
        RocketLaunchController.LaunchResult result = RocketLaunchController.completeEarthToMarsLaunchForTest(
                sourceLevel.getServer(),
                record,
                destinationLevel.dimension());
        if (!result.success()) {
            throw helper.assertionException(Component.literal(facing.getName() + " transfer failed: " + result.message()));
        }
        // Consumes the packets queued since the drain above; a later drainOutbound would see only
        // newer traffic.
        assertRocketDepartureCue(helper, connectedPlayer.channel(), sourceCore, facing.getName() + " transfer departure cue");
        assertDestinationMatches(helper, destinationLevel, plan, facing.getName() + " transfer");
        assertPassengerArrivedInReadyMarsChunk(helper, connectedPlayer.player(), destinationLevel, plan);
        // Arrival must set a forced respawn point in the destination dimension, one block above
        // the Mars core.
        assertRespawnPoint(
                helper,
                connectedPlayer.player(),
                destinationLevel.dimension(),
                plan.corePosition().above(),
                true,
                facing.getName() + " Mars arrival");

        // The source rocket body is expected to disappear only after this tick, not during the
        // launch call, while its access cells must stay in place.
        RocketLaunchController.serverTick(sourceLevel.getServer());
        assertSourceBodyCleared(helper, sourceLevel, sourceOrigin, facing);
        assertTemplateCellsPresent(helper, sourceLevel, sourceOrigin, facing, RocketTemplate.STARTER.rotatedAccessCells(facing),
                facing.getName() + " source access after transfer");
        assertArrivedState(helper, sourceLevel, rocketId, destinationLevel.dimension(), plan);
        assertNoRocketDoorDrops(helper, sourceLevel, sourceOrigin, facing.getName() + " source transfer");
        assertNoRocketDoorDrops(helper, destinationLevel, plan.origin(), facing.getName() + " Mars transfer");
        // Drops the record so later scenarios that share this server state start without it.
        PelnevioState.world(sourceLevel).removeRocket(rocketId);
    }

    /**
     * Places a rocket through the real Rocket Kit item and checks the record it registers. It then
     * removes three body cells and one access cell and runs one server tick. Body cells must be
     * restored, the access cell must stay air, and no Rocket Door item may appear on the ground or
     * in the player's inventory.
     */
    private static void assertActiveEarthRocketRepairs(GameTestHelper helper, ServerLevel sourceLevel) {
        Direction playerFacing = Direction.EAST;
        // The template facing is derived from the player's facing by the placement geometry and
        // need not equal EAST, so all later rotations use facing.
        Direction facing = RocketPlacementGeometry.templateFacingForPlayer(playerFacing);
        BlockPos clickedPos = helper.absolutePos(new BlockPos(48, 23, 240));
        // The kit is clicked on the top face of clickedPos, so the access anchor is the block
        // above it; origin is computed from that anchor the same way placement does.
        BlockPos accessAnchor = clickedPos.relative(Direction.UP);
        BlockPos origin = RocketPlacementGeometry.placementOrigin(accessAnchor, facing);
        RocketStructureTemplate.Cell coreCell = RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.launchCoreOffset(), facing);
        BlockPos core = origin.offset(coreCell.x(), coreCell.y(), coreCell.z());
        // Uses the controller's own id derivation from dimension and core so the lookup finds the
        // record the kit creates.
        RocketId rocketId = RocketLaunchController.rocketIdFor(sourceLevel.dimension(), core);
        PelnevioState.world(sourceLevel).removeRocket(rocketId);

        ServerPlayer player = survivalPlayer(helper, sourceLevel, clickedPos.above(2), playerFacing);
        ItemStack kit = new ItemStack(PelnevioItems.ROCKET_KIT.get());
        // useOn receives a hit on the top face at the block center, as if a player clicked the top
        // of clickedPos with the kit in the main hand.
        InteractionResult result = PelnevioItems.ROCKET_KIT.get().useOn(new UseOnContext(
                sourceLevel,
                player,
                InteractionHand.MAIN_HAND,
                kit,
                new BlockHitResult(Vec3.atCenterOf(clickedPos), Direction.UP, clickedPos, false)));
        // Only SUCCESS is accepted; any other InteractionResult means the kit did not place.
        if (result != InteractionResult.SUCCESS) {
            throw helper.assertionException(Component.literal("Rocket Kit placement failed in repair test: " + result));
        }

        RocketStateRecord saved = PelnevioState.world(sourceLevel).rocket(rocketId)
                .orElseThrow(() -> helper.assertionException(Component.literal("Rocket Kit did not register deployed rocket state")));
        // The registered record must be on the Earth side, DEPLOYED, with its Earth core at the
        // computed core and its rotation equal to the template facing.
        if (saved.activeSide() != RocketTravelSide.EARTH
                || saved.lifecycle() != RocketLifecycleState.DEPLOYED
                || !saved.earth().corePosition().equals(core)
                || saved.rotation() != facing) {
            throw helper.assertionException(Component.literal("Rocket Kit registered wrong state: "
                    + saved.activeSide().name() + "/" + saved.lifecycle().name()
                    + " at " + saved.earth().corePosition().toShortString()
                    + " facing " + saved.rotation().getName()));
        }

        List<RocketStructureTemplate.Cell> bodyProbes = repairBodyProbeCells(facing);
        RocketStructureTemplate.Cell accessProbe = accessProbeCell(facing);
        // The removal list is copied into an ArrayList because the probe list comes from List.of
        // and cannot be added to.
        List<RocketStructureTemplate.Cell> removedCells = new ArrayList<>(bodyProbes);
        removedCells.add(accessProbe);
        removeTemplateCells(sourceLevel, origin, removedCells);
        // A single server tick must be enough to repair an active deployed rocket.
        RocketLaunchController.serverTick(sourceLevel.getServer());
        assertTemplateCellsRepaired(helper, sourceLevel, origin, facing, bodyProbes, "Earth deployed rocket repair");
        assertTemplateCellsAbsent(helper, sourceLevel, origin, List.of(accessProbe), "Earth deployed access should not repair");
        assertNoRocketDoorDrops(helper, sourceLevel, origin, "Earth deployed rocket repair");
        assertPlayerHasNoRocketDoor(helper, player);
    }

    /**
     * Damages a rocket that is parked on Mars. Its record is written straight into the source
     * level's state with active side MARS and lifecycle ON_MARS, and its blocks exist only in the
     * destination level. One server tick must repair the body probes there and leave the access
     * probe as air.
     */
    private static void assertActiveMarsReturnRocketRepairs(GameTestHelper helper, ServerLevel sourceLevel, ServerLevel destinationLevel) {
        Direction facing = Direction.EAST;
        // No blocks are placed at earthCore; it only fills the Earth endpoint of the record.
        BlockPos earthCore = helper.absolutePos(new BlockPos(128, 24, 240));
        BlockPos marsOrigin = helper.absolutePos(new BlockPos(176, 24, 240));
        RocketStructureTemplate.Cell coreCell = RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.launchCoreOffset(), facing);
        BlockPos marsCore = marsOrigin.offset(coreCell.x(), coreCell.y(), coreCell.z());
        RocketId rocketId = rocketId("pelnevio-gametest-mars-repair");
        PelnevioState.world(sourceLevel).removeRocket(rocketId);
        if (!RocketTemplatePlacer.place(destinationLevel, marsOrigin, facing, RocketTravelPlanner.destinationCells(facing))) {
            throw helper.assertionException(Component.literal("Failed to place Mars repair rocket"));
        }

        RocketStateRecord record = new RocketStateRecord(
                rocketId,
                Optional.empty(),
                Optional.empty(),
                new RocketEndpoint(sourceLevel.dimension(), earthCore),
                Optional.of(new RocketEndpoint(destinationLevel.dimension(), marsCore)),
                facing,
                RocketTravelSide.MARS,
                RocketLifecycleState.ON_MARS,
                List.of());
        // The record is stored in the source level's state even though the rocket is on Mars,
        // matching where the other scenarios look records up.
        PelnevioState.world(sourceLevel).putRocket(record);

        List<RocketStructureTemplate.Cell> bodyProbes = repairBodyProbeCells(facing);
        RocketStructureTemplate.Cell accessProbe = accessProbeCell(facing);
        List<RocketStructureTemplate.Cell> removedCells = new ArrayList<>(bodyProbes);
        removedCells.add(accessProbe);
        removeTemplateCells(destinationLevel, marsOrigin, removedCells);
        RocketLaunchController.serverTick(sourceLevel.getServer());
        assertTemplateCellsRepaired(helper, destinationLevel, marsOrigin, facing, bodyProbes, "Mars return rocket repair");
        assertTemplateCellsAbsent(helper, destinationLevel, marsOrigin, List.of(accessProbe), "Mars return access should not repair");
        assertNoRocketDoorDrops(helper, destinationLevel, marsOrigin, "Mars return rocket repair");
        PelnevioState.world(sourceLevel).removeRocket(rocketId);
    }

    /**
     * Mars-to-Earth return that starts from a rocket on Mars and a record in RETURNING. The test
     * requires a forced respawn above the Earth core after the return. After one tick, the Mars
     * body must be cleared while its access cells remain, and no access cells may appear around
     * earthOrigin.
     */
    private static void assertMarsToEarthTransferDoesNotRepairClearedSource(GameTestHelper helper, ServerLevel sourceLevel, ServerLevel destinationLevel) {
        Direction facing = Direction.NORTH;
        BlockPos earthOrigin = helper.absolutePos(new BlockPos(272, 24, 240));
        BlockPos marsOrigin = helper.absolutePos(new BlockPos(336, 24, 240));
        RocketStructureTemplate.Cell coreCell = RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.launchCoreOffset(), facing);
        BlockPos earthCore = earthOrigin.offset(coreCell.x(), coreCell.y(), coreCell.z());
        BlockPos marsCore = marsOrigin.offset(coreCell.x(), coreCell.y(), coreCell.z());
        RocketId rocketId = rocketId("pelnevio-gametest-return-clear");
        PelnevioState.world(sourceLevel).removeRocket(rocketId);
        if (!RocketTemplatePlacer.place(destinationLevel, marsOrigin, facing, RocketTravelPlanner.destinationCells(facing))) {
            throw helper.assertionException(Component.literal("Failed to place Mars return source rocket"));
        }

        // The player stands on the Mars core so the return has a passenger to move; the same
        // player is named as the owner and in the snapshot.
        ServerPlayer player = survivalPlayer(helper, destinationLevel, marsCore.above(), facing);
        // Pre-Mars spawn stored in the snapshot, two blocks east, three up and two north of the
        // Earth core; the assertion below expects the respawn above the Earth core, not this
        // point.
        BlockPos preMarsSpawn = earthCore.offset(2, 3, -2);
        RocketStateRecord record = new RocketStateRecord(
                rocketId,
                Optional.of(player.getUUID()),
                Optional.of(player.getName().getString()),
                new RocketEndpoint(sourceLevel.dimension(), earthCore),
                Optional.of(new RocketEndpoint(destinationLevel.dimension(), marsCore)),
                facing,
                RocketTravelSide.MARS,
                RocketLifecycleState.RETURNING,
                List.of(new PassengerReturnSnapshot(
                        player.getUUID(),
                        Optional.of(player.getName().getString()),
                        sourceLevel.dimension(),
                        earthCore.above(),
                        new BlockPos(0, 1, 0),
                        Optional.of(PlayerRespawnSnapshot.respawnPoint(sourceLevel.dimension(), preMarsSpawn, 90.0f, 0.0f, true)))));
        PelnevioState.world(sourceLevel).putRocket(record);

        RocketLaunchController.LaunchResult result = RocketLaunchController.completeMarsToEarthReturnForTest(sourceLevel.getServer(), record);
        if (!result.success()) {
            throw helper.assertionException(Component.literal("Mars-to-Earth return setup failed: " + result.message()));
        }
        // The return must replace the respawn point with a forced one above the Earth core in the
        // source dimension.
        assertRespawnPoint(helper, player, sourceLevel.dimension(), earthCore.above(), true, "Mars return");

        RocketLaunchController.serverTick(sourceLevel.getServer());
        assertSourceBodyCleared(helper, destinationLevel, marsOrigin, facing);
        assertTemplateCellsPresent(helper, destinationLevel, marsOrigin, facing, RocketTemplate.STARTER.rotatedAccessCells(facing),
                "Mars source access after return");
        // Earth access cells are checked at earthOrigin, which uses the same core offset as
        // marsOrigin, so they line up with where an Earth rebuild would put them.
        assertTemplateCellsAbsent(helper, sourceLevel, earthOrigin, RocketTemplate.STARTER.rotatedAccessCells(facing),
                "Earth return access should not be rebuilt");
        assertNoRocketDoorDrops(helper, destinationLevel, marsOrigin, "Mars return source cleanup");
        assertNoRocketDoorDrops(helper, sourceLevel, earthOrigin, "Earth return destination");
    }

    /**
     * Shows that a destination with its body in place but an access cell missing still counts as
     * ready. Preparing again must not rebuild the access cell, and the launch must still succeed
     * and land the passenger. The landed rocket keeps that cell as air, and the source is cleaned
     * up as in the facing transfers.
     */
    private static void assertEarthToMarsTransferAfterDestinationAccessRemoved(
            GameTestHelper helper,
            ServerLevel sourceLevel,
            ServerLevel destinationLevel) {
        Direction facing = Direction.WEST;
        // Uses x 464 at z 240 so this WEST rocket stays clear of the other scenarios' blocks.
        BlockPos sourceOrigin = helper.absolutePos(new BlockPos(464, 24, 240));
        RocketStructureTemplate.Cell coreCell = RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.launchCoreOffset(), facing);
        BlockPos sourceCore = sourceOrigin.offset(coreCell.x(), coreCell.y(), coreCell.z());
        RocketId rocketId = rocketId("pelnevio-gametest-body-only-transfer-readiness");
        RocketStateRecord record = RocketStateRecord.deployed(
                        rocketId,
                        Optional.empty(),
                        Optional.empty(),
                        new RocketEndpoint(sourceLevel.dimension(), sourceCore),
                        facing)
                .withLifecycle(RocketLifecycleState.LAUNCHING);
        PelnevioState.world(sourceLevel).removeRocket(rocketId);
        if (!RocketTemplatePlacer.place(sourceLevel, sourceOrigin, facing, RocketTravelPlanner.destinationCells(facing))) {
            throw helper.assertionException(Component.literal("Failed to place source rocket for body-only transfer readiness test"));
        }

        RocketTravelPlanner.MarsLandingPlan plan = RocketTravelPlanner.marsLandingPlan(
                record,
                destinationLevel.getChunkSource().randomState().getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID));
        assertPrepared(helper, destinationLevel, plan, "body-only transfer readiness initial");

        RocketStructureTemplate.Cell accessProbe = accessProbeCell(facing);
        // The access cell is removed after a successful preparation, so the retry below sees a
        // site whose only gap is that cell.
        removeTemplateCells(destinationLevel, plan.origin(), List.of(accessProbe));
        Optional<String> failure = RocketLaunchController.prepareMarsDestinationForTest(destinationLevel, plan);
        if (failure.isPresent()) {
            throw helper.assertionException(Component.literal("body-only transfer readiness retry failed: " + failure.orElseThrow()));
        }
        assertTemplateCellsAbsent(helper, destinationLevel, plan.origin(), List.of(accessProbe), "body-only transfer readiness access should not rebuild");

        ServerPlayer player = survivalPlayer(helper, sourceLevel, sourceCore.above(), facing);
        RocketLaunchController.LaunchResult result = RocketLaunchController.completeEarthToMarsLaunchForTest(
                sourceLevel.getServer(),
                record,
                destinationLevel.dimension());
        if (!result.success()) {
            throw helper.assertionException(Component.literal("body-only transfer readiness failed: " + result.message()));
        }
        // After arrival the body must still match and the removed access cell must still be air,
        // so the launch itself did not rebuild access either.
        assertTemplateCellsPresent(helper, destinationLevel, plan.origin(), facing, RocketTemplate.STARTER.rotatedBodyCells(facing),
                "body-only transfer readiness Mars body");
        assertTemplateCellsAbsent(helper, destinationLevel, plan.origin(), List.of(accessProbe), "body-only transfer readiness Mars access");
        assertPassengerArrivedInReadyMarsChunk(helper, player, destinationLevel, plan);

        RocketLaunchController.serverTick(sourceLevel.getServer());
        assertSourceBodyCleared(helper, sourceLevel, sourceOrigin, facing);
        assertTemplateCellsPresent(helper, sourceLevel, sourceOrigin, facing, RocketTemplate.STARTER.rotatedAccessCells(facing),
                "body-only transfer readiness source access");
        assertArrivedState(helper, sourceLevel, rocketId, destinationLevel.dimension(), plan);
        assertNoRocketDoorDrops(helper, sourceLevel, sourceOrigin, "body-only transfer readiness source");
        assertNoRocketDoorDrops(helper, destinationLevel, plan.origin(), "body-only transfer readiness Mars");
        PelnevioState.world(sourceLevel).removeRocket(rocketId);
    }

    /**
     * Starts a real countdown while destination terrain loads are deferred. At 130 ticks no
     * destination body or access cell may match the template yet. At 320 ticks the rocket must be
     * ON_MARS, with an intact destination and an observer that saw a body placement and no
     * removals. The passenger must have arrived, and the source body must be gone.
     */
    private static void assertEarthToMarsCountdownTransferWaitsForTerrain(
            GameTestHelper helper,
            ServerLevel sourceLevel,
            ServerLevel destinationLevel) {
        Direction facing = Direction.SOUTH;
        BlockPos sourceOrigin = helper.absolutePos(new BlockPos(336, 24, 144));
        RocketStructureTemplate.Cell coreCell = RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.launchCoreOffset(), facing);
        BlockPos sourceCore = sourceOrigin.offset(coreCell.x(), coreCell.y(), coreCell.z());
        // Uses the controller's id derivation, since startCountdown finds the rocket by its core
        // position, not by a name-based test id.
        RocketId rocketId = RocketLaunchController.rocketIdFor(sourceLevel.dimension(), sourceCore);
        RocketStateRecord record = RocketStateRecord.deployed(
                rocketId,
                Optional.empty(),
                Optional.empty(),
                new RocketEndpoint(sourceLevel.dimension(), sourceCore),
                facing);
        // The plan is computed before launch so the test knows where the controller will land and
        // can place an observer there first.
        RocketTravelPlanner.MarsLandingPlan plan = RocketTravelPlanner.marsLandingPlan(
                record,
                destinationLevel.getChunkSource().randomState().getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID));
        // Shifting block coordinates right by 4 gives chunk coordinates, for example x 100 gives
        // chunk 6; loading it lets the observer join next to the landing point.
        destinationLevel.getChunk(plan.corePosition().getX() >> 4, plan.corePosition().getZ() >> 4);
        // The observer floats four blocks above the landing core and faces back along the rocket,
        // so its channel receives the block updates sent while the rocket arrives.
        ConnectedPlayer observer = connectedSurvivalPlayer(helper, destinationLevel, plan.corePosition().above(4), facing.getOpposite());
        drainOutbound(observer.channel());

        PelnevioState.world(sourceLevel).removeRocket(rocketId);
        // Only body cells are placed at the source, unlike the other scenarios, which place
        // destinationCells.
        if (!RocketTemplatePlacer.place(sourceLevel, sourceOrigin, facing, RocketTemplate.STARTER.rotatedBodyCells(facing))) {
            throw helper.assertionException(Component.literal("Failed to place source rocket for countdown transfer test"));
        }
        ServerPlayer player = survivalPlayer(helper, sourceLevel, sourceCore.above(), facing);
        // Sets the controller's deferral before the countdown starts, so the countdown runs while
        // destination terrain loads are deferred.
        RocketLaunchController.deferMarsDestinationTerrainLoadsForTest(20);
        RocketLaunchController.LaunchResult start = RocketLaunchController.startCountdown(sourceLevel, sourceCore, player);
        if (!start.success()) {
            throw helper.assertionException(Component.literal("Countdown transfer setup failed: " + start.message()));
        }
        // At 130 ticks the destination must not show any template cell yet; this runs as its own
        // delayed callback, and a failed assertion there fails the test.
        helper.runAfterDelay(130L, () -> {
            assertTemplateCellsDoNotMatch(
                    helper,
                    destinationLevel,
                    plan.origin(),
                    facing,
                    RocketTemplate.STARTER.rotatedBodyCells(facing),
                    "countdown preflight Mars body");
            assertTemplateCellsDoNotMatch(
                    helper,
                    destinationLevel,
                    plan.origin(),
                    facing,
                    RocketTemplate.STARTER.rotatedAccessCells(facing),
                    "countdown preflight Mars access");
        });
        // By 320 ticks the deferred terrain must have loaded and the transfer must have finished;
        // this is the only place the suite calls helper.succeed.
        helper.runAfterDelay(320L, () -> {
            try {
                RocketStateRecord saved = PelnevioState.world(sourceLevel).rocket(rocketId)
                        .orElseThrow(() -> helper.assertionException(Component.literal("Countdown transfer removed rocket state before arrival")));
                if (saved.activeSide() != RocketTravelSide.MARS || saved.lifecycle() != RocketLifecycleState.ON_MARS) {
                    // The message includes the controller's last countdown failure for this
                    // rocket, or "none", to tell an abandoned launch apart from a slow one.
                    throw helper.assertionException(Component.literal("Countdown transfer did not wait through deferred Mars terrain; final state "
                            + saved.activeSide().name() + "/" + saved.lifecycle().name()
                            + "; last failure=" + RocketLaunchController.lastCountdownFailureForTest(rocketId).orElse("none")));
                }
                assertDestinationMatches(helper, destinationLevel, plan, "countdown transfer");
                assertObserverSawSingleArrival(helper, observer.channel(), plan, "countdown observer Mars arrival");
                assertPassengerArrivedInReadyMarsChunk(helper, player, destinationLevel, plan);
                assertSourceBodyCleared(helper, sourceLevel, sourceOrigin, facing);
                assertArrivedState(helper, sourceLevel, rocketId, destinationLevel.dimension(), plan);
                PelnevioState.world(sourceLevel).removeRocket(rocketId);
                helper.succeed();
            } finally {
                // Stop deferring terrain loads even when an assertion fails.
                RocketLaunchController.deferMarsDestinationTerrainLoadsForTest(0);
            }
        });
    }

    /**
     * Same setup as connectedSurvivalPlayer, for callers that do not inspect packets; the channel
     * is discarded.
     */
    private static ServerPlayer survivalPlayer(GameTestHelper helper, ServerLevel level, BlockPos pos, Direction facing) {
        return connectedSurvivalPlayer(helper, level, pos, facing).player();
    }

    /**
     * Creates a real ServerPlayer joined through the player list over an in-memory Netty
     * EmbeddedChannel, so every packet sent to it can be read back with drainOutbound. Each call
     * uses a random UUID, so several players named after the same facing do not collide.
     */
    private static ConnectedPlayer connectedSurvivalPlayer(GameTestHelper helper, ServerLevel level, BlockPos pos, Direction facing) {
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "rocket-" + facing.getName()),
                false);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, cookie.gameProfile(), cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        EmbeddedChannel channel = new EmbeddedChannel(connection);
        // Joining first and adjusting afterwards means the game mode and abilities set below
        // override whatever the join applied.
        level.getServer().getPlayerList().placeNewPlayer(connection, player, cookie);

        // Forces plain survival with no invulnerability, creative building or flight, so rocket
        // travel acts as it would for a normal player.
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        player.getAbilities().invulnerable = false;
        player.getAbilities().instabuild = false;
        player.getAbilities().mayfly = false;
        // onUpdateAbilities sends the changed abilities out before the player is moved.
        player.onUpdateAbilities();
        player.setInvulnerable(false);
        // Puts the player at the horizontal center of the block with feet at its base and yaw
        // taken from facing; for example, pos (10, 66, -20) gives (10.5, 66, -19.5).
        player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, facing.toYRot(), 0.0f);
        // The chunk source is told about the new position so tracking and chunk sending follow the
        // teleport before any test step runs.
        level.getChunkSource().move(player);
        return new ConnectedPlayer(player, channel);
    }

    /**
     * The passenger must be in the destination dimension at the block above the landing core, with
     * that chunk and the chunk of the rocket's surface location loaded. On the real Mars surface
     * the surface location must also hold a non-air block, which shows terrain was generated
     * before arrival.
     */
    private static void assertPassengerArrivedInReadyMarsChunk(
            GameTestHelper helper,
            ServerPlayer player,
            ServerLevel destinationLevel,
            RocketTravelPlanner.MarsLandingPlan plan) {
        if (!player.level().dimension().equals(destinationLevel.dimension())) {
            throw helper.assertionException(Component.literal("Passenger did not arrive in Mars dimension; found "
                    + player.level().dimension().identifier()));
        }
        BlockPos expectedArrival = plan.corePosition().above();
        if (!player.blockPosition().equals(expectedArrival)) {
            throw helper.assertionException(Component.literal("Passenger arrived at "
                    + player.blockPosition().toShortString() + ", expected " + expectedArrival.toShortString()));
        }
        if (!destinationLevel.hasChunkAt(expectedArrival)) {
            throw helper.assertionException(Component.literal("Passenger arrived before Mars arrival chunk was loaded"));
        }

        // The terrain center is computed from the core and facing by the planner and may lie in a
        // different chunk from the arrival point, so both chunks are checked.
        BlockPos terrainCenter = RocketTravelPlanner.rocketSurfaceLocationForCore(plan.corePosition(), plan.facing());
        if (!destinationLevel.hasChunkAt(terrainCenter)) {
            throw helper.assertionException(Component.literal("Mars terrain center chunk was not loaded before arrival"));
        }
        if (destinationLevel.dimension().equals(MarsDimensions.SURFACE) && destinationLevel.getBlockState(terrainCenter).isAir()) {
            throw helper.assertionException(Component.literal("Mars terrain center was air after arrival at "
                    + terrainCenter.toShortString()));
        }
    }

    /**
     * Requires a respawn config matching the expected dimension, exact block position and forced
     * flag; a null config means no respawn point was ever set.
     */
    private static void assertRespawnPoint(
            GameTestHelper helper,
            ServerPlayer player,
            ResourceKey<Level> expectedDimension,
            BlockPos expectedPosition,
            boolean expectedForced,
            String phase) {
        ServerPlayer.RespawnConfig config = player.getRespawnConfig();
        if (config == null) {
            throw helper.assertionException(Component.literal(phase + " respawn point was not set"));
        }
        if (!config.respawnData().dimension().equals(expectedDimension)) {
            throw helper.assertionException(Component.literal(phase + " respawn dimension was "
                    + config.respawnData().dimension().identifier() + ", expected " + expectedDimension.identifier()));
        }
        if (!config.respawnData().pos().equals(expectedPosition)) {
            throw helper.assertionException(Component.literal(phase + " respawn position was "
                    + config.respawnData().pos().toShortString() + ", expected " + expectedPosition.toShortString()));
        }
        if (config.forced() != expectedForced) {
            throw helper.assertionException(Component.literal(phase + " respawn forced was " + config.forced()
                    + ", expected " + expectedForced));
        }
    }

    /**
     * Same mismatch check as assertPrepared but without running preparation, followed by both door
     * halves.
     */
    private static void assertDestinationMatches(
            GameTestHelper helper,
            ServerLevel level,
            RocketTravelPlanner.MarsLandingPlan plan,
            String phase) {
        List<String> mismatches = RocketLaunchController.destinationMismatchesForTest(level, plan);
        if (!mismatches.isEmpty()) {
            throw helper.assertionException(Component.literal(phase + " left mismatched cells: " + String.join("; ", mismatches)));
        }
        assertDoorState(helper, level, plan, DoubleBlockHalf.LOWER);
        assertDoorState(helper, level, plan, DoubleBlockHalf.UPPER);
    }

    /**
     * Every rotated body cell offset from origin must be air; up to eight leftover positions are
     * listed in the failure.
     */
    private static void assertSourceBodyCleared(GameTestHelper helper, ServerLevel level, BlockPos origin, Direction facing) {
        List<String> remaining = RocketTemplate.STARTER.rotatedBodyCells(facing).stream()
                .map(cell -> origin.offset(cell.x(), cell.y(), cell.z()))
                .filter(pos -> !level.getBlockState(pos).isAir())
                .map(Vec3i::toShortString)
                .limit(8)
                .toList();
        if (!remaining.isEmpty()) {
            throw helper.assertionException(Component.literal(facing.getName() + " source rocket body was not cleared: "
                    + String.join("; ", remaining)));
        }
    }

    /**
     * Picks three body cells to damage: the first rotated body cell that is not the launch core,
     * the launch core cell, and the lower door cell. Together they check that repair restores
     * plain body blocks, the core and the door.
     */
    private static List<RocketStructureTemplate.Cell> repairBodyProbeCells(Direction facing) {
        RocketStructureTemplate.Cell body = RocketTemplate.STARTER.rotatedBodyCells(facing).stream()
                .filter(cell -> cell.block() != RocketTemplateBlock.LAUNCH_CORE)
                .findFirst()
                .orElseThrow();
        // The core and door come from rotated offsets of the template's own markers, so they
        // follow the same facing as the body cells.
        RocketStructureTemplate.Cell core = RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.launchCoreOffset(), facing);
        RocketStructureTemplate.Cell door = RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.rocketDoorLowerOffset(), facing);
        return List.of(body, core, door);
    }

    /**
     * Uses the first rotated access cell as the probe; orElseThrow fails at once if the template
     * has no access cells for this facing.
     */
    private static RocketStructureTemplate.Cell accessProbeCell(Direction facing) {
        return RocketTemplate.STARTER.rotatedAccessCells(facing).stream().findFirst().orElseThrow();
    }

    private static void removeTemplateCells(ServerLevel level, BlockPos origin, List<RocketStructureTemplate.Cell> cells) {
        RocketTemplatePlacer.removeMatchingCells(level, origin, cells);
    }

    /**
     * Each cell, offset from origin, must hold the state the placer expects for its block and
     * facing; the first cell that does not match fails the test.
     */
    private static void assertTemplateCellsRepaired(
            GameTestHelper helper,
            ServerLevel level,
            BlockPos origin,
            Direction facing,
            List<RocketStructureTemplate.Cell> cells,
            String phase) {
        for (RocketStructureTemplate.Cell cell : cells) {
            BlockPos pos = origin.offset(cell.x(), cell.y(), cell.z());
            BlockState state = level.getBlockState(pos);
            if (!RocketTemplatePlacer.matchesExpectedState(state, cell.block(), facing)) {
                throw helper.assertionException(Component.literal(phase + " did not restore " + pos.toShortString()
                        + "; found " + RocketTemplatePlacer.describeBlockState(state)));
            }
        }
    }

    /**
     * Same check as assertTemplateCellsRepaired, worded as "missing" for cells that should have
     * been placed, not restored.
     */
    private static void assertTemplateCellsPresent(
            GameTestHelper helper,
            ServerLevel level,
            BlockPos origin,
            Direction facing,
            List<RocketStructureTemplate.Cell> cells,
            String phase) {
        for (RocketStructureTemplate.Cell cell : cells) {
            BlockPos pos = origin.offset(cell.x(), cell.y(), cell.z());
            BlockState state = level.getBlockState(pos);
            if (!RocketTemplatePlacer.matchesExpectedState(state, cell.block(), facing)) {
                throw helper.assertionException(Component.literal(phase + " missing " + pos.toShortString()
                        + "; found " + RocketTemplatePlacer.describeBlockState(state)));
            }
        }
    }

    /**
     * Absent means air; any other block at a listed cell fails, even one unrelated to the rocket.
     */
    private static void assertTemplateCellsAbsent(
            GameTestHelper helper,
            ServerLevel level,
            BlockPos origin,
            List<RocketStructureTemplate.Cell> cells,
            String phase) {
        for (RocketStructureTemplate.Cell cell : cells) {
            BlockPos pos = origin.offset(cell.x(), cell.y(), cell.z());
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                throw helper.assertionException(Component.literal(phase + " left " + pos.toShortString()
                        + " as " + RocketTemplatePlacer.describeBlockState(state)));
            }
        }
    }

    /**
     * Inverse of assertTemplateCellsPresent: the first listed cell whose current state already
     * matches the template fails, so any early exposure of the rocket is caught.
     */
    private static void assertTemplateCellsDoNotMatch(
            GameTestHelper helper,
            ServerLevel level,
            BlockPos origin,
            Direction facing,
            List<RocketStructureTemplate.Cell> cells,
            String phase) {
        for (RocketStructureTemplate.Cell cell : cells) {
            BlockPos pos = origin.offset(cell.x(), cell.y(), cell.z());
            BlockState state = level.getBlockState(pos);
            if (RocketTemplatePlacer.matchesExpectedState(state, cell.block(), facing)) {
                throw helper.assertionException(Component.literal(phase + " exposed " + pos.toShortString()
                        + " as " + RocketTemplatePlacer.describeBlockState(state)));
            }
        }
    }

    /**
     * Reads all packets queued since the last drain. It needs an explosion sound in the BLOCKS
     * source centered on the core block, and a POOF particle packet with at least 48 particles one
     * block above the core's base. For a core at (10, 65, -20), the sound must be near (10.5,
     * 65.5, -19.5) and the particles near (10.5, 66.0, -19.5).
     */
    private static void assertRocketDepartureCue(GameTestHelper helper, EmbeddedChannel channel, BlockPos corePos, String phase) {
        List<Object> packets = drainOutbound(channel);
        boolean explosionSound = packets.stream()
                .filter(ClientboundSoundPacket.class::isInstance)
                .map(ClientboundSoundPacket.class::cast)
                .anyMatch(packet -> packet.getSource() == SoundSource.BLOCKS
                        && packet.getSound().value() == SoundEvents.GENERIC_EXPLODE.value()
                        && near(packet.getX(), corePos.getX() + 0.5)
                        && near(packet.getY(), corePos.getY() + 0.5)
                        && near(packet.getZ(), corePos.getZ() + 0.5));
        boolean poofParticles = packets.stream()
                .filter(ClientboundLevelParticlesPacket.class::isInstance)
                .map(ClientboundLevelParticlesPacket.class::cast)
                .anyMatch(packet -> packet.getParticle().getType() == ParticleTypes.POOF
                        && packet.getCount() >= 48
                        && near(packet.getX(), corePos.getX() + 0.5)
                        && near(packet.getY(), corePos.getY() + 1.0)
                        && near(packet.getZ(), corePos.getZ() + 0.5));
        // Both cues are required; the failure reports which were missing and which packet types
        // arrived.
        if (explosionSound && poofParticles) {
            return;
        }
        throw helper.assertionException(Component.literal(phase + " missing departure feedback; sound=" + explosionSound
                + ", poof=" + poofParticles + ", packets=" + packetSummary(packets)));
    }

    /**
     * Any update that sets a destination template position to air after the observer joined fails
     * the test, which catches clearing or rebuilding passes during arrival. At least one update
     * must also place a body cell in its expected state.
     */
    private static void assertObserverSawSingleArrival(
            GameTestHelper helper,
            EmbeddedChannel channel,
            RocketTravelPlanner.MarsLandingPlan plan,
            String phase) {
        // Draining here consumes every packet the observer received since it was set up in the
        // countdown scenario.
        List<BlockUpdateObservation> updates = destinationTemplateUpdates(channel, plan);
        List<String> removals = updates.stream()
                .filter(update -> update.state().isAir())
                .map(update -> update.pos().toShortString())
                .distinct()
                .limit(8)
                .toList();
        if (!removals.isEmpty()) {
            throw helper.assertionException(Component.literal(phase
                    + " removed rocket template cells after observer tracking began: "
                    + String.join("; ", removals)));
        }
        if (!hasTemplatePlacementUpdate(updates, plan, RocketTemplate.STARTER.rotatedBodyCells(plan.facing()))) {
            throw helper.assertionException(Component.literal(phase
                    + " did not send any observed rocket body placement packet"));
        }
    }

    /**
     * Collects block updates at the plan's destination cell positions, from both single-block and
     * section packets. Other positions are dropped, and the result is an unmodifiable list in
     * packet order.
     */
    private static List<BlockUpdateObservation> destinationTemplateUpdates(
            EmbeddedChannel channel,
            RocketTravelPlanner.MarsLandingPlan plan) {
        List<Object> packets = drainOutbound(channel);
        // Positions come from destinationCells, so updates to access and body cells are both
        // recorded.
        List<BlockPos> templatePositions = RocketTravelPlanner.destinationCells(plan.facing()).stream()
                .map(cell -> plan.origin().offset(cell.x(), cell.y(), cell.z()))
                .toList();
        List<BlockUpdateObservation> updates = new ArrayList<>();
        for (Object packet : packets) {
            if (packet instanceof ClientboundBlockUpdatePacket blockUpdate) {
                addTemplateUpdate(templatePositions, updates, blockUpdate.getPos(), blockUpdate.getBlockState());
                continue;
            }
            if (packet instanceof ClientboundSectionBlocksUpdatePacket sectionUpdate) {
                sectionUpdate.runUpdates((pos, state) -> addTemplateUpdate(templatePositions, updates, pos, state));
            }
        }
        return List.copyOf(updates);
    }

    private static void addTemplateUpdate(
            List<BlockPos> templatePositions,
            List<BlockUpdateObservation> updates,
            BlockPos pos,
            BlockState state) {
        // The callback's position may be a mutable instance reused across section entries, so it
        // is copied before being compared and stored.
        BlockPos immutablePos = pos.immutable();
        if (templatePositions.contains(immutablePos)) {
            updates.add(new BlockUpdateObservation(immutablePos, state));
        }
    }

    /**
     * Returns true as soon as any listed cell has a recorded update at its position whose state
     * matches the template for the plan's facing; an empty update list returns false.
     */
    private static boolean hasTemplatePlacementUpdate(
            List<BlockUpdateObservation> updates,
            RocketTravelPlanner.MarsLandingPlan plan,
            List<RocketStructureTemplate.Cell> cells) {
        for (RocketStructureTemplate.Cell cell : cells) {
            BlockPos pos = plan.origin().offset(cell.x(), cell.y(), cell.z());
            for (BlockUpdateObservation update : updates) {
                if (update.pos().equals(pos) && RocketTemplatePlacer.matchesExpectedState(update.state(), cell.block(), plan.facing())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the channel's pending and scheduled tasks so queued writes reach the outbound buffer,
     * then reads until it is empty. Every call therefore consumes what it returns, and a later
     * call sees only newer packets.
     */
    private static List<Object> drainOutbound(EmbeddedChannel channel) {
        channel.runPendingTasks();
        channel.runScheduledPendingTasks();
        List<Object> packets = new ArrayList<>();
        Object packet;
        while ((packet = channel.readOutbound()) != null) {
            packets.add(packet);
        }
        return packets;
    }

    /**
     * Tolerance is under 0.75 on one axis; for an expected 10.5, 11.2 passes and 11.25 fails.
     */
    private static boolean near(double actual, double expected) {
        return Math.abs(actual - expected) < 0.75;
    }

    /**
     * Lists up to twelve distinct packet class names in arrival order to keep failure messages
     * short.
     */
    private static String packetSummary(List<Object> packets) {
        return packets.stream()
                .map(packet -> packet.getClass().getSimpleName())
                .distinct()
                .limit(12)
                .toList()
                .toString();
    }

    /**
     * Searches a box grown from the origin block by 24 on X and Z and 16 on Y (49 by 33 by 49
     * blocks) for dropped Rocket Door items, listing up to eight positions.
     */
    private static void assertNoRocketDoorDrops(GameTestHelper helper, ServerLevel level, BlockPos origin, String phase) {
        AABB bounds = new AABB(origin).inflate(24.0, 16.0, 24.0);
        List<String> drops = level.getEntitiesOfClass(
                        ItemEntity.class,
                        bounds,
                        entity -> entity.getItem().is(PelnevioStaticBlocks.ROCKET_DOOR_ITEM.get()))
                .stream()
                .map(entity -> entity.blockPosition().toShortString())
                .limit(8)
                .toList();
        if (!drops.isEmpty()) {
            throw helper.assertionException(Component.literal(phase + " spawned Rocket Door item(s): " + String.join("; ", drops)));
        }
    }

    /**
     * Catches a door that dropped during repair and was picked up before the ground check could
     * see it.
     */
    private static void assertPlayerHasNoRocketDoor(GameTestHelper helper, ServerPlayer player) {
        if (player.getInventory().contains(new ItemStack(PelnevioStaticBlocks.ROCKET_DOOR_ITEM.get()))) {
            throw helper.assertionException(Component.literal("Player picked up a Rocket Door item during rocket repair"));
        }
    }

    /**
     * The record in the source level's state must be active on MARS and ON_MARS, and its Mars
     * endpoint must be in the expected dimension at the plan's core position.
     */
    private static void assertArrivedState(
            GameTestHelper helper,
            ServerLevel level,
            RocketId rocketId,
            ResourceKey<Level> expectedDestinationDimension,
            RocketTravelPlanner.MarsLandingPlan plan) {
        RocketStateRecord saved = PelnevioState.world(level).rocket(rocketId)
                .orElseThrow(() -> helper.assertionException(Component.literal("Missing arrived rocket state")));
        if (saved.activeSide() != RocketTravelSide.MARS || saved.lifecycle() != RocketLifecycleState.ON_MARS) {
            throw helper.assertionException(Component.literal("Expected arrived Mars rocket state, found "
                    + saved.activeSide().name() + "/" + saved.lifecycle().name()));
        }
        if (saved.mars().isEmpty()
                || !saved.mars().orElseThrow().dimension().equals(expectedDestinationDimension)
                || !saved.mars().orElseThrow().corePosition().equals(plan.corePosition())) {
            throw helper.assertionException(Component.literal("Saved Mars endpoint does not match prepared destination"));
        }
    }

    /**
     * Finds the lower or upper door cell for the plan's facing. That cell must hold a Rocket Door
     * of the requested half, facing the way placement geometry gives for the rocket facing, hinged
     * left, closed and unlocked. The first property that differs is named in the failure.
     */
    private static void assertDoorState(
            GameTestHelper helper,
            ServerLevel level,
            RocketTravelPlanner.MarsLandingPlan plan,
            DoubleBlockHalf expectedHalf) {
        RocketStructureTemplate.Cell door = expectedHalf == DoubleBlockHalf.LOWER
                ? RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.rocketDoorLowerOffset(), plan.facing())
                : RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.rocketDoorUpperOffset(), plan.facing());
        BlockPos pos = plan.origin().offset(door.x(), door.y(), door.z());
        BlockState state = level.getBlockState(pos);
        if (!state.is(PelnevioStaticBlocks.ROCKET_DOOR.get())) {
            throw helper.assertionException(Component.literal("Expected Rocket Door " + expectedHalf.getSerializedName()
                    + " at " + pos.toShortString() + ", found " + RocketTemplatePlacer.blockId(state)));
        }
        if (state.getValue(DoorBlock.HALF) != expectedHalf) {
            throw helper.assertionException(Component.literal("Expected Rocket Door " + expectedHalf.getSerializedName()
                    + " at " + pos.toShortString() + ", found " + state.getValue(DoorBlock.HALF).getSerializedName()));
        }
        if (state.getValue(DoorBlock.FACING) != RocketPlacementGeometry.rocketDoorBlockFacing(plan.facing())) {
            throw helper.assertionException(Component.literal("Rocket Door " + expectedHalf.getSerializedName()
                    + " faces " + state.getValue(DoorBlock.FACING).getName() + " at " + pos.toShortString()));
        }
        if (state.getValue(DoorBlock.HINGE) != DoorHingeSide.LEFT) {
            throw helper.assertionException(Component.literal("Rocket Door " + expectedHalf.getSerializedName()
                    + " has wrong hinge at " + pos.toShortString()));
        }
        if (state.getValue(DoorBlock.OPEN)) {
            throw helper.assertionException(Component.literal("Rocket Door " + expectedHalf.getSerializedName()
                    + " is open at " + pos.toShortString()));
        }
        if (state.getValue(RocketDoorBlock.LOCKED)) {
            throw helper.assertionException(Component.literal("Rocket Door " + expectedHalf.getSerializedName()
                    + " is locked at " + pos.toShortString()));
        }
    }

    /**
     * Fixed Earth-side record for synthetic landing plans: a deployed rocket with no owner at
     * overworld (10, 65, -20), with a name-based id that depends only on facing.
     */
    private static RocketStateRecord record(Direction facing) {
        return RocketStateRecord.deployed(
                rocketId("pelnevio-gametest-" + facing.getName()),
                Optional.empty(),
                Optional.empty(),
                new RocketEndpoint(Level.OVERWORLD, new BlockPos(10, 65, -20)),
                facing);
    }

    /**
     * nameUUIDFromBytes gives the same UUID for the same UTF-8 string on every run, so scenarios
     * can remove leftovers by id before starting.
     */
    private static RocketId rocketId(String source) {
        return new RocketId(UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)));
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }

    /**
     * Pairs a joined player with the embedded channel that receives its outbound packets.
     */
    private record ConnectedPlayer(ServerPlayer player, EmbeddedChannel channel) {
    }

    /**
     * A block position and the state sent for it in one update, in the order the packets arrived.
     */
    private record BlockUpdateObservation(BlockPos pos, BlockState state) {
    }

    /**
     * Game test instance type whose serialized form is just its TestData; running it delegates the
     * whole scenario chain to marsRocketDestinationPreparation.
     */
    public static final class RocketTransferGameTestInstance extends GameTestInstance {
        /**
         * Encodes and decodes only the TestData fields, through infoForCodec, and rebuilds the
         * instance with the constructor below.
         */
        public static final MapCodec<RocketTransferGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                TestData.CODEC.forGetter(RocketTransferGameTestInstance::infoForCodec)
        ).apply(instance, RocketTransferGameTestInstance::new));

        public RocketTransferGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        /**
         * Exposes info() as a method reference for the codec getter.
         */
        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return this.info();
        }

        /**
         * Each run executes every scenario in order on the test's first tick, except the countdown
         * callbacks, which the helper schedules.
         */
        @Override
        public void run(GameTestHelper helper) {
            PelnevioGameTests.marsRocketDestinationPreparation(helper);
        }

        /**
         * Returns the codec that writes the TestData fields flat, which assertGameTestCodecEncodes
         * checks for max_ticks.
         */
        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            return CODEC;
        }

        /**
         * Text the test framework shows as this instance type's description.
         */
        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio rocket transfer game test");
        }
    }
}
