/*
 * Runs the server-side life of a starter rocket as it travels between the Overworld and a Mars
 * dimension. startCountdown checks the launch core, the body, the door and the cabin passengers.
 * It then saves a countdown record, locks the door and queues Mars chunk prewarming and
 * landing-site preparation for the rocket's id. Each serverTick call first rolls back records that
 * lost their countdown, resolves IN_TRANSIT records and rebuilds damaged bodies, then advances the
 * throttled queues and the countdowns. A finished countdown either transfers the rocket, by
 * removing the source body, teleporting passengers and saving the arrival, or restores a safe
 * lifecycle and unlocks the door. The static maps and counters hold the in-memory work; the
 * overworld's PelnevioWorldState holds the saved records; messages go through a queue that is
 * drained at the end of each tick.
 */
package com.pelnevio.rocket;

import com.pelnevio.content.PelnevioItems;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.content.PelnevioTerrainBlocks;
import com.pelnevio.poi.MarsPoiGenerationService;
import com.pelnevio.poi.MarsPoiPlacement;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.pelnevio.state.PassengerReturnSnapshot;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketId;
import com.pelnevio.state.RocketLifecycleState;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RocketTravelSide;
import com.pelnevio.world.MarsChunkGenerator;
import com.pelnevio.world.MarsDimensions;
import com.pelnevio.world.MarsLandingSiteService;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.LevelData;

public final class RocketLaunchController {
    /**
     * One validator for the STARTER template. Debug placement and Mars destination template
     * preparation both use it, so both check the same footprint and clearable cells.
     */
    private static final RocketPlacementValidator PLACEMENT_VALIDATOR = new RocketPlacementValidator(RocketTemplate.STARTER);
    /**
     * Countdowns live only in memory. A saved record in LAUNCHING or RETURNING with no entry here
     * is treated as interrupted by recoverInterruptedCountdowns and rolled back. Insertion order
     * makes countdowns tick in the order they started.
     */
    private static final Map<RocketId, PendingCountdown> PENDING_COUNTDOWNS = new LinkedHashMap<>();
    /**
     * One prewarm queue per rocket. processMarsPrewarms advances only the first usable entry per
     * interval, so the insertion order of this LinkedHashMap decides which rocket's chunks load
     * first.
     */
    private static final Map<RocketId, PendingMarsPrewarm> PENDING_MARS_PREWARMS = new LinkedHashMap<>();
    /**
     * Staged landing-site work per rocket. Entries that are READY or FAILED stay here until a
     * transfer or abort removes them, because countdownWaitingForMarsDestination and
     * completeEarthToMarsLaunch read their outcome.
     */
    private static final Map<RocketId, PendingMarsDestinationPreparation> PENDING_MARS_DESTINATION_PREPS = new LinkedHashMap<>();
    /**
     * POI placements still waiting to be generated, one entry per rocket. While any entry exists,
     * resumeMissingMarsPoiGeneration does not rescan the records.
     */
    private static final Map<RocketId, PendingMarsPoiGeneration> PENDING_MARS_POIS = new LinkedHashMap<>();
    /**
     * Last abort message per rocket, for tests. abortCountdown writes it only when the headless
     * debug property is set; startCountdown clears it on each new attempt.
     */
    private static final Map<RocketId, String> LAST_COUNTDOWN_FAILURES_FOR_TEST = new LinkedHashMap<>();
    private static final RocketFeedbackQueue ROCKET_FEEDBACK_QUEUE = new RocketFeedbackQueue();
    /**
     * Initiator id used by the test entry points when the record has no owner.
     */
    private static final UUID TEST_COUNTDOWN_INITIATOR = new UUID(0L, 0L);
    /**
     * Horizontal half-width of the debug scan. Together with the vertical radius it gives a 97 x
     * 49 x 97 box, which is 461,041 positions checked per nearestPlacedRocket call.
     */
    private static final int DEBUG_ROCKET_SCAN_RADIUS = 48;
    private static final int DEBUG_ROCKET_VERTICAL_SCAN_RADIUS = 24;
    /**
     * Prewarm radius during a countdown: 4 chunks gives a 9 x 9 square of 81 chunks, capped by
     * MARS_PREWARM_QUEUE_MAX_CHUNKS.
     */
    private static final int MARS_TERRAIN_PREWARM_RADIUS_CHUNKS = 4;
    /**
     * Smaller prewarm at deploy time: radius 3 gives 7 x 7 = 49 chunks. A later countdown prewarm
     * with radius 4 replaces this queue.
     */
    private static final int MARS_INITIAL_TERRAIN_RADIUS_CHUNKS = 3;
    /**
     * The inner 3 x 3 ring, 9 chunks, is queued ahead of the rest of the prewarm square.
     */
    private static final int MARS_PREWARM_PRIORITY_RADIUS_CHUNKS = 1;
    /**
     * A radius of 0 makes only the chunk holding the terrain center count as critical, in addition
     * to the footprint and support chunks.
     */
    private static final int MARS_TRAVEL_PREP_CRITICAL_RADIUS_CHUNKS = 0;
    /**
     * After each warmed chunk the counter is set to 10, then decremented on the next 10 calls. The
     * 11th call warms again, so 81 chunks take about 891 ticks.
     */
    private static final int MARS_PREWARM_INTERVAL_TICKS = 10;
    /**
     * Upper bound on support blocks set per preparation step, which spreads a tall support column
     * over several ticks.
     */
    private static final int MARS_DESTINATION_PREP_BLOCKS_PER_TICK = 64;
    /**
     * At most two missing chunks are force-loaded per waiting step. loadMarsDestinationChunkBatch
     * also uses this to rotate its start index.
     */
    private static final int MARS_DESTINATION_PREP_CHUNKS_PER_TICK = 2;
    /**
     * While a countdown waits on the Mars site, the preparing notice is sent when ticksRemaining
     * is a multiple of 40. floorMod keeps this working after ticksRemaining goes negative.
     */
    private static final int MARS_DESTINATION_PREP_NOTICE_INTERVAL_TICKS = 40;
    /**
     * Same throttle as prewarming: one POI placement, then 10 idle calls.
     */
    private static final int MARS_POI_GENERATION_INTERVAL_TICKS = 10;
    /**
     * With no POI work queued, the records are rescanned once per 201 calls: the counter is set to
     * 200 and counts down to 0 first.
     */
    private static final int MARS_POI_RESUME_SCAN_INTERVAL_TICKS = 200;
    /**
     * Total chunk budget shared by all prewarm queues; remainingMarsPrewarmCapacity subtracts the
     * other rockets' unwarmed chunks from it.
     */
    private static final int MARS_PREWARM_QUEUE_MAX_CHUNKS = 192;
    /**
     * Read with Boolean.getBoolean, so it is on only when the system property equals "true". It
     * lets a missing Mars level fall back to a given dimension, and it turns on recording of
     * countdown failures.
     */
    private static final String DEBUG_HEADLESS_DESTINATION_PROPERTY = "pelnevio.debugCommands.headlessCurrentLevelDestination";
    /**
     * Tick counters for the throttled queues. Each is reset to 0 when its queue is empty, so new
     * work starts on the next call.
     */
    private static int marsPrewarmTicksUntilNextChunk = 0;
    private static int marsPoiTicksUntilNextPlacement = 0;
    private static int marsPoiResumeTicksUntilScan = 0;
    /**
     * Number of upcoming destination chunk batches to skip, set by
     * deferMarsDestinationTerrainLoadsForTest.
     */
    private static int marsDestinationTerrainLoadDeferralsForTest = 0;

    /**
     * Static-only holder; no instances.
     */
    private RocketLaunchController() {
    }

    /**
     * Checks run in a fixed order and the first failure is returned with nothing changed: core
     * block, complete body, door, saved return state on the Mars side, running countdown,
     * lifecycle, passengers, and finally the initiator's presence in the cabin. Only after all
     * checks pass are the door, the record and the queues touched.
     */
    public static LaunchResult startCountdown(ServerLevel serverLevel, BlockPos launchCorePos, Player player) {
        BlockState launchCoreState = serverLevel.getBlockState(launchCorePos);
        if (!launchCoreState.is(PelnevioStaticBlocks.LAUNCH_CORE.get())) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.launch.use_launch_core",
                    "Use the Ignition Key on a Launch Core.");
        }

        // findPlacedRocket tries all four horizontal facings, so a body built in any rotation is
        // accepted; the detected facing is stored in the record.
        Optional<PlacedRocket> placedRocket = findPlacedRocket(serverLevel, launchCorePos);
        if (placedRocket.isEmpty()) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.launch.incomplete_body",
                    "Rocket launch failed: starter rocket body is incomplete.");
        }

        PlacedRocket rocket = placedRocket.orElseThrow();
        // The door position comes from the detected template, so the check reads the real door
        // cell and not a block the player clicked.
        BlockState doorState = serverLevel.getBlockState(rocket.doorLowerPos());
        DoorCheck door = validateStartDoor(doorState);
        if (!door.valid()) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.launch.door_invalid",
                    "Rocket launch failed: %s",
                    List.of(door.message()),
                    door.component());
        }

        // Any dimension other than the Overworld counts as the Mars side, including the headless
        // fallback dimension.
        RocketTravelSide side = launchSide(serverLevel.dimension());
        // The id is derived from the dimension and core position; on the Mars side it is replaced
        // below by the saved record's own id.
        RocketId sourceRocketId = rocketIdFor(serverLevel.dimension(), launchCorePos);
        PelnevioWorldState worldState = PelnevioState.world(serverLevel);
        // On Earth the record is found by the derived id; on Mars it is the first Mars-active
        // record whose Mars endpoint is this core.
        Optional<RocketStateRecord> existingRecord = existingRecordForLaunch(worldState, sourceRocketId, side, serverLevel.dimension(), launchCorePos);
        // A Mars launch has nowhere to return to without a record, so it is refused before any
        // lookup depends on it.
        if (side == RocketTravelSide.MARS && existingRecord.isEmpty()) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.launch.missing_return_state",
                    "Rocket launch failed: missing saved Earth return state.");
        }
        // Mars launches keep the id first given on Earth, so countdown, prewarm and prep entries
        // all share one key for the whole trip.
        RocketId rocketId = existingRecord.map(RocketStateRecord::id).orElse(sourceRocketId);
        // Keyed by the resolved id, so a second ignition on either end of the same trip is
        // rejected while a countdown runs.
        if (PENDING_COUNTDOWNS.containsKey(rocketId)) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.launch.countdown_running",
                    "Rocket launch countdown is already running.");
        }
        // Clears any stale failure so lastCountdownFailureForTest reports only the outcome of this
        // attempt.
        LAST_COUNTDOWN_FAILURES_FOR_TEST.remove(rocketId);
        // A missing record counts as startable; an existing one must pass RocketLaunchRules for
        // its current lifecycle.
        if (existingRecord.isPresent() && !RocketLaunchRules.canStartCountdown(existingRecord.orElseThrow().lifecycle())) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.launch.busy",
                    "Rocket launch failed: rocket is already launching or travelling.");
        }

        // Passengers are captured around the core. On the Mars side they are merged with the saved
        // Earth return snapshots by the planner.
        List<PassengerReturnSnapshot> passengerSnapshots = passengerSnapshotsForCountdown(existingRecord, side, serverLevel, launchCorePos);
        if (passengerSnapshots.isEmpty()) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.launch.no_passengers",
                    "Rocket launch failed: no cabin passengers found.");
        }
        // The initiator must be one of the captured passengers, otherwise the countdown is refused
        // even if others are aboard.
        if (passengerSnapshots.stream().noneMatch(passenger -> passenger.passengerId().equals(player.getUUID()))) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.launch.stand_inside",
                    "Rocket launch failed: stand inside the rocket cabin.");
        }

        // Builds the record in the countdown lifecycle for this side, keeping any existing owner
        // and the endpoint of the other side.
        RocketStateRecord nextRecord = countdownRecord(existingRecord, rocketId, player, serverLevel.dimension(), launchCorePos, rocket.templateFacing(), side, passengerSnapshots);

        // The door is locked before the record is saved because countdownStillValid requires a
        // locked door on every tick; a door left unlocked makes the next tick abort the countdown.
        lockDoor(serverLevel, rocket.doorLowerPos(), doorState, true);
        worldState.putRocket(nextRecord);
        // A countdown starts with the tick count from RocketLaunchFeedback; the door position is
        // stored so countdownStillValid can detect a body that was rebuilt in another rotation.
        PendingCountdown countdown = new PendingCountdown(
                rocketId,
                player.getUUID(),
                serverLevel.dimension(),
                launchCorePos,
                rocket.doorLowerPos(),
                RocketLaunchFeedback.initialTicksRemaining());
        PENDING_COUNTDOWNS.put(rocketId, countdown);
        // Called on both sides, but scheduleMarsPrewarm returns at once unless the record's active
        // side is Earth.
        scheduleMarsPrewarm(serverLevel.getServer(), nextRecord, MARS_TERRAIN_PREWARM_RADIUS_CHUNKS, MARS_PREWARM_PRIORITY_RADIUS_CHUNKS);
        if (side == RocketTravelSide.EARTH) {
            // Landing-site preparation is only for Earth launches; a return to Earth prepares its
            // site synchronously in completeMarsToEarthReturn.
            scheduleMarsDestinationPreparation(serverLevel.getServer(), nextRecord);
        }
        // Messages are only queued here; they reach players when deliverQueuedFeedbacks runs at
        // the end of a tick.
        notifyCountdownAccepted(serverLevel.getServer(), nextRecord, player, side);
        MarsPresentationFeedback.rocketCountdownStarted(serverLevel, launchCorePos);
        return LaunchResult.success(
                "message.pelnevio.rocket.launch.ignition_accepted",
                "Ignition accepted | key interaction");
    }

    /**
     * The step order matters. Recovery and repair run before the queues so the records they
     * rewrite are settled before anything reads them. The countdown loop runs after destination
     * preparation so a site that became ready this tick can be used. Feedback goes out last, so
     * messages queued during this tick reach players in the same tick.
     */
    public static void serverTick(MinecraftServer server) {
        recoverInterruptedCountdowns(server);
        recoverInterruptedTransfers(server);
        repairActiveRocketBodies(server);
        processMarsPrewarms(server);
        processMarsDestinationPreparations(server);
        resumeMissingMarsPoiGeneration(server);
        processMarsPoiGeneration(server);

        // An explicit iterator lets finished and aborted countdowns be removed while looping.
        Iterator<Map.Entry<RocketId, PendingCountdown>> iterator = PENDING_COUNTDOWNS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<RocketId, PendingCountdown> entry = iterator.next();
            PendingCountdown countdown = entry.getValue();
            ServerLevel serverLevel = server.getLevel(countdown.dimension());
            // A missing level or a body or door that no longer checks out aborts the countdown,
            // which unlocks the door and restores the record.
            if (serverLevel == null || !countdownStillValid(serverLevel, countdown)) {
                abortCountdown(server, countdown);
                iterator.remove();
                continue;
            }

            // What follows only happens once RocketLaunchFeedback says the transfer point has been
            // reached.
            if (RocketLaunchFeedback.shouldCompleteTransfer(countdown.ticksRemaining())) {
                // While the Mars site is still being prepared the countdown keeps ticking down
                // without completing, which also drives the periodic preparing notice.
                if (countdownWaitingForMarsDestination(server, countdown)) {
                    entry.setValue(countdown.tick());
                    continue;
                }
                // completeCountdown aborts on its own when the transfer fails, so the entry is
                // removed whatever the outcome.
                completeCountdown(server, countdown);
                iterator.remove();
                continue;
            }
            // Step messages are only sent on ticks that do not complete or wait.
            notifyCountdownStep(server, countdown);
            entry.setValue(countdown.tick());
        }

        // Also delivers abort notices queued earlier in this call.
        deliverQueuedFeedbacks(server);
    }

    /**
     * Drops all in-memory work and resets the throttles. Saved records are left as they are, so a
     * record still in LAUNCHING or RETURNING is rolled back by recoverInterruptedCountdowns on the
     * next serverTick.
     */
    public static void clearPendingCountdowns(MinecraftServer server) {
        PENDING_COUNTDOWNS.clear();
        PENDING_MARS_PREWARMS.clear();
        PENDING_MARS_DESTINATION_PREPS.clear();
        PENDING_MARS_POIS.clear();
        LAST_COUNTDOWN_FAILURES_FOR_TEST.clear();
        marsPrewarmTicksUntilNextChunk = 0;
        marsPoiTicksUntilNextPlacement = 0;
        marsPoiResumeTicksUntilScan = 0;
        marsDestinationTerrainLoadDeferralsForTest = 0;
        ROCKET_FEEDBACK_QUEUE.clear();
    }

    /**
     * Overworld only. The record is built without an owner and is never saved; it only feeds the
     * landing plan for the 49-chunk deploy prewarm.
     */
    public static void prewarmMarsLandingForDeployedRocket(ServerLevel sourceLevel, BlockPos launchCorePos, Direction templateFacing) {
        if (!sourceLevel.dimension().equals(Level.OVERWORLD)) {
            return;
        }

        // The id is derived from the same dimension and core as in startCountdown, so the later
        // countdown prewarm replaces this queue rather than adding a second one.
        RocketStateRecord record = RocketStateRecord.deployed(
                rocketIdFor(sourceLevel.dimension(), launchCorePos),
                Optional.empty(),
                Optional.empty(),
                new RocketEndpoint(sourceLevel.dimension(), launchCorePos),
                templateFacing);
        scheduleMarsPrewarm(sourceLevel.getServer(), record, MARS_INITIAL_TERRAIN_RADIUS_CHUNKS, MARS_PREWARM_PRIORITY_RADIUS_CHUNKS);
    }

    /**
     * Saves an Earth-side DEPLOYED record for a rocket placed in the Overworld. Owner fields, the
     * Mars endpoint and passenger snapshots already on the record are kept, and a null owner
     * leaves them empty when there is no record.
     */
    public static void registerDeployedRocket(ServerLevel sourceLevel, BlockPos launchCorePos, Direction templateFacing, Player owner) {
        if (!sourceLevel.dimension().equals(Level.OVERWORLD)) {
            return;
        }

        RocketId rocketId = rocketIdFor(sourceLevel.dimension(), launchCorePos);
        PelnevioWorldState worldState = PelnevioState.world(sourceLevel.getServer().overworld());
        Optional<UUID> ownerId = Optional.ofNullable(owner).map(Player::getUUID);
        Optional<String> ownerName = Optional.ofNullable(owner).map(player -> player.getName().getString());
        // Looks up the same world state that serverTick reads, which is always the overworld's.
        Optional<RocketStateRecord> existing = worldState.rocket(rocketId);
        // A record whose active side is Mars is left alone, so placing a body at its old Earth
        // core does not reset a rocket that is still on Mars.
        if (existing.map(RocketStateRecord::activeSide).orElse(RocketTravelSide.EARTH) == RocketTravelSide.MARS) {
            return;
        }

        RocketStateRecord existingRecord = existing.orElse(null);
        // Lifecycle and side are forced to DEPLOYED on Earth; an existing owner wins over the
        // placing player.
        RocketStateRecord deployed = new RocketStateRecord(
                rocketId,
                existing.flatMap(RocketStateRecord::ownerId).or(() -> ownerId),
                existing.flatMap(RocketStateRecord::ownerName).or(() -> ownerName),
                new RocketEndpoint(sourceLevel.dimension(), launchCorePos),
                existing.map(RocketStateRecord::mars).orElse(Optional.empty()),
                templateFacing,
                RocketTravelSide.EARTH,
                RocketLifecycleState.DEPLOYED,
                existingRecord == null ? List.of() : existingRecord.passengerReturnSnapshots());
        worldState.putRocket(deployed);
    }

    /**
     * Builds a starter rocket four blocks ahead of the player, turned to the player's facing. It
     * saves a record, queues a prewarm and hands out an Ignition Key. Validation problems are
     * returned as details, at most six.
     */
    public static DebugResult debugPlaceRocket(ServerPlayer player) {
        ServerLevel level = player.level();
        Direction templateFacing = RocketPlacementGeometry.templateFacingForPlayer(player.getDirection());
        // The rocket is built a few blocks ahead so its footprint does not include the player's
        // own position.
        BlockPos accessAnchor = player.blockPosition().relative(player.getDirection(), 4);
        BlockPos origin = RocketPlacementGeometry.placementOrigin(accessAnchor, templateFacing);
        // The validator reads real blocks through RocketTemplatePlacer.existingBlock, so anything
        // already in the footprint decides what is blocked and what is clearable.
        RocketPlacementValidator.PlacementResult placement = PLACEMENT_VALIDATOR.validate(
                templateFacing,
                offset -> RocketTemplatePlacer.existingBlock(level, origin, offset));

        if (!placement.valid()) {
            return DebugResult.fail(
                    "Debug rocket placement blocked",
                    placement.issues().stream()
                            .map(issue -> issue.offset() + " " + issue.message())
                            .limit(6L)
                            .toList());
        }

        // Clutter is cleared before placing so the template cells do not land on replaceable
        // blocks.
        RocketTemplatePlacer.clearTrivialBlocks(level, origin, placement.clearableOffsets());
        if (!RocketTemplatePlacer.place(level, origin, templateFacing, placement.requiredBlocks())) {
            return DebugResult.fail("Debug rocket placement failed while writing template blocks");
        }

        // The core position is the origin plus the core offset rotated to the chosen facing,
        // because the saved record and prewarm are keyed by the core.
        RocketStructureTemplate.Cell coreCell = rotatedLaunchCore(templateFacing);
        BlockPos core = origin.offset(coreCell.x(), coreCell.y(), coreCell.z());
        // Reuses a saved record for this core if one exists, otherwise builds a DEPLOYED one owned
        // by the player.
        RocketStateRecord record = debugRecordFor(player, core, templateFacing);
        PelnevioState.world(level.getServer().overworld()).putRocket(record);
        // Returns at once outside the Overworld, so debug placement on Mars saves a record but
        // queues no prewarm.
        prewarmMarsLandingForDeployedRocket(level, core, templateFacing);
        player.addItem(new ItemStack(PelnevioItems.IGNITION_KEY.get()));
        return DebugResult.ok(
                "Debug rocket placed at " + core.toShortString(),
                List.of("rotation=" + templateFacing.getName(), "Ignition Key issued"));
    }

    /**
     * Reports up to eight cells, body and access, whose full block state differs from the template
     * at the nearest complete rocket.
     */
    public static DebugResult debugValidateRocket(ServerPlayer player) {
        return nearestPlacedRocket(player.level(), player.blockPosition())
                .map(rocket -> {
                    List<String> mismatches = rocketMismatches(player.level(), rocket);
                    if (mismatches.isEmpty()) {
                        return DebugResult.ok(
                                "Debug rocket validation passed at " + rocket.corePos().toShortString(),
                                List.of("rotation=" + rocket.templateFacing().getName()));
                    }
                    return DebugResult.fail(
                            "Debug rocket validation failed at " + rocket.corePos().toShortString(),
                            mismatches);
                })
                .orElseGet(() -> DebugResult.fail("Debug rocket validation failed: no complete rocket found nearby"));
    }

    /**
     * Teleports the player onto the core of the nearest complete rocket first, because
     * startCountdown requires the player among the passengers captured around that core.
     */
    public static DebugResult debugActivateRocket(ServerPlayer player) {
        Optional<DebugPlacedRocket> placedRocket = nearestPlacedRocket(player.level(), player.blockPosition());
        if (placedRocket.isEmpty()) {
            return DebugResult.fail("Debug rocket activation failed: no complete rocket found nearby");
        }

        DebugPlacedRocket rocket = placedRocket.orElseThrow();
        teleportPlayerToCore(player, player.level(), rocket.corePos());
        LaunchResult result = startCountdown(player.level(), rocket.corePos(), player);
        return result.success()
                ? DebugResult.ok(result.message(), List.of("countdown started at " + rocket.corePos().toShortString()))
                : DebugResult.fail(result.message());
    }

    /**
     * Prefers a complete body nearby; if there is none, uses the nearest saved record whose active
     * endpoint is in this dimension, whether or not a body stands there.
     */
    public static DebugResult debugTeleportToRocket(ServerPlayer player) {
        Optional<DebugPlacedRocket> placedRocket = nearestPlacedRocket(player.level(), player.blockPosition());
        if (placedRocket.isPresent()) {
            DebugPlacedRocket rocket = placedRocket.orElseThrow();
            teleportPlayerToCore(player, player.level(), rocket.corePos());
            return DebugResult.ok("Debug teleported to nearby rocket at " + rocket.corePos().toShortString());
        }

        Optional<RocketStateRecord> activeRecord = nearestActiveRecordInDimension(player.level(), player.blockPosition());
        if (activeRecord.isEmpty()) {
            return DebugResult.fail("Debug teleport failed: no nearby rocket or saved active endpoint in this dimension");
        }

        RocketEndpoint endpoint = activeEndpoint(activeRecord.orElseThrow());
        teleportPlayerToCore(player, player.level(), endpoint.corePosition());
        return DebugResult.ok("Debug teleported to saved rocket at " + endpoint.corePosition().toShortString());
    }

    /**
     * Runs the whole landing-site preparation at once, instead of through the staged queue, and
     * saves the Mars endpoint only when preparation succeeds.
     */
    public static DebugResult debugPrepareMarsLandingSite(ServerPlayer player) {
        Optional<DebugPlacedRocket> placedRocket = nearestPlacedRocket(player.level(), player.blockPosition());
        if (placedRocket.isEmpty()) {
            return DebugResult.fail("Debug Mars landing preparation failed: no complete source rocket found nearby");
        }
        Optional<ServerLevel> destinationLevel = debugMarsDestination(player);
        if (destinationLevel.isEmpty()) {
            return DebugResult.fail("Debug Mars landing preparation failed: Mars dimension is unavailable");
        }

        DebugPlacedRocket rocket = placedRocket.orElseThrow();
        RocketStateRecord record = debugRecordFor(player, rocket.corePos(), rocket.templateFacing());
        ServerLevel destination = destinationLevel.orElseThrow();
        // marsLandingPlan wraps its result with Optional.of, so orElseThrow here does not throw
        // for an empty value.
        RocketTravelPlanner.MarsLandingPlan plan = marsLandingPlan(record, destination).orElseThrow();
        DestinationPreparationResult result = prepareMarsDestination(destination, plan);
        if (!result.success()) {
            return DebugResult.fail(result.message());
        }

        // Only the Mars endpoint is added; the lifecycle keeps whatever debugRecordFor returned.
        PelnevioState.world(player.level().getServer().overworld())
                .putRocket(record.withMarsEndpoint(new RocketEndpoint(destination.dimension(), plan.corePosition())));
        return DebugResult.ok(
                "Debug Mars landing site prepared at " + plan.corePosition().toShortString(),
                List.of(
                        "dimension=" + destination.dimension().identifier(),
                        "origin=" + plan.origin().toShortString(),
                        "rotation=" + plan.facing().getName(),
                        "surfaceDelta=" + plan.site().surfaceDelta()));
    }

    /**
     * Runs the Earth-to-Mars transfer at once with no countdown. The record is saved as LAUNCHING
     * first because the transfer checks and saves from it. If a later step fails, the record stays
     * LAUNCHING with no pending countdown, and the next serverTick rolls it back.
     */
    public static DebugResult debugTravelToMars(ServerPlayer player) {
        if (!player.level().dimension().equals(Level.OVERWORLD)) {
            return DebugResult.fail("Debug Mars travel failed: run from the Overworld source rocket");
        }
        Optional<DebugPlacedRocket> placedRocket = nearestPlacedRocket(player.level(), player.blockPosition());
        if (placedRocket.isEmpty()) {
            return DebugResult.fail("Debug Mars travel failed: no complete source rocket found nearby");
        }
        DebugPlacedRocket rocket = placedRocket.orElseThrow();
        Optional<ServerLevel> destinationLevel = debugMarsDestination(player);
        if (destinationLevel.isEmpty()) {
            return DebugResult.fail("Debug Mars travel failed: Mars dimension is unavailable");
        }

        // LAUNCHING is set before saving so the saved state matches what completeEarthToMarsLaunch
        // turns into IN_TRANSIT.
        RocketStateRecord record = debugRecordFor(player, rocket.corePos(), rocket.templateFacing())
                .withLifecycle(RocketLifecycleState.LAUNCHING);
        PelnevioState.world(player.level().getServer().overworld()).putRocket(record);
        ServerLevel destination = destinationLevel.orElseThrow();
        RocketTravelPlanner.MarsLandingPlan plan = marsLandingPlan(record, destination).orElseThrow();
        DestinationPreparationResult preparation = prepareMarsDestination(destination, plan);
        if (!preparation.success()) {
            return DebugResult.fail(preparation.message());
        }
        teleportPlayerToCore(player, player.level(), rocket.corePos());

        // Goes through the test entry, which builds a one-tick countdown whose door and core
        // positions are both the Earth core.
        LaunchResult result = completeEarthToMarsLaunchForTest(player.level().getServer(), record, destination.dimension());
        return result.success()
                ? DebugResult.ok(result.message())
                : DebugResult.fail(result.message());
    }

    /**
     * Forces a return for the nearest Mars-active record in this dimension. The player is moved
     * onto the Mars core so the passenger capture there includes them. A failure leaves the record
     * RETURNING with no countdown, which recoverInterruptedCountdowns rolls back.
     */
    public static DebugResult debugReturnToEarth(ServerPlayer player) {
        Optional<RocketStateRecord> activeRecord = nearestActiveMarsRecord(player.level(), player.blockPosition());
        if (activeRecord.isEmpty()) {
            return DebugResult.fail("Debug Mars return failed: no active Mars rocket is saved in this dimension");
        }

        PelnevioWorldState worldState = PelnevioState.world(player.level().getServer().overworld());
        // The RETURNING record is saved before the transfer because completeMarsToEarthReturn
        // builds its IN_TRANSIT state from it.
        RocketStateRecord record = activeRecord.orElseThrow().withLifecycle(RocketLifecycleState.RETURNING);
        RocketEndpoint marsEndpoint = record.mars().orElseThrow();
        teleportPlayerToCore(player, player.level(), marsEndpoint.corePosition());
        worldState.putRocket(record);
        // The synthetic countdown uses the core position as door position and one tick;
        // completeMarsToEarthReturn reads only its id, dimension and core.
        LaunchResult result = completeMarsToEarthReturn(
                player.level().getServer(),
                worldState,
                record,
                new PendingCountdown(record.id(), player.getUUID(), marsEndpoint.dimension(), marsEndpoint.corePosition(), marsEndpoint.corePosition(), 1));
        return result.success()
                ? DebugResult.ok(result.message())
                : DebugResult.fail(result.message());
    }

    /**
     * The core cell of the STARTER template, rotated for the given facing.
     */
    private static RocketStructureTemplate.Cell rotatedLaunchCore(Direction facing) {
        return RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.launchCoreOffset(), facing);
    }

    private static Optional<ServerLevel> debugMarsDestination(ServerPlayer player) {
        return marsDestinationLevel(player.level().getServer(), player.level().dimension());
    }

    /**
     * A loaded Mars surface level always wins. Only when it is missing and the headless property
     * is true does the given fallback dimension stand in for Mars; otherwise the result is empty
     * and Mars work is skipped.
     */
    private static Optional<ServerLevel> marsDestinationLevel(MinecraftServer server, ResourceKey<Level> headlessFallbackDimension) {
        ServerLevel marsLevel = server.getLevel(MarsDimensions.SURFACE);
        if (marsLevel != null) {
            return Optional.of(marsLevel);
        }

        // The fallback level is looked up by key, so it can still be empty if that dimension is
        // not loaded.
        if (Boolean.getBoolean(DEBUG_HEADLESS_DESTINATION_PROPERTY)) {
            return Optional.ofNullable(server.getLevel(headlessFallbackDimension));
        }

        return Optional.empty();
    }

    /**
     * On the Mars surface this returns the saved record whose Mars endpoint is this core. If none
     * exists it builds an ON_MARS record whose Earth endpoint uses the same coordinates in the
     * Overworld. In other dimensions it returns the saved record for the derived id, or a new
     * DEPLOYED one.
     */
    private static RocketStateRecord debugRecordFor(ServerPlayer player, BlockPos corePos, Direction templateFacing) {
        PelnevioWorldState worldState = PelnevioState.world(player.level().getServer().overworld());
        // The synthetic Mars record is not saved here; callers decide whether to store it.
        if (player.level().dimension().equals(MarsDimensions.SURFACE)) {
            return worldState.rockets().stream()
                    .filter(record -> record.mars()
                            .map(endpoint -> endpoint.dimension().equals(player.level().dimension())
                                    && endpoint.corePosition().equals(corePos))
                            .orElse(false))
                    .findFirst()
                    .orElseGet(() -> new RocketStateRecord(
                            rocketIdFor(player.level().dimension(), corePos),
                            Optional.of(player.getUUID()),
                            Optional.of(player.getName().getString()),
                            new RocketEndpoint(Level.OVERWORLD, corePos),
                            Optional.of(new RocketEndpoint(MarsDimensions.SURFACE, corePos)),
                            templateFacing,
                            RocketTravelSide.MARS,
                            RocketLifecycleState.ON_MARS,
                            List.of()));
        }

        // Off Mars, the id comes from the player's dimension and the core, matching the id
        // startCountdown would use there.
        RocketId rocketId = rocketIdFor(player.level().dimension(), corePos);
        return worldState.rocket(rocketId)
                .orElseGet(() -> RocketStateRecord.deployed(
                        rocketId,
                        Optional.of(player.getUUID()),
                        Optional.of(player.getName().getString()),
                        new RocketEndpoint(player.level().dimension(), corePos),
                        templateFacing));
    }

    /**
     * Brute-force search of the scan box for launch cores with a complete body, keeping the
     * closest one. Ties keep the first found in betweenClosed order. The squared distance is at
     * most 48² + 24² + 48² = 5184, so the int cast cannot overflow.
     */
    private static Optional<DebugPlacedRocket> nearestPlacedRocket(ServerLevel level, BlockPos center) {
        DebugPlacedRocket best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (BlockPos candidate : BlockPos.betweenClosed(
                center.getX() - DEBUG_ROCKET_SCAN_RADIUS,
                center.getY() - DEBUG_ROCKET_VERTICAL_SCAN_RADIUS,
                center.getZ() - DEBUG_ROCKET_SCAN_RADIUS,
                center.getX() + DEBUG_ROCKET_SCAN_RADIUS,
                center.getY() + DEBUG_ROCKET_VERTICAL_SCAN_RADIUS,
                center.getZ() + DEBUG_ROCKET_SCAN_RADIUS)) {
            // Unloaded chunks are skipped before reading the block, so the scan does not force
            // chunk loads.
            if (!level.hasChunkAt(candidate) || !level.getBlockState(candidate).is(PelnevioStaticBlocks.LAUNCH_CORE.get())) {
                continue;
            }
            Optional<PlacedRocket> placedRocket = findPlacedRocket(level, candidate);
            if (placedRocket.isEmpty()) {
                continue;
            }

            // Only a strictly smaller distance replaces the best match.
            int distance = (int) candidate.distSqr(center);
            if (best == null || distance < bestDistance) {
                PlacedRocket rocket = placedRocket.orElseThrow();
                best = new DebugPlacedRocket(candidate.immutable(), rocket.origin(), rocket.templateFacing(), rocket.doorLowerPos());
                bestDistance = distance;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Matches on the active endpoint's dimension whatever the lifecycle, so records in countdown
     * or recovery are included too.
     */
    private static Optional<RocketStateRecord> nearestActiveRecordInDimension(ServerLevel level, BlockPos center) {
        return PelnevioState.world(level.getServer().overworld()).rockets().stream()
                .filter(record -> activeEndpoint(record).dimension().equals(level.dimension()))
                .min(Comparator.comparingDouble(record -> activeEndpoint(record).corePosition().distSqr(center)));
    }

    /**
     * The second filter keeps only records with a Mars endpoint in this dimension, so the
     * orElseThrow in the comparator always finds a value.
     */
    private static Optional<RocketStateRecord> nearestActiveMarsRecord(ServerLevel level, BlockPos center) {
        return PelnevioState.world(level.getServer().overworld()).rockets().stream()
                .filter(record -> record.activeSide() == RocketTravelSide.MARS)
                .filter(record -> record.mars().map(endpoint -> endpoint.dimension().equals(level.dimension())).orElse(false))
                .min(Comparator.comparingDouble(record -> record.mars().orElseThrow().corePosition().distSqr(center)));
    }

    /**
     * A Mars-side record without a Mars endpoint falls back to its Earth endpoint rather than
     * failing.
     */
    private static RocketEndpoint activeEndpoint(RocketStateRecord record) {
        if (record.activeSide() == RocketTravelSide.MARS) {
            return record.mars().orElse(record.earth());
        }
        return record.earth();
    }

    /**
     * Queues Mars chunk loading around the planned landing site of an Earth-side rocket. The queue
     * is cut to the chunk budget that other rockets leave free. If that budget is zero, the new
     * queue is empty and counts as complete, so nothing is queued.
     */
    private static void scheduleMarsPrewarm(MinecraftServer server, RocketStateRecord record, int radiusChunks, int priorityRadiusChunks) {
        if (record.activeSide() != RocketTravelSide.EARTH) {
            return;
        }
        Optional<ServerLevel> destinationLevel = marsDestinationLevel(server, record.earth().dimension());
        if (destinationLevel.isEmpty()) {
            return;
        }
        ServerLevel marsLevel = destinationLevel.orElseThrow();
        Optional<RocketTravelPlanner.MarsLandingPlan> landingPlan = marsLandingPlan(record, marsLevel);
        if (landingPlan.isEmpty()) {
            return;
        }

        // Capacity excludes this rocket's own current queue, because that queue is about to be
        // replaced. For example, with 150 unwarmed chunks queued for other rockets, only 42 are
        // allowed.
        PendingMarsPrewarm next = PendingMarsPrewarm.forPlan(
                marsLevel.dimension(),
                landingPlan.orElseThrow(),
                radiusChunks,
                priorityRadiusChunks,
                remainingMarsPrewarmCapacity(record.id()));
        if (next.complete()) {
            return;
        }
        // A queue for the same dimension and center that is at least as wide is kept with its
        // progress. So a deploy prewarm of radius 3 is replaced by a countdown prewarm of radius
        // 4, but not the other way round.
        PendingMarsPrewarm current = PENDING_MARS_PREWARMS.get(record.id());
        if (current != null
                && current.dimension().equals(next.dimension())
                && current.terrainCenter().equals(next.terrainCenter())
                && current.radiusChunks() >= next.radiusChunks()) {
            return;
        }
        PENDING_MARS_PREWARMS.put(record.id(), next);
    }

    /**
     * Warms at most one chunk per interval. Entries whose level is gone are dropped on the way to
     * the first usable entry, which is warmed. The interval restarts after every warm, so an
     * earlier rocket's queue finishes before a later one gets any turns.
     */
    private static void processMarsPrewarms(MinecraftServer server) {
        if (PENDING_MARS_PREWARMS.isEmpty()) {
            marsPrewarmTicksUntilNextChunk = 0;
            return;
        }
        // While counting down, no queue entry is visited, so even a removed dimension is only
        // noticed when the counter reaches zero.
        if (marsPrewarmTicksUntilNextChunk > 0) {
            marsPrewarmTicksUntilNextChunk--;
            return;
        }

        // The loop returns after the first usable entry; it only continues past entries whose
        // level is missing.
        Iterator<Map.Entry<RocketId, PendingMarsPrewarm>> iterator = PENDING_MARS_PREWARMS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<RocketId, PendingMarsPrewarm> entry = iterator.next();
            PendingMarsPrewarm prewarm = entry.getValue();
            ServerLevel level = server.getLevel(prewarm.dimension());
            if (level == null) {
                iterator.remove();
                continue;
            }

            PendingMarsPrewarm warmed = prewarm.warmOne(level);
            if (warmed.complete()) {
                iterator.remove();
            } else {
                entry.setValue(warmed);
            }
            // The counter is set even when that chunk fails to load; warmOne moves past it either
            // way.
            marsPrewarmTicksUntilNextChunk = MARS_PREWARM_INTERVAL_TICKS;
            return;
        }
    }

    /**
     * Queues staged preparation of the Mars landing site for an Earth-side record and saves the
     * planned Mars endpoint on it. Whether to place access cells on arrival is decided here, from
     * the record as passed in.
     */
    private static void scheduleMarsDestinationPreparation(MinecraftServer server, RocketStateRecord record) {
        if (record.activeSide() != RocketTravelSide.EARTH) {
            return;
        }

        Optional<ServerLevel> destinationLevel = marsDestinationLevel(server, record.earth().dimension());
        if (destinationLevel.isEmpty()) {
            return;
        }

        ServerLevel marsLevel = destinationLevel.orElseThrow();
        marsLandingPlan(record, marsLevel).ifPresent(plan -> {
            RocketEndpoint marsEndpoint = new RocketEndpoint(marsLevel.dimension(), plan.corePosition());
            // Computed before the endpoint is saved. shouldPlaceMarsAccessOnArrival requires the
            // record to have no Mars endpoint, and the check reads the passed record, not the one
            // being saved.
            boolean placeAccessOnArrival = shouldPlaceMarsAccessOnArrival(record, marsLevel, plan);
            // The record is rewritten only when the planned endpoint differs from the saved one.
            if (record.mars().filter(endpoint -> endpoint.equals(marsEndpoint)).isEmpty()) {
                PelnevioState.world(server.overworld()).putRocket(record.withMarsEndpoint(marsEndpoint));
            }
            scheduleMarsDestinationPreparation(record.id(), marsLevel, plan, placeAccessOnArrival);
        });
    }

    /**
     * Overload that never asks for access placement; a prep that is already queued keeps its own
     * flag.
     */
    private static PendingMarsDestinationPreparation scheduleMarsDestinationPreparation(
            RocketId rocketId,
            ServerLevel level,
            RocketTravelPlanner.MarsLandingPlan plan) {
        return scheduleMarsDestinationPreparation(rocketId, level, plan, false);
    }

    /**
     * An existing prep for the same dimension, core, origin and facing that has not failed is
     * returned unchanged, keeping its progress and access flag. A failed or different prep is
     * replaced by a fresh one that waits for terrain.
     */
    private static PendingMarsDestinationPreparation scheduleMarsDestinationPreparation(
            RocketId rocketId,
            ServerLevel level,
            RocketTravelPlanner.MarsLandingPlan plan,
            boolean placeAccessOnArrival) {
        // The map is read before building a new entry so that matching work is reused.
        PendingMarsDestinationPreparation current = PENDING_MARS_DESTINATION_PREPS.get(rocketId);
        if (current != null && current.matches(level.dimension(), plan) && !current.failed()) {
            return current;
        }

        PendingMarsDestinationPreparation next = PendingMarsDestinationPreparation.forPlan(level.dimension(), plan, placeAccessOnArrival);
        PENDING_MARS_DESTINATION_PREPS.put(rocketId, next);
        return next;
    }

    /**
     * Advances the first prep that is not yet READY or FAILED by one stage step, then returns, so
     * preps run one at a time in insertion order. Finished entries are skipped but kept in the
     * map.
     */
    private static void processMarsDestinationPreparations(MinecraftServer server) {
        Iterator<Map.Entry<RocketId, PendingMarsDestinationPreparation>> iterator = PENDING_MARS_DESTINATION_PREPS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<RocketId, PendingMarsDestinationPreparation> entry = iterator.next();
            PendingMarsDestinationPreparation preparation = entry.getValue();
            if (preparation.complete()) {
                continue;
            }
            ServerLevel level = server.getLevel(preparation.dimension());
            if (level == null) {
                iterator.remove();
                continue;
            }

            // Each step returns a new immutable prep, which replaces the map value.
            entry.setValue(preparation.step(level));
            return;
        }
    }

    /**
     * Removes only the support blocks the staged prep recorded as placed. The map entry is left
     * for the caller to remove after this.
     */
    private static void cleanupMarsDestinationPreparation(MinecraftServer server, RocketId rocketId) {
        PendingMarsDestinationPreparation preparation = PENDING_MARS_DESTINATION_PREPS.get(rocketId);
        if (preparation == null) {
            return;
        }
        ServerLevel level = server.getLevel(preparation.dimension());
        if (level != null) {
            preparation.cleanup(level);
        }
    }

    /**
     * Returns true to hold the countdown while the Mars site is not ready. It returns false when
     * there is nothing to wait for: the record is missing or not an Earth LAUNCHING record, there
     * is no Mars level, the prep has failed, or the site is ready. In those cases
     * completeCountdown runs and handles success or failure.
     */
    private static boolean countdownWaitingForMarsDestination(MinecraftServer server, PendingCountdown countdown) {
        Optional<RocketStateRecord> record = PelnevioState.world(server.overworld()).rocket(countdown.id());
        if (record.isEmpty()
                || record.orElseThrow().lifecycle() != RocketLifecycleState.LAUNCHING
                || record.orElseThrow().activeSide() != RocketTravelSide.EARTH) {
            return false;
        }

        Optional<ServerLevel> destinationLevel = marsDestinationLevel(server, record.orElseThrow().earth().dimension());
        if (destinationLevel.isEmpty()) {
            return false;
        }
        ServerLevel marsLevel = destinationLevel.orElseThrow();
        Optional<RocketTravelPlanner.MarsLandingPlan> landingPlan = marsLandingPlan(record.orElseThrow(), marsLevel);
        if (landingPlan.isEmpty()) {
            return false;
        }
        RocketTravelPlanner.MarsLandingPlan plan = landingPlan.orElseThrow();

        // Starts a staged prep if none is queued, for example after clearPendingCountdowns, so a
        // waiting countdown always has work behind it.
        PendingMarsDestinationPreparation preparation = scheduleMarsDestinationPreparation(countdown.id(), marsLevel, plan);
        if (preparation.failed()) {
            return false;
        }
        // Site ready means critical chunks loaded and either a matching READY prep or a body that
        // already matches the plan.
        if (marsDestinationReadyForTransfer(countdown.id(), marsLevel, plan)) {
            return false;
        }
        // Reaching here with a READY prep means the critical chunks are no longer all loaded. The
        // prep is then restarted from the terrain stage, keeping its access flag, so supports are
        // checked again once the terrain is back.
        if (preparation.ready()) {
            PENDING_MARS_DESTINATION_PREPS.put(
                    countdown.id(),
                    PendingMarsDestinationPreparation.forPlan(marsLevel.dimension(), plan, preparation.placeAccessOnArrival()));
        }
        // Example: with 80 ticks left the notice is sent; the next ones go out at 40, 0, -40 and
        // so on while the wait continues.
        if (Math.floorMod(countdown.ticksRemaining(), MARS_DESTINATION_PREP_NOTICE_INTERVAL_TICKS) == 0) {
            notifyCountdownPassengers(
                    server,
                    countdown,
                    Component.translatable("message.pelnevio.rocket.travel.preparing_mars"),
                    MarsPresentationFeedback.StatusCue.INFO);
        }
        return true;
    }

    /**
     * Replaces any queued generation for this rocket. A rocket with nothing missing gets no entry,
     * so resumeMissingMarsPoiGeneration can schedule it again on a later scan.
     */
    private static void scheduleMarsPoiGeneration(ServerLevel level, RocketStateRecord record) {
        PendingMarsPoiGeneration pending = PendingMarsPoiGeneration.forRocket(level, record);
        if (!pending.complete()) {
            PENDING_MARS_POIS.put(record.id(), pending);
        }
    }

    /**
     * Catches ON_MARS rockets whose POIs are not fully generated, including after a restart
     * cleared the queue. It scans only while the POI queue is empty and at most once per interval.
     * All missing rockets found in one scan are queued together.
     */
    private static void resumeMissingMarsPoiGeneration(MinecraftServer server) {
        if (!PENDING_MARS_POIS.isEmpty()) {
            return;
        }
        if (marsPoiResumeTicksUntilScan > 0) {
            marsPoiResumeTicksUntilScan--;
            return;
        }
        // The counter is reset before scanning, so the next scan waits a full interval even if
        // this scan queues nothing.
        marsPoiResumeTicksUntilScan = MARS_POI_RESUME_SCAN_INTERVAL_TICKS;

        PelnevioWorldState worldState = PelnevioState.world(server.overworld());
        for (RocketStateRecord record : worldState.rockets()) {
            if (record.lifecycle() != RocketLifecycleState.ON_MARS
                    || record.mars().isEmpty()
                    || PENDING_MARS_POIS.containsKey(record.id())) {
                continue;
            }

            ServerLevel level = server.getLevel(record.mars().orElseThrow().dimension());
            if (level != null) {
                scheduleMarsPoiGeneration(level, record);
            }
        }
    }

    /**
     * Same throttle as processMarsPrewarms: one POI placement from the first entry with a loaded
     * level, then 10 idle calls.
     */
    private static void processMarsPoiGeneration(MinecraftServer server) {
        if (PENDING_MARS_POIS.isEmpty()) {
            marsPoiTicksUntilNextPlacement = 0;
            return;
        }
        if (marsPoiTicksUntilNextPlacement > 0) {
            marsPoiTicksUntilNextPlacement--;
            return;
        }

        Iterator<Map.Entry<RocketId, PendingMarsPoiGeneration>> iterator = PENDING_MARS_POIS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<RocketId, PendingMarsPoiGeneration> entry = iterator.next();
            PendingMarsPoiGeneration pending = entry.getValue();
            ServerLevel level = server.getLevel(pending.dimension());
            if (level == null) {
                iterator.remove();
                continue;
            }

            PendingMarsPoiGeneration generated = pending.generateOne(level);
            if (generated.complete()) {
                iterator.remove();
            } else {
                entry.setValue(generated);
            }
            marsPoiTicksUntilNextPlacement = MARS_POI_GENERATION_INTERVAL_TICKS;
            return;
        }
    }

    /**
     * Example: other queues hold 120 and 100 unwarmed chunks, 220 in total, which is more than
     * 192, so the result is clamped to 0.
     */
    private static int remainingMarsPrewarmCapacity(RocketId replacementId) {
        int queued = PENDING_MARS_PREWARMS.entrySet().stream()
                .filter(entry -> !entry.getKey().equals(replacementId))
                .mapToInt(entry -> entry.getValue().remainingChunks())
                .sum();
        return Math.max(0, MARS_PREWARM_QUEUE_MAX_CHUNKS - queued);
    }

    /**
     * The critical chunks must all be loaded first. After that, either a READY prep for this exact
     * plan or a complete body already standing at the plan origin counts as ready.
     */
    private static boolean marsDestinationReadyForTransfer(RocketId rocketId, ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan) {
        if (!chunksReady(level, marsTransferReadyChunks(plan))) {
            return false;
        }
        PendingMarsDestinationPreparation preparation = PENDING_MARS_DESTINATION_PREPS.get(rocketId);
        if (preparation != null && preparation.matches(level.dimension(), plan) && preparation.ready()) {
            return true;
        }
        // Without a matching READY prep, a body in its full expected states at the origin is
        // accepted, for example one left by an earlier arrival at the same site.
        return bodyPlacementMatches(level, plan.origin(), plan.facing());
    }

    /**
     * Reports the stored failure only for a prep that matches this plan, so a failure from an
     * older plan does not block a new one.
     */
    private static Optional<DestinationPreparationResult> marsDestinationPreparationFailure(
            RocketId rocketId,
            ServerLevel level,
            RocketTravelPlanner.MarsLandingPlan plan) {
        PendingMarsDestinationPreparation preparation = PENDING_MARS_DESTINATION_PREPS.get(rocketId);
        if (preparation != null && preparation.matches(level.dimension(), plan) && preparation.failed()) {
            return Optional.of(preparation.failure());
        }
        return Optional.empty();
    }

    /**
     * Checks by the sample block of each chunk; loading is not forced.
     */
    private static boolean chunksReady(ServerLevel level, List<MarsTerrainChunk> chunks) {
        for (MarsTerrainChunk chunk : chunks) {
            if (!level.hasChunkAt(chunk.blockPos())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Forces each chunk to load or generate through getChunk. Any runtime exception stops the
     * batch and returns false; warmOne ignores the result, so a chunk that fails is skipped and
     * not retried.
     */
    private static boolean loadMarsChunks(ServerLevel level, List<MarsTerrainChunk> chunks) {
        try {
            for (MarsTerrainChunk chunk : chunks) {
                loadMarsChunk(level, chunk);
            }
        } catch (RuntimeException exception) {
            return false;
        }
        return true;
    }

    /**
     * Returns true so the batch loader can count loads; a failed load shows up as an exception
     * instead.
     */
    private static boolean loadMarsChunk(ServerLevel level, MarsTerrainChunk chunk) {
        level.getChunk(chunk.x(), chunk.z());
        return true;
    }

    /**
     * Loads at most two missing chunks per call. The start index moves forward two positions per
     * cycle, so chunks that keep failing do not block the others. Example: five chunks at cycle 3
     * start at index 6 mod 5 = 1 and check 1, 2, 3, 4, 0 until two loads succeed.
     */
    private static void loadMarsDestinationChunkBatch(ServerLevel level, List<MarsTerrainChunk> chunks, int loadCycle) {
        if (chunks.isEmpty()) {
            return;
        }
        // Each test deferral skips one whole batch call without touching chunks.
        if (marsDestinationTerrainLoadDeferralsForTest > 0) {
            marsDestinationTerrainLoadDeferralsForTest--;
            return;
        }
        // floorMod keeps the start index within bounds even if loadCycle * 2 overflows to a
        // negative value.
        int start = Math.floorMod(loadCycle * MARS_DESTINATION_PREP_CHUNKS_PER_TICK, chunks.size());
        int checked = 0;
        int loaded = 0;
        while (checked < chunks.size() && loaded < MARS_DESTINATION_PREP_CHUNKS_PER_TICK) {
            MarsTerrainChunk chunk = chunks.get((start + checked) % chunks.size());
            checked++;
            if (level.hasChunkAt(chunk.blockPos())) {
                continue;
            }
            try {
                if (loadMarsChunk(level, chunk)) {
                    loaded++;
                }
            } catch (RuntimeException exception) {
                // An exception ends this batch quietly; the caller stays in the terrain stage and
                // retries from a new start index on its next cycle.
                return;
            }
        }
    }

    /**
     * Center of the terrain chunk sets, taken from the planned core and facing by the planner.
     */
    private static BlockPos marsTerrainCenter(RocketTravelPlanner.MarsLandingPlan plan) {
        return RocketTravelPlanner.rocketSurfaceLocationForCore(plan.corePosition(), plan.facing());
    }

    /**
     * Test view of the prewarm chunk order as "x,z" ids.
     */
    static List<String> marsTerrainPrewarmChunkIdsForTest(RocketTravelPlanner.MarsLandingPlan plan, int radiusChunks, int priorityRadiusChunks) {
        return marsTerrainPrewarmChunks(marsTerrainCenter(plan), radiusChunks, priorityRadiusChunks).stream()
                .map(MarsTerrainChunk::id)
                .toList();
    }

    static List<String> marsTerrainCriticalChunkIdsForTest(RocketTravelPlanner.MarsLandingPlan plan) {
        return marsTransferReadyChunks(plan).stream()
                .map(MarsTerrainChunk::id)
                .toList();
    }

    static void deferMarsDestinationTerrainLoadsForTest(int deferrals) {
        marsDestinationTerrainLoadDeferralsForTest = Math.max(0, deferrals);
    }

    static Optional<String> lastCountdownFailureForTest(RocketId rocketId) {
        return Optional.ofNullable(LAST_COUNTDOWN_FAILURES_FOR_TEST.get(rocketId));
    }

    /**
     * Lists every chunk that must be loaded before transfer: the center chunk, all chunks under
     * the destination footprint widened by one block on each side, and the chunk under each
     * support column. Duplicates are removed and first-seen order is kept.
     */
    private static List<MarsTerrainChunk> marsTransferReadyChunks(RocketTravelPlanner.MarsLandingPlan plan) {
        LinkedHashSet<MarsTerrainChunk> chunks = new LinkedHashSet<>();
        // With radius 0 this adds a single chunk, the one holding the terrain center.
        chunks.addAll(marsTerrainChunksAround(marsTerrainCenter(plan), MARS_TRAVEL_PREP_CRITICAL_RADIUS_CHUNKS));
        // The extra block on each side matches the border that clearMarsLandingPreparationSpace
        // clears. Example: origin x 100 with bounds -2..2 spans x 97..103, which is all in chunk
        // 6.
        CellBounds bounds = destinationBounds(plan.facing());
        int minX = plan.origin().getX() + bounds.minX() - 1;
        int maxX = plan.origin().getX() + bounds.maxX() + 1;
        int minZ = plan.origin().getZ() + bounds.minZ() - 1;
        int maxZ = plan.origin().getZ() + bounds.maxZ() + 1;
        chunks.addAll(marsChunksForRectangle(minX, maxX, minZ, maxZ));
        // Support columns can lie outside the footprint, so their chunks are added one by one with
        // floorDiv.
        for (MarsLandingSiteService.SupportColumn support : plan.site().supports()) {
            chunks.add(new MarsTerrainChunk(
                    Math.floorDiv(plan.site().centerX() + support.offsetX(), 16),
                    Math.floorDiv(plan.site().centerZ() + support.offsetZ(), 16)));
        }
        return List.copyOf(chunks);
    }

    /**
     * Chunk squares for a block rectangle. floorDiv maps negative coordinates correctly, for
     * example x -1 to chunk -1 and x -17 to chunk -2.
     */
    private static List<MarsTerrainChunk> marsChunksForRectangle(int minX, int maxX, int minZ, int maxZ) {
        List<MarsTerrainChunk> chunks = new java.util.ArrayList<>();
        int minChunkX = Math.floorDiv(minX, 16);
        int maxChunkX = Math.floorDiv(maxX, 16);
        int minChunkZ = Math.floorDiv(minZ, 16);
        int maxChunkZ = Math.floorDiv(maxZ, 16);
        for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                chunks.add(new MarsTerrainChunk(chunkX, chunkZ));
            }
        }
        return chunks;
    }

    /**
     * Priority chunks come first, then the rest of the full square, with no duplicates. Radius 4
     * with priority 1 gives the 9 inner chunks followed by the other 72, 81 in total. Math.min
     * keeps the priority square from growing past the radius.
     */
    private static List<MarsTerrainChunk> marsTerrainPrewarmChunks(BlockPos center, int radiusChunks, int priorityRadiusChunks) {
        LinkedHashSet<MarsTerrainChunk> ordered = new LinkedHashSet<>();
        // Both sets use the same ring sorting, so after the priority square the order continues
        // ring by ring outward.
        ordered.addAll(marsTerrainChunksAround(center, Math.min(priorityRadiusChunks, radiusChunks)));
        ordered.addAll(marsTerrainChunksAround(center, radiusChunks));
        return List.copyOf(ordered);
    }

    /**
     * Returns (2r + 1)² chunks around the center's chunk, for example 25 for radius 2.
     */
    private static List<MarsTerrainChunk> marsTerrainChunksAround(BlockPos center, int radiusChunks) {
        int centerChunkX = Math.floorDiv(center.getX(), 16);
        int centerChunkZ = Math.floorDiv(center.getZ(), 16);
        List<MarsTerrainChunk> chunks = new java.util.ArrayList<>();
        for (int z = -radiusChunks; z <= radiusChunks; z++) {
            for (int x = -radiusChunks; x <= radiusChunks; x++) {
                chunks.add(new MarsTerrainChunk(centerChunkX + x, centerChunkZ + z));
            }
        }
        // Nearest rings first, then by Manhattan distance, with z/x as stable tie-breakers.
        return chunks.stream()
                .sorted(Comparator
                        .comparingInt((MarsTerrainChunk chunk) -> Math.max(Math.abs(chunk.x() - centerChunkX), Math.abs(chunk.z() - centerChunkZ)))
                        .thenComparingInt(chunk -> Math.abs(chunk.x() - centerChunkX) + Math.abs(chunk.z() - centerChunkZ))
                        .thenComparingInt(MarsTerrainChunk::z)
                        .thenComparingInt(MarsTerrainChunk::x))
                .toList();
    }

    /**
     * Debug report: up to eight body or access cells whose block state differs, each with
     * position, expected state and found state.
     */
    private static List<String> rocketMismatches(ServerLevel level, DebugPlacedRocket rocket) {
        List<RocketStructureTemplate.Cell> cells = new java.util.ArrayList<>();
        cells.addAll(RocketTemplate.STARTER.rotatedBodyCells(rocket.templateFacing()));
        cells.addAll(RocketTemplate.STARTER.rotatedAccessCells(rocket.templateFacing()));
        return cells.stream()
                .filter(cell -> !matchesTemplateState(level, rocket.origin(), cell, rocket.templateFacing()))
                .limit(8L)
                .map(cell -> {
                    BlockPos pos = rocket.origin().offset(cell.x(), cell.y(), cell.z());
                    BlockState actual = level.getBlockState(pos);
                    BlockState expected = RocketTemplatePlacer.expectedBlockState(cell.block(), rocket.templateFacing());
                    return pos.toShortString()
                            + " expected " + RocketTemplatePlacer.describeBlockState(expected)
                            + " found " + RocketTemplatePlacer.describeBlockState(actual);
                })
                .toList();
    }

    /**
     * Teleports to the center of the core block's x/z. The empty relative set makes all
     * coordinates absolute, and the player's current rotation is kept.
     */
    private static void teleportPlayerToCore(ServerPlayer player, ServerLevel level, BlockPos corePos) {
        player.teleportTo(level, corePos.getX() + 0.5D, corePos.getY(), corePos.getZ() + 0.5D, Set.of(), player.getYRot(), player.getXRot(), false);
    }

    /**
     * Name-based UUID from "<dimension id>|x,y,z" in UTF-8. The same core in the same dimension
     * always gives the same id, and the same coordinates in another dimension give a different
     * one.
     */
    static RocketId rocketIdFor(ResourceKey<Level> dimension, BlockPos corePos) {
        String source = dimension.identifier() + "|" + corePos.getX() + "," + corePos.getY() + "," + corePos.getZ();
        return new RocketId(UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Finds the record a launch from this core continues.
     */
    private static Optional<RocketStateRecord> existingRecordForLaunch(
            PelnevioWorldState worldState,
            RocketId sourceRocketId,
            RocketTravelSide side,
            ResourceKey<Level> dimension,
            BlockPos corePos) {
        if (side == RocketTravelSide.EARTH) {
            return worldState.rocket(sourceRocketId);
        }
        return worldState.rockets().stream()
                .filter(record -> record.activeSide() == RocketTravelSide.MARS)
                .filter(record -> record.mars()
                        .map(endpoint -> endpoint.dimension().equals(dimension) && endpoint.corePosition().equals(corePos))
                        .orElse(false))
                .findFirst();
    }

    /**
     * On the Mars side, orElseThrow is reached only after startCountdown has returned early for a
     * missing record.
     */
    private static List<PassengerReturnSnapshot> passengerSnapshotsForCountdown(
            Optional<RocketStateRecord> existingRecord,
            RocketTravelSide side,
            ServerLevel level,
            BlockPos corePos) {
        List<PassengerReturnSnapshot> capturedPassengers = RocketPassengerDetector.capture(level, corePos);
        if (side == RocketTravelSide.MARS) {
            return RocketTravelPlanner.returnPassengerSnapshots(existingRecord.orElseThrow(), capturedPassengers);
        }
        return capturedPassengers;
    }

    /**
     * Builds the countdown record. The launch side's endpoint becomes this core and the other
     * side's endpoint is kept. An existing owner wins over the initiator, and the new passenger
     * list replaces the old one.
     */
    private static RocketStateRecord countdownRecord(
            Optional<RocketStateRecord> existingRecord,
            RocketId rocketId,
            Player player,
            ResourceKey<Level> dimension,
            BlockPos corePos,
            Direction templateFacing,
            RocketTravelSide side,
            List<PassengerReturnSnapshot> passengerSnapshots) {
        // The initiator becomes owner only when no owner is saved yet.
        Optional<UUID> ownerId = existingRecord.flatMap(RocketStateRecord::ownerId).or(() -> Optional.of(player.getUUID()));
        Optional<String> ownerName = existingRecord.flatMap(RocketStateRecord::ownerName).or(() -> Optional.of(player.getName().getString()));
        RocketEndpoint endpoint = new RocketEndpoint(dimension, corePos);
        // An existing record keeps its id, which for Mars launches differs from the id derived
        // from the Mars core.
        if (existingRecord.isPresent()) {
            RocketStateRecord record = existingRecord.orElseThrow();
            RocketEndpoint earth = side == RocketTravelSide.EARTH ? endpoint : record.earth();
            Optional<RocketEndpoint> mars = side == RocketTravelSide.MARS ? Optional.of(endpoint) : record.mars();
            return new RocketStateRecord(
                    record.id(),
                    ownerId,
                    ownerName,
                    earth,
                    mars,
                    templateFacing,
                    side,
                    RocketLaunchRules.countdownLifecycle(side),
                    passengerSnapshots);
        }
        // With no record the rocket starts as DEPLOYED and is then moved into the countdown
        // lifecycle.
        return RocketStateRecord.deployed(rocketId, ownerId, ownerName, endpoint, templateFacing)
                .withLifecycle(RocketLaunchRules.countdownLifecycle(side))
                .withPassengerReturnSnapshots(passengerSnapshots);
    }

    /**
     * Only the Overworld is Earth; every other dimension is the Mars side.
     */
    private static RocketTravelSide launchSide(ResourceKey<Level> dimension) {
        return dimension.equals(Level.OVERWORLD) ? RocketTravelSide.EARTH : RocketTravelSide.MARS;
    }

    /**
     * Rolls back every LAUNCHING or RETURNING record with no pending countdown, such as after a
     * restart or after clearPendingCountdowns. It does the same work as abortCountdown, but finds
     * the door from the saved record because there is no countdown to read.
     */
    private static void recoverInterruptedCountdowns(MinecraftServer server) {
        PelnevioWorldState worldState = PelnevioState.world(server.overworld());
        List<RocketStateRecord> interrupted = worldState.rockets().stream()
                .filter(record -> (record.lifecycle() == RocketLifecycleState.LAUNCHING
                        || record.lifecycle() == RocketLifecycleState.RETURNING)
                        && !PENDING_COUNTDOWNS.containsKey(record.id()))
                .toList();

        // Called on every serverTick, so a rollback happens on the first tick after the countdown
        // entry disappears.
        for (RocketStateRecord record : interrupted) {
            unlockRecordDoor(server, record);
            if (record.lifecycle() == RocketLifecycleState.LAUNCHING) {
                cleanupPreflightMarsDestination(server, record);
            }
            // The lifecycle returned to is chosen by RocketLaunchRules for the active side.
            RocketStateRecord recovered = record.withLifecycle(RocketLaunchRules.safeAbortLifecycle(record.activeSide()));
            if (record.lifecycle() == RocketLifecycleState.LAUNCHING) {
                recovered = recovered.withoutMarsEndpoint();
            }
            worldState.putRocket(recovered);
        }
    }

    /**
     * Resolves records left IN_TRANSIT, where one body may already be removed and the passengers
     * may not have moved yet. The door is unlocked only when the recovery plan moved the record
     * out of IN_TRANSIT.
     */
    private static void recoverInterruptedTransfers(MinecraftServer server) {
        PelnevioWorldState worldState = PelnevioState.world(server.overworld());
        List<RocketStateRecord> interrupted = worldState.rockets().stream()
                .filter(record -> record.lifecycle() == RocketLifecycleState.IN_TRANSIT)
                .toList();

        for (RocketStateRecord record : interrupted) {
            RocketStateRecord recovered = recoveredTransferRecord(server, record);
            worldState.putRocket(recovered);
            // A record the planner leaves IN_TRANSIT is kept locked and checked again on the next
            // tick.
            if (recovered.lifecycle() != RocketLifecycleState.IN_TRANSIT) {
                unlockRecordDoor(server, recovered);
            }
        }
    }

    /**
     * Checks which ends still have a complete body. If neither does, it tries to rebuild the Earth
     * body. The planner then decides which bodies to remove and which side and lifecycle the
     * record ends in.
     */
    private static RocketStateRecord recoveredTransferRecord(MinecraftServer server, RocketStateRecord record) {
        boolean earthReady = placedRocketAt(server, record.earth());
        boolean marsReady = record.mars().map(endpoint -> placedRocketAt(server, endpoint)).orElse(false);
        // Rebuilding Earth is tried only when both ends are empty, because it places blocks.
        boolean earthRecoveryPrepared = !earthReady
                && !marsReady
                && prepareEarthRecovery(server, record);
        RocketTravelPlanner.TransferRecoveryPlan plan = RocketTravelPlanner.transferRecoveryPlan(
                record,
                earthReady,
                marsReady,
                earthRecoveryPrepared);
        // Removal uses the detected body rotation if a complete body is there, otherwise the
        // record's rotation.
        if (plan.removeEarthBody()) {
            removeRocketBody(server, record.earth(), record.rotation());
        }
        if (plan.removeMarsBody()) {
            record.mars().ifPresent(endpoint -> removeRocketBody(server, endpoint, record.rotation()));
        }
        return recoveryState(record, plan.activeSide(), plan.lifecycle());
    }

    /**
     * False when the dimension is not loaded, so an unloaded end counts as having no body.
     */
    private static boolean placedRocketAt(MinecraftServer server, RocketEndpoint endpoint) {
        ServerLevel level = server.getLevel(endpoint.dimension());
        return level != null && findPlacedRocket(level, endpoint.corePosition()).isPresent();
    }

    /**
     * Rebuilds the body at the saved Earth core; it fails without changes if a cell holds a block
     * that is not replaceable and not Mars terrain.
     */
    private static boolean prepareEarthRecovery(MinecraftServer server, RocketStateRecord record) {
        ServerLevel earthLevel = server.getLevel(record.earth().dimension());
        if (earthLevel == null) {
            return false;
        }

        return prepareTemplateBodyDestination(earthLevel, RocketTravelPlanner.originForCore(record.earth().corePosition(), record.rotation()), record.rotation());
    }

    /**
     * Removes the body at an endpoint. A complete body is removed using its own detected facing. A
     * partial body is removed with the fallback rotation, and only cells that still match the
     * template are taken out.
     */
    private static void removeRocketBody(MinecraftServer server, RocketEndpoint endpoint, Direction fallbackRotation) {
        ServerLevel level = server.getLevel(endpoint.dimension());
        if (level == null) {
            return;
        }

        // Detection takes priority because a complete body may stand in a rotation different from
        // the record's.
        Optional<PlacedRocket> placedRocket = findPlacedRocket(level, endpoint.corePosition());
        if (placedRocket.isPresent()) {
            PlacedRocket rocket = placedRocket.orElseThrow();
            RocketTemplatePlacer.removeMatchingCells(level, rocket.origin(), RocketTemplate.STARTER.rotatedBodyCells(rocket.templateFacing()));
            return;
        }

        RocketTemplatePlacer.removeMatchingCells(level, RocketTravelPlanner.originForCore(endpoint.corePosition(), fallbackRotation), RocketTemplate.STARTER.rotatedBodyCells(fallbackRotation));
    }

    /**
     * Undoes destination work left by a LAUNCHING countdown. If the landing plan still ends at the
     * saved Mars core, the planned body cells and support columns are removed. Otherwise whatever
     * body stands at the saved endpoint is removed.
     */
    private static void cleanupPreflightMarsDestination(MinecraftServer server, RocketStateRecord record) {
        Optional<RocketEndpoint> endpoint = record.mars();
        if (endpoint.isEmpty()) {
            return;
        }
        ServerLevel level = server.getLevel(endpoint.orElseThrow().dimension());
        if (level == null) {
            return;
        }

        // The plan is computed again, so the support positions can be rebuilt without stored prep
        // state.
        Optional<RocketTravelPlanner.MarsLandingPlan> plan = marsLandingPlan(record, level)
                .filter(candidate -> candidate.corePosition().equals(endpoint.orElseThrow().corePosition()));
        if (plan.isPresent()) {
            RocketTravelPlanner.MarsLandingPlan landingPlan = plan.orElseThrow();
            removeMarsDestinationBodyCells(level, landingPlan);
            cleanupSupportBlocks(level, supportBlocks(landingPlan));
        } else {
            // With no plan for the saved core, cleanup falls back to removing the body at the
            // saved endpoint with the record's rotation.
            removeRocketBody(server, endpoint.orElseThrow(), record.rotation());
        }
    }

    /**
     * Keeps rockets that are at rest whole. Missing body cells at the active endpoint are placed
     * again. A successful repair lifts RECOVERY back to the normal resting lifecycle, and a failed
     * repair moves the normal lifecycle to RECOVERY. It runs on every tick for every eligible
     * record.
     */
    private static void repairActiveRocketBodies(MinecraftServer server) {
        PelnevioWorldState worldState = PelnevioState.world(server.overworld());
        List<RocketStateRecord> repairableRecords = worldState.rockets().stream()
                .filter(RocketLaunchController::shouldRepairActiveRocket)
                .toList();

        for (RocketStateRecord record : repairableRecords) {
            Optional<RocketEndpoint> activeEndpoint = activeRepairEndpoint(record);
            if (activeEndpoint.isEmpty()) {
                continue;
            }

            RocketEndpoint endpoint = activeEndpoint.orElseThrow();
            ServerLevel level = server.getLevel(endpoint.dimension());
            if (level == null) {
                continue;
            }

            // The origin is derived from the saved core and rotation, not detected, because a
            // damaged body cannot be detected.
            BlockPos origin = RocketTravelPlanner.originForCore(endpoint.corePosition(), record.rotation());
            if (bodyStructureMatches(level, origin, record.rotation())) {
                continue;
            }

            // A successful repair of a normal record needs no state change.
            if (repairTemplateBodyCells(level, origin, record.rotation())) {
                if (record.lifecycle() == RocketLifecycleState.RECOVERY) {
                    worldState.putRocket(record.withLifecycle(repairedLifecycle(record.activeSide())));
                }
                continue;
            }

            // A record that is already RECOVERY stays so until a later repair succeeds.
            if (record.lifecycle() == repairedLifecycle(record.activeSide())) {
                worldState.putRocket(record.withLifecycle(RocketLifecycleState.RECOVERY));
            }
        }
    }

    /**
     * Only rockets at rest are repaired or protected; countdown and transit states are left to
     * their own handlers.
     */
    private static boolean shouldRepairActiveRocket(RocketStateRecord record) {
        return record.lifecycle() == RocketLifecycleState.DEPLOYED
                || record.lifecycle() == RocketLifecycleState.ON_MARS
                || record.lifecycle() == RocketLifecycleState.RECOVERY;
    }

    /**
     * Empty for a Mars-side record without a Mars endpoint; such a record is skipped.
     */
    private static Optional<RocketEndpoint> activeRepairEndpoint(RocketStateRecord record) {
        return record.activeSide() == RocketTravelSide.MARS ? record.mars() : Optional.of(record.earth());
    }

    private static RocketLifecycleState repairedLifecycle(RocketTravelSide activeSide) {
        return activeSide == RocketTravelSide.MARS ? RocketLifecycleState.ON_MARS : RocketLifecycleState.DEPLOYED;
    }

    /**
     * Compares block ids only, places just the cells whose id differs, then checks every id again.
     * A body whose ids all match returns true without writes, even if block states such as facing
     * differ.
     */
    private static boolean repairTemplateBodyCells(ServerLevel level, BlockPos origin, Direction facing) {
        List<RocketStructureTemplate.Cell> missingCells = RocketTemplate.STARTER.rotatedBodyCells(facing).stream()
                .filter(cell -> !matchesTemplateBlockId(level, origin, cell))
                .toList();
        if (missingCells.isEmpty()) {
            return true;
        }
        return RocketTemplatePlacer.place(level, origin, facing, missingCells)
                && bodyStructureMatches(level, origin, facing);
    }

    /**
     * Keeps every field except active side and lifecycle, which come from the recovery plan.
     */
    private static RocketStateRecord recoveryState(RocketStateRecord record, RocketTravelSide activeSide, RocketLifecycleState lifecycle) {
        return new RocketStateRecord(record.id(), record.ownerId(), record.ownerName(), record.earth(), record.mars(), record.rotation(), activeSide, lifecycle, record.passengerReturnSnapshots());
    }

    /**
     * A countdown stays valid only while a complete body stands at the core, its door is at the
     * position recorded at start, and the door is the lower half of a closed, locked rocket door.
     */
    private static boolean countdownStillValid(ServerLevel level, PendingCountdown countdown) {
        return findPlacedRocket(level, countdown.corePos())
                .filter(rocket -> rocket.doorLowerPos().equals(countdown.doorLowerPos()))
                .map(rocket -> validateLockedCountdownDoor(level.getBlockState(rocket.doorLowerPos())).valid())
                .orElse(false);
    }

    /**
     * True when pos is a body cell at the active endpoint of any resting rocket whose endpoint is
     * in this level's dimension.
     */
    public static boolean isProtectedActiveRocketBodyBlock(ServerLevel level, BlockPos pos) {
        return PelnevioState.world(level).rockets().stream()
                .filter(RocketLaunchController::shouldRepairActiveRocket)
                .anyMatch(record -> activeRepairEndpoint(record)
                        .filter(endpoint -> endpoint.dimension().equals(level.dimension()))
                        .map(endpoint -> RocketTravelPlanner.isBodyCellPosition(endpoint.corePosition(), record.rotation(), pos))
                        .orElse(false));
    }

    /**
     * Default abort with the generic interrupted message.
     */
    private static void abortCountdown(MinecraftServer server, PendingCountdown countdown) {
        abortCountdown(server, countdown, LaunchResult.fail(
                "message.pelnevio.rocket.launch.interrupted",
                "Rocket launch interrupted: countdown was restored to a safe state."));
    }

    /**
     * Rolls back a countdown. It drops the rocket's prewarm, removes staged support blocks,
     * unlocks the door and restores the record. For LAUNCHING it also undoes preflight Mars work
     * and clears the Mars endpoint, so the next launch treats the site as a first arrival. The
     * notice goes to passengers, or to the initiator when none are online.
     */
    private static void abortCountdown(MinecraftServer server, PendingCountdown countdown, LaunchResult result) {
        if (Boolean.getBoolean(DEBUG_HEADLESS_DESTINATION_PROPERTY)) {
            LAST_COUNTDOWN_FAILURES_FOR_TEST.put(countdown.id(), result.message());
        }
        // Prewarm work is discarded because the next countdown schedules its own.
        PENDING_MARS_PREWARMS.remove(countdown.id());
        // Must run before the map removal on the next line, since it reads the staged prep to find
        // which supports it placed.
        cleanupMarsDestinationPreparation(server, countdown.id());
        PENDING_MARS_DESTINATION_PREPS.remove(countdown.id());
        ServerLevel level = server.getLevel(countdown.dimension());
        if (level != null) {
            // The door is unlocked without checking the body; unlockDoor does nothing if the block
            // there is no longer a rocket door.
            unlockDoor(level, countdown.doorLowerPos(), level.getBlockState(countdown.doorLowerPos()), false);
        }
        PelnevioWorldState worldState = PelnevioState.world(server.overworld());
        // Reads the saved record again, since the countdown holds only positions and the id.
        worldState.rocket(countdown.id()).ifPresent(record -> {
            if (record.lifecycle() == RocketLifecycleState.LAUNCHING) {
                cleanupPreflightMarsDestination(server, record);
            }
            RocketStateRecord aborted = record.withLifecycle(RocketLaunchRules.safeAbortLifecycle(record.activeSide()));
            // Clearing the Mars endpoint makes shouldPlaceMarsAccessOnArrival return true again
            // for the next attempt.
            if (record.lifecycle() == RocketLifecycleState.LAUNCHING) {
                aborted = aborted.withoutMarsEndpoint();
            }
            worldState.putRocket(aborted);
        });
        // Sent last so the message follows the restore steps.
        notifyCountdownPassengers(server, countdown, result.component(), MarsPresentationFeedback.StatusCue.WARNING);
    }

    /**
     * Passengers come from the new record's snapshots, and only those online are told. The
     * manifest count is that online number. The confirmation to the initiator needs a
     * ServerPlayer.
     */
    private static void notifyCountdownAccepted(MinecraftServer server, RocketStateRecord record, Player initiator, RocketTravelSide side) {
        List<ServerPlayer> passengers = recordPassengers(server, record);
        if (side == RocketTravelSide.EARTH) {
            notifyPlayers(passengers, Component.translatable("message.pelnevio.rocket.launch.return_site_saved"), MarsPresentationFeedback.StatusCue.INFO);
        }
        notifyPlayers(
                passengers,
                Component.translatable("message.pelnevio.rocket.launch.manifest_locked", passengers.size()),
                MarsPresentationFeedback.StatusCue.INFO);
        // A Player that is not a ServerPlayer gets no ignition confirmation.
        if (initiator instanceof ServerPlayer serverPlayer) {
            notifyPlayers(List.of(serverPlayer), Component.translatable("message.pelnevio.rocket.launch.ignition_accepted"), MarsPresentationFeedback.StatusCue.SUCCESS);
        }
    }

    /**
     * Sends nothing on ticks for which RocketLaunchFeedback has no step; the step supplies its own
     * volume and pitch.
     */
    private static void notifyCountdownStep(MinecraftServer server, PendingCountdown countdown) {
        RocketLaunchFeedback.stepForTicksRemaining(countdown.ticksRemaining())
                .ifPresent(step -> {
                    List<ServerPlayer> passengers = countdownPassengers(server, countdown);
                    notifyPlayers(passengers, step.message(), statusCue(step.cue()), step.volume(), step.pitch());
                });
    }

    /**
     * Sends a notice to the rocket's online passengers, or to the initiator if none are online and
     * the initiator is.
     */
    private static void notifyCountdownPassengers(
            MinecraftServer server,
            PendingCountdown countdown,
            Component message,
            MarsPresentationFeedback.StatusCue cue) {
        List<ServerPlayer> passengers = countdownPassengers(server, countdown);
        // The fallback covers passengers who logged out or a record whose snapshots were replaced.
        if (passengers.isEmpty()) {
            ServerPlayer initiator = server.getPlayerList().getPlayer(countdown.initiatorId());
            if (initiator != null) {
                passengers = List.of(initiator);
            }
        }
        notifyPlayers(passengers, message, cue);
    }

    /**
     * Empty when the record has been removed.
     */
    private static List<ServerPlayer> countdownPassengers(MinecraftServer server, PendingCountdown countdown) {
        return PelnevioState.world(server.overworld()).rocket(countdown.id())
                .map(record -> recordPassengers(server, record))
                .orElseGet(List::of);
    }

    /**
     * Offline passengers are dropped, so the list can be shorter than the snapshot list.
     */
    private static List<ServerPlayer> recordPassengers(MinecraftServer server, RocketStateRecord record) {
        return record.passengerReturnSnapshots().stream()
                .map(PassengerReturnSnapshot::passengerId)
                .map(passengerId -> server.getPlayerList().getPlayer(passengerId))
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Shortcut with volume and pitch both 1.0.
     */
    private static void notifyPlayers(List<ServerPlayer> players, Component message, MarsPresentationFeedback.StatusCue cue) {
        notifyPlayers(players, message, cue, 1.0F, 1.0F);
    }

    /**
     * Recipients are stored by UUID, so each player is looked up again at delivery time.
     */
    private static void notifyPlayers(List<ServerPlayer> players, Component message, MarsPresentationFeedback.StatusCue cue, float volume, float pitch) {
        ROCKET_FEEDBACK_QUEUE.enqueue(players.stream().map(Player::getUUID).toList(), new RocketFeedbackQueue.Message(message, cue, volume, pitch));
    }

    /**
     * Sends each delivery that drainNext returns as an overlay message plus a sound cue; players
     * who went offline in the meantime are skipped.
     */
    private static void deliverQueuedFeedbacks(MinecraftServer server) {
        if (ROCKET_FEEDBACK_QUEUE.isEmpty()) {
            return;
        }
        for (RocketFeedbackQueue.Delivery delivery : ROCKET_FEEDBACK_QUEUE.drainNext()) {
            ServerPlayer player = server.getPlayerList().getPlayer(delivery.playerId());
            if (player == null) {
                continue;
            }
            RocketFeedbackQueue.Message message = delivery.message();
            player.sendOverlayMessage(message.component());
            MarsPresentationFeedback.playStatusCue(player, message.cue(), message.volume(), message.pitch());
        }
    }

    /**
     * A switch expression over an enum must cover every constant, so a new RocketLaunchFeedback
     * cue does not compile until it is mapped here.
     */
    private static MarsPresentationFeedback.StatusCue statusCue(RocketLaunchFeedback.Cue cue) {
        return switch (cue) {
            case INFO -> MarsPresentationFeedback.StatusCue.INFO;
            case WARNING -> MarsPresentationFeedback.StatusCue.WARNING;
            case LAUNCH -> MarsPresentationFeedback.StatusCue.LAUNCH;
        };
    }

    /**
     * Dispatches on the saved record. An Earth LAUNCHING record goes to Mars, and a Mars RETURNING
     * record goes to Earth. Any other combination, or a missing record, is aborted.
     */
    private static void completeCountdown(MinecraftServer server, PendingCountdown countdown) {
        PelnevioWorldState worldState = PelnevioState.world(server.overworld());
        Optional<RocketStateRecord> record = worldState.rocket(countdown.id());
        if (record.isEmpty()) {
            abortCountdown(server, countdown);
            return;
        }

        RocketStateRecord rocket = record.orElseThrow();
        if (rocket.lifecycle() == RocketLifecycleState.LAUNCHING && rocket.activeSide() == RocketTravelSide.EARTH) {
            LaunchResult result = completeEarthToMarsLaunch(server, worldState, rocket, countdown);
            if (!result.success()) {
                abortCountdown(server, countdown, result);
            }
            return;
        }

        if (rocket.lifecycle() == RocketLifecycleState.RETURNING && rocket.activeSide() == RocketTravelSide.MARS) {
            LaunchResult result = completeMarsToEarthReturn(server, worldState, rocket, countdown);
            if (!result.success()) {
                abortCountdown(server, countdown, result);
            }
            return;
        }

        // Reached when the record changed during the countdown, for example through repair or a
        // debug command.
        abortCountdown(server, countdown);
    }

    /**
     * The real Mars level is used; only when it is missing and the headless property is true does
     * the countdown's own dimension stand in.
     */
    private static LaunchResult completeEarthToMarsLaunch(
            MinecraftServer server,
            PelnevioWorldState worldState,
            RocketStateRecord record,
            PendingCountdown countdown) {
        ResourceKey<Level> destinationDimension = MarsDimensions.SURFACE;
        // Checked again at completion, since the level may have loaded or unloaded since the
        // countdown started.
        if (server.getLevel(destinationDimension) == null && Boolean.getBoolean(DEBUG_HEADLESS_DESTINATION_PROPERTY)) {
            destinationDimension = countdown.dimension();
        }
        return completeEarthToMarsLaunch(server, worldState, record, countdown, destinationDimension);
    }

    /**
     * Runs the transfer to Mars. Every check before the template placement fails without any world
     * change. The record is saved IN_TRANSIT before the source body is removed, so a crash
     * mid-transfer is caught by recoverInterruptedTransfers. The finally block drops the rocket's
     * prewarm and prep entries on every outcome, including exceptions.
     */
    private static LaunchResult completeEarthToMarsLaunch(
            MinecraftServer server,
            PelnevioWorldState worldState,
            RocketStateRecord record,
            PendingCountdown countdown,
            ResourceKey<Level> marsDimension) {
        try {
            // The source level comes from the record's Earth endpoint, and the body is looked up
            // at the countdown core.
            ServerLevel sourceLevel = server.getLevel(record.earth().dimension());
            ServerLevel marsLevel = server.getLevel(marsDimension);
            if (sourceLevel == null || marsLevel == null) {
                return LaunchResult.fail(
                        "message.pelnevio.rocket.travel.dimension_unavailable",
                        "Rocket travel failed: source or Mars dimension is unavailable; rocket restored to a safe state.");
            }

            Optional<PlacedRocket> sourceRocket = findPlacedRocket(sourceLevel, countdown.corePos());
            if (sourceRocket.isEmpty()) {
                return LaunchResult.fail(
                        "message.pelnevio.rocket.travel.source_incomplete",
                        "Rocket travel interrupted: source rocket is incomplete; countdown restored to a safe state.");
            }

            Optional<RocketTravelPlanner.MarsLandingPlan> landingPlan = marsLandingPlan(record, marsLevel);
            if (landingPlan.isEmpty()) {
                return LaunchResult.fail(
                        "message.pelnevio.rocket.travel.no_mars_site",
                        "Rocket travel failed: no safe Mars landing site was available; Earth rocket remains deployed.");
            }

            RocketTravelPlanner.MarsLandingPlan plan = landingPlan.orElseThrow();
            // A failed staged prep for this plan turns into a launch failure with its message.
            Optional<DestinationPreparationResult> preparationFailure = marsDestinationPreparationFailure(record.id(), marsLevel, plan);
            if (preparationFailure.isPresent()) {
                DestinationPreparationResult destination = preparationFailure.orElseThrow();
                return LaunchResult.fail(
                        "message.pelnevio.rocket.travel.destination_failed",
                        "Rocket travel failed: %s; Earth rocket remains deployed.",
                        List.of(destination.message()),
                        destination.component());
            }
            // Normally already true, because the countdown waited for it; the test and debug paths
            // get here without waiting.
            if (!marsDestinationReadyForTransfer(record.id(), marsLevel, plan)) {
                return LaunchResult.fail(
                        "message.pelnevio.rocket.travel.destination_failed",
                        "Rocket travel failed: %s; Earth rocket remains deployed.",
                        List.of("Mars landing site is still preparing"),
                        Component.translatable("message.pelnevio.rocket.destination.terrain_unavailable"));
            }
            // Uses the staged prep's access flag when the plan matches, so the decision made at
            // countdown start stands even though the saved record now has a Mars endpoint.
            boolean placeAccessOnArrival = shouldPlaceMarsAccessOnArrival(record.id(), record, marsLevel, plan);
            // Places body cells, and access cells when flagged. On failure, cleanup removes only
            // cells that match the template.
            if (!prepareMarsDestinationTemplate(marsLevel, plan, placeAccessOnArrival)) {
                cleanupMarsDestinationTemplate(marsLevel, plan, placeAccessOnArrival);
                return LaunchResult.fail(
                        "message.pelnevio.rocket.travel.destination_failed",
                        "Rocket travel failed: %s; Earth rocket remains deployed.",
                        List.of("Mars landing site is occupied by non-terrain blocks"),
                        Component.translatable("message.pelnevio.rocket.destination.occupied"));
            }
            // Checks full block states, including facing, after placement; mismatch details are
            // added to the failure message.
            if (!marsDestinationPlacementMatches(marsLevel, plan, placeAccessOnArrival)) {
                List<String> mismatches = marsDestinationMismatches(marsLevel, plan, placeAccessOnArrival);
                cleanupMarsDestinationTemplate(marsLevel, plan, placeAccessOnArrival);
                return LaunchResult.fail(
                        "message.pelnevio.rocket.travel.destination_failed",
                        "Rocket travel failed: %s; Earth rocket remains deployed.",
                        List.of("Mars rocket verification failed after arrival placement: " + String.join("; ", mismatches)),
                        Component.translatable("message.pelnevio.rocket.destination.verify_failed"));
            }
            // Passengers are captured again at transfer time, so anyone who left or boarded during
            // the countdown is handled correctly.
            List<PassengerReturnSnapshot> currentPassengers = RocketPassengerDetector.capture(sourceLevel, countdown.corePos());
            RocketStateRecord currentRecord = record.withPassengerReturnSnapshots(currentPassengers);
            RocketEndpoint marsEndpoint = new RocketEndpoint(marsDimension, plan.corePosition());
            // The IN_TRANSIT record is saved before any irreversible step.
            RocketStateRecord inTransit = RocketTravelPlanner.inTransitToMars(currentRecord, marsEndpoint);
            worldState.putRocket(inTransit);
            notifyPlayers(
                    recordPassengers(server, currentRecord),
                    Component.translatable("message.pelnevio.rocket.travel.final_approach"),
                    MarsPresentationFeedback.StatusCue.INFO);
            // Delivered right away so the final-approach message arrives before the teleport moves
            // players.
            deliverQueuedFeedbacks(server);

            PlacedRocket placedSourceRocket = sourceRocket.orElseThrow();
            MarsPresentationFeedback.rocketDeparted(sourceLevel, countdown.corePos());
            // Only cells matching the template are removed from the source; other blocks in the
            // footprint stay.
            RocketTemplatePlacer.removeMatchingCells(
                    sourceLevel,
                    placedSourceRocket.origin(),
                    RocketTemplate.STARTER.rotatedBodyCells(placedSourceRocket.templateFacing()));
            // Each passenger lands at the Mars core plus their saved cabin offset and gets a
            // forced respawn point there.
            teleportPassengers(server, marsLevel, plan.corePosition(), currentPassengers);
            RocketStateRecord arrived = RocketTravelPlanner.arrivedOnMars(inTransit, marsEndpoint);
            worldState.putRocket(arrived);
            // POI generation starts once the rocket is saved as arrived.
            scheduleMarsPoiGeneration(marsLevel, arrived);
            MarsPresentationFeedback.rocketArrived(marsLevel, plan.corePosition());
            notifyPlayers(
                    recordPassengers(server, arrived),
                    Component.translatable("message.pelnevio.rocket.travel.landed_mars"),
                    MarsPresentationFeedback.StatusCue.LANDING,
                    1.0F,
                    0.8F);
            return LaunchResult.success(
                    "message.pelnevio.rocket.travel.arrived_mars",
                    "Rocket arrived on Mars.");
        } finally {
            // The entries are removed even on failure, so abortCountdown, which runs after this,
            // finds no staged prep to clean up.
            PENDING_MARS_PREWARMS.remove(record.id());
            PENDING_MARS_DESTINATION_PREPS.remove(record.id());
        }
    }

    /**
     * Test entry with a one-tick countdown whose core and door are the Earth core; the destination
     * dimension is given directly instead of resolved.
     */
    static LaunchResult completeEarthToMarsLaunchForTest(MinecraftServer server, RocketStateRecord record, ResourceKey<Level> destinationDimension) {
        return completeEarthToMarsLaunch(
                server,
                PelnevioState.world(server.overworld()),
                record,
                new PendingCountdown(
                        record.id(),
                        record.ownerId().orElse(TEST_COUNTDOWN_INITIATOR),
                        record.earth().dimension(),
                        record.earth().corePosition(),
                        record.earth().corePosition(),
                        1),
                destinationDimension);
    }

    /**
     * Test entry; throws if the record has no Mars endpoint.
     */
    static LaunchResult completeMarsToEarthReturnForTest(MinecraftServer server, RocketStateRecord record) {
        RocketEndpoint marsEndpoint = record.mars().orElseThrow();
        return completeMarsToEarthReturn(
                server,
                PelnevioState.world(server.overworld()),
                record,
                new PendingCountdown(
                        record.id(),
                        record.ownerId().orElse(TEST_COUNTDOWN_INITIATOR),
                        marsEndpoint.dimension(),
                        marsEndpoint.corePosition(),
                        marsEndpoint.corePosition(),
                        1));
    }

    /**
     * Runs the return from Mars. Missing state, an unloaded dimension or an incomplete Mars body
     * fail without changes. The Earth body is then rebuilt at the saved site before the record
     * becomes IN_TRANSIT. Passengers are sent to their own saved return positions, not to the
     * Earth core.
     */
    private static LaunchResult completeMarsToEarthReturn(
            MinecraftServer server,
            PelnevioWorldState worldState,
            RocketStateRecord record,
            PendingCountdown countdown) {
        Optional<RocketEndpoint> marsEndpoint = record.mars();
        if (marsEndpoint.isEmpty()) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.return.missing_state",
                    "Rocket return failed: saved Mars rocket state is missing; recovery is required.");
        }

        ServerLevel marsLevel = server.getLevel(marsEndpoint.orElseThrow().dimension());
        ServerLevel earthLevel = server.getLevel(record.earth().dimension());
        if (marsLevel == null || earthLevel == null) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.return.dimension_unavailable",
                    "Rocket return failed: source or Earth dimension is unavailable; Mars rocket remains available.");
        }

        // The countdown core is the Mars core, since the countdown ran there.
        Optional<PlacedRocket> sourceRocket = findPlacedRocket(marsLevel, countdown.corePos());
        if (sourceRocket.isEmpty()) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.return.source_incomplete",
                    "Rocket return interrupted: Mars rocket is incomplete; recovery protection will rebuild it when possible.");
        }

        // Merges those now in the cabin with the saved Earth snapshots, so each passenger gets a
        // return position.
        List<PassengerReturnSnapshot> returnPassengers = RocketTravelPlanner.returnPassengerSnapshots(record, RocketPassengerDetector.capture(marsLevel, countdown.corePos()));
        RocketStateRecord currentRecord = record.withPassengerReturnSnapshots(returnPassengers);
        // The Earth origin comes from the saved core and rotation, so the rebuilt body matches the
        // original orientation.
        BlockPos earthOrigin = RocketTravelPlanner.originForCore(record.earth().corePosition(), record.rotation());
        // Rebuilding Earth first means a blocked site fails while the Mars rocket is still intact.
        if (!prepareTemplateBodyDestination(earthLevel, earthOrigin, record.rotation())) {
            return LaunchResult.fail(
                    "message.pelnevio.rocket.return.earth_blocked",
                    "Rocket return failed: saved Earth launch site is blocked; Mars rocket remains available.");
        }

        // Saved before the Mars body is removed, so an interruption is resolved by
        // recoverInterruptedTransfers.
        RocketStateRecord inTransit = RocketTravelPlanner.inTransitToEarth(currentRecord);
        worldState.putRocket(inTransit);
        notifyPlayers(
                recordPassengers(server, currentRecord),
                Component.translatable("message.pelnevio.rocket.travel.final_approach"),
                MarsPresentationFeedback.StatusCue.INFO);

        PlacedRocket placedSourceRocket = sourceRocket.orElseThrow();
        MarsPresentationFeedback.rocketDeparted(marsLevel, countdown.corePos());
        RocketTemplatePlacer.removeMatchingCells(
                marsLevel,
                placedSourceRocket.origin(),
                RocketTemplate.STARTER.rotatedBodyCells(placedSourceRocket.templateFacing()));
        // Passengers whose saved return dimension is not loaded stay where they are.
        teleportPassengersToReturnSnapshots(server, returnPassengers);

        // There is no try/finally here; prewarm and prep maps are not touched on the return path.
        worldState.putRocket(RocketTravelPlanner.arrivedOnEarth(inTransit));
        MarsPresentationFeedback.rocketArrived(earthLevel, record.earth().corePosition());
        notifyPlayers(
                recordPassengers(server, currentRecord),
                Component.translatable("message.pelnevio.rocket.return.landed_earth"),
                MarsPresentationFeedback.StatusCue.LANDING,
                1.0F,
                0.9F);
        return LaunchResult.success(
                "message.pelnevio.rocket.return.arrived_earth",
                "Rocket returned to Earth.");
    }

    /**
     * The plan is seeded from the Mars level's terrain random factory, so repeated calls for the
     * same record and level give the same site. Optional.of means the result is always present.
     */
    private static Optional<RocketTravelPlanner.MarsLandingPlan> marsLandingPlan(RocketStateRecord record, ServerLevel marsLevel) {
        return Optional.of(RocketTravelPlanner.marsLandingPlan(
                record,
                marsLevel.getChunkSource().randomState().getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID)));
    }

    /**
     * Prepares the landing site at once, with the same steps as the staged prep followed by
     * template placement. Each failure removes the supports and template cells this call placed
     * before returning.
     */
    private static DestinationPreparationResult prepareMarsDestination(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan) {
        // Decided before clearing, because clearing and body removal change which template cells
        // are present.
        boolean placeAccess = shouldPlaceAccess(level, plan.origin(), plan.facing());
        // Clears replaceable blocks and generated Mars terrain from the landing height up, so the
        // template finds air.
        clearMarsLandingPreparationSpace(level, plan);
        removeMarsDestinationBodyCells(level, plan);

        List<SupportBlock> supportBlocks = supportBlocks(plan);
        // Supports are placed only where the block type differs, so existing columns are left
        // alone and are not later removed as placed.
        List<SupportBlock> supportsToPlace = supportBlocks.stream()
                .filter(support -> !level.getBlockState(support.pos()).is(support.state().getBlock()))
                .toList();
        List<SupportBlock> placedSupports = placeSupportBlocks(level, supportsToPlace);
        // A shorter list means setBlock failed part way; only the supports placed by this call are
        // rolled back.
        if (placedSupports.size() != supportsToPlace.size()) {
            cleanupSupportBlocks(level, placedSupports);
            return DestinationPreparationResult.fail(
                    "message.pelnevio.rocket.destination.supports_failed",
                    "Mars landing supports could not be placed");
        }

        // The template step has its own cleanup; supports are removed after it.
        if (!prepareMarsDestinationTemplate(level, plan, placeAccess)) {
            cleanupMarsDestinationTemplate(level, plan, placeAccess);
            cleanupSupportBlocks(level, placedSupports);
            return DestinationPreparationResult.fail(
                    "message.pelnevio.rocket.destination.occupied",
                    "Mars landing site is occupied by non-terrain blocks");
        }

        // Checks the full states; failure detail lists up to eight mismatching cells.
        if (!marsDestinationPlacementMatches(level, plan, placeAccess)) {
            List<String> mismatches = marsDestinationMismatches(level, plan, placeAccess);
            cleanupMarsDestinationTemplate(level, plan, placeAccess);
            cleanupSupportBlocks(level, placedSupports);
            return DestinationPreparationResult.fail(
                    "message.pelnevio.rocket.destination.verify_failed",
                    "Mars rocket verification failed after placement: %s",
                    String.join("; ", mismatches));
        }
        return DestinationPreparationResult.ok();
    }

    /**
     * Without access placement, only body cells go through the strict per-cell path. With access,
     * the whole destination template is checked by the validator, treating generated Mars terrain
     * as clearable, and the clearable cells are emptied before placing.
     */
    private static boolean prepareMarsDestinationTemplate(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan, boolean placeAccess) {
        if (!placeAccess) {
            return prepareTemplateBodyDestination(level, plan.origin(), plan.facing());
        }

        // Passing true makes generated Mars terrain count as clutter, not as a blocking block.
        Optional<TemplatePreparation> template = templatePreparation(level, plan.origin(), plan.facing(), true);
        if (template.isEmpty()) {
            return false;
        }
        TemplatePreparation preparation = template.orElseThrow();
        // Clears first so placement does not overlap clutter.
        RocketTemplatePlacer.clearTrivialBlocks(level, plan.origin(), preparation.placement().clearableOffsets());
        return RocketTemplatePlacer.place(level, plan.origin(), plan.facing(), preparation.cellsToPlace());
    }

    /**
     * Removes the same cell set that prepareMarsDestinationTemplate tried to place.
     */
    private static void cleanupMarsDestinationTemplate(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan, boolean placedAccess) {
        if (placedAccess) {
            removeMarsDestinationCells(level, plan);
        } else {
            removeMarsDestinationBodyCells(level, plan);
        }
    }

    /**
     * Access cells are added only to an empty site. If any body or access cell already holds its
     * template block, the site is treated as an existing rocket and only body cells are placed.
     */
    private static boolean shouldPlaceAccess(ServerLevel level, BlockPos origin, Direction facing) {
        boolean hasAccess = RocketTemplate.STARTER.rotatedAccessCells(facing).stream()
                .anyMatch(cell -> matchesTemplateBlockId(level, origin, cell));
        boolean hasBody = RocketTemplate.STARTER.rotatedBodyCells(facing).stream()
                .anyMatch(cell -> matchesTemplateBlockId(level, origin, cell));
        // Checks by block id, so any template block present blocks access placement, whatever its
        // state.
        return !hasAccess && !hasBody;
    }

    /**
     * Also requires the record to have no saved Mars endpoint, so only a first arrival places
     * access cells.
     */
    private static boolean shouldPlaceMarsAccessOnArrival(RocketStateRecord record, ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan) {
        return record.mars().isEmpty() && shouldPlaceAccess(level, plan.origin(), plan.facing());
    }

    /**
     * Prefers the flag stored in a matching staged prep over computing it again from the world.
     */
    private static boolean shouldPlaceMarsAccessOnArrival(
            RocketId rocketId,
            RocketStateRecord record,
            ServerLevel level,
            RocketTravelPlanner.MarsLandingPlan plan) {
        PendingMarsDestinationPreparation preparation = PENDING_MARS_DESTINATION_PREPS.get(rocketId);
        if (preparation != null && preparation.matches(level.dimension(), plan)) {
            return preparation.placeAccessOnArrival();
        }
        return shouldPlaceMarsAccessOnArrival(record, level, plan);
    }

    /**
     * Test wrapper; empty means success.
     */
    static Optional<String> prepareMarsDestinationForTest(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan) {
        DestinationPreparationResult result = prepareMarsDestination(level, plan);
        return result.success() ? Optional.empty() : Optional.of(result.message());
    }

    /**
     * Prepares only the rotated body cells of the starter template.
     */
    private static boolean prepareTemplateBodyDestination(ServerLevel level, BlockPos origin, Direction facing) {
        return prepareTemplateDestinationCells(level, origin, facing, RocketTemplate.STARTER.rotatedBodyCells(facing));
    }

    /**
     * Places the given cells strictly. Any cell holding a block that is not replaceable and not
     * generated Mars terrain makes it return false before anything is written. Otherwise it
     * clears, places and verifies. On failure it removes only the cells it tried to place.
     */
    private static boolean prepareTemplateDestinationCells(ServerLevel level, BlockPos origin, Direction facing, List<RocketStructureTemplate.Cell> cells) {
        List<RocketStructureTemplate.Cell> cellsToPlace = new java.util.ArrayList<>();
        List<RocketPlacementValidator.Offset> clearableOffsets = new java.util.ArrayList<>();
        for (RocketStructureTemplate.Cell cell : cells) {
            // Cells already in their exact expected state are neither cleared nor placed again.
            if (matchesTemplateState(level, origin, cell, facing)) {
                continue;
            }
            BlockPos pos = origin.offset(cell.x(), cell.y(), cell.z());
            BlockState state = level.getBlockState(pos);
            // Air needs no clearing, only placement.
            if (state.isAir()) {
                cellsToPlace.add(cell);
                continue;
            }
            // Returning here leaves the world untouched, since clearing happens after the loop.
            if (!state.canBeReplaced() && !isGeneratedMarsTerrain(state)) {
                return false;
            }
            // Replaceable blocks and Mars terrain are cleared through the same trivial-clutter
            // path as validator results.
            clearableOffsets.add(RocketPlacementValidator.Offset.from(cell));
            cellsToPlace.add(cell);
        }
        // Clears all collected offsets first, so the placement call below writes onto air.
        RocketTemplatePlacer.clearTrivialBlocks(level, origin, clearableOffsets);
        if (!RocketTemplatePlacer.place(level, origin, facing, cellsToPlace)) {
            // Rolls back every cell in the list, including ones that were placed before the
            // failure.
            RocketTemplatePlacer.removeMatchingCells(level, origin, cellsToPlace);
            return false;
        }
        // Verifies all requested cells, including those skipped as already correct.
        if (!templateCellsPlacementMatches(level, origin, facing, cells)) {
            RocketTemplatePlacer.removeMatchingCells(level, origin, cellsToPlace);
            return false;
        }
        return true;
    }

    /**
     * Runs the placement validator over the full destination template. Cells already in their
     * exact expected state look like air, so they are not flagged as blocked. Empty when the
     * validator finds a blocking cell.
     */
    private static Optional<TemplatePreparation> templatePreparation(ServerLevel level, BlockPos origin, Direction facing, boolean clearGeneratedMarsTerrain) {
        Map<RocketPlacementValidator.Offset, RocketStructureTemplate.Cell> requiredByOffset = requiredCellsByOffset(facing);
        RocketPlacementValidator.PlacementResult placement = PLACEMENT_VALIDATOR.validate(
                facing,
                offset -> destinationExistingBlock(level, origin, facing, offset, requiredByOffset, clearGeneratedMarsTerrain));
        if (!placement.valid()) {
            return Optional.empty();
        }

        // Removes already-correct cells from the placement list so they are not written again.
        List<RocketStructureTemplate.Cell> cellsToPlace = placement.requiredBlocks().stream()
                .filter(cell -> !matchesTemplateState(level, origin, cell, facing))
                .toList();
        return Optional.of(new TemplatePreparation(placement, cellsToPlace));
    }

    /**
     * Indexes destination cells by offset so the validator callback can look up the expected cell
     * for any offset in constant time.
     */
    private static Map<RocketPlacementValidator.Offset, RocketStructureTemplate.Cell> requiredCellsByOffset(Direction facing) {
        Map<RocketPlacementValidator.Offset, RocketStructureTemplate.Cell> cells = new LinkedHashMap<>();
        for (RocketStructureTemplate.Cell cell : RocketTravelPlanner.destinationCells(facing)) {
            cells.put(RocketPlacementValidator.Offset.from(cell), cell);
        }
        return cells;
    }

    /**
     * Tells the validator what stands at an offset. A cell already in its expected state counts as
     * air. Other non-air blocks count as clutter when replaceable, or when they are generated Mars
     * terrain and clearing is enabled; anything else is blocked.
     */
    private static RocketPlacementValidator.ExistingBlock destinationExistingBlock(
            ServerLevel level,
            BlockPos origin,
            Direction facing,
            RocketPlacementValidator.Offset offset,
            Map<RocketPlacementValidator.Offset, RocketStructureTemplate.Cell> requiredByOffset,
            boolean clearGeneratedMarsTerrain) {
        RocketStructureTemplate.Cell expectedCell = requiredByOffset.get(offset);
        // Offsets outside the template have no expected cell and are judged only by the block
        // found.
        if (expectedCell != null && matchesTemplateState(level, origin, expectedCell, facing)) {
            return RocketPlacementValidator.ExistingBlock.air();
        }

        BlockState state = level.getBlockState(origin.offset(offset.x(), offset.y(), offset.z()));
        if (state.isAir()) {
            return RocketPlacementValidator.ExistingBlock.air();
        }
        // With clearGeneratedMarsTerrain false, Mars terrain blocks the placement just like any
        // other solid block.
        if (!state.canBeReplaced() && !(clearGeneratedMarsTerrain && isGeneratedMarsTerrain(state))) {
            return RocketPlacementValidator.ExistingBlock.blocked(RocketTemplatePlacer.blockId(state));
        }
        // The block id is passed along so the validator can report what it will clear.
        return RocketPlacementValidator.ExistingBlock.trivialClutter(RocketTemplatePlacer.blockId(state));
    }

    /**
     * Lists every support block for all columns in site order.
     */
    private static List<SupportBlock> supportBlocks(RocketTravelPlanner.MarsLandingPlan plan) {
        return plan.site().supports().stream()
                .flatMap(support -> supportColumnBlocks(plan.site(), support).stream())
                .toList();
    }

    /**
     * Test view of the same y range as supportColumnBlocks, but it returns the range even when it
     * is empty.
     */
    static List<Integer> supportColumnYsForTest(
            MarsLandingSiteService.LandingSite site,
            MarsLandingSiteService.SupportColumn support) {
        int surfaceY = site.landingY() - 1;
        int firstSupportY = Math.max(32, support.surfaceY() + 1);
        List<Integer> ys = new java.util.ArrayList<>();
        for (int y = firstSupportY; y <= surfaceY; y++) {
            ys.add(y);
        }
        return List.copyOf(ys);
    }

    /**
     * Builds one support column from just above the column's surface up to one below the landing
     * height, starting no lower than y 32. Example: landingY 70 and column surface 60 give y 61 to
     * 69, nine blocks. A column surface of 20 starts at 32 instead.
     */
    private static List<SupportBlock> supportColumnBlocks(
            MarsLandingSiteService.LandingSite site,
            MarsLandingSiteService.SupportColumn support) {
        int surfaceY = site.landingY() - 1;
        // The floor at 32 keeps columns from reaching below that height however deep the ground
        // is.
        int firstSupportY = Math.max(32, support.surfaceY() + 1);
        // Empty when the column's ground already reaches landingY - 1, so no support is needed.
        if (firstSupportY > surfaceY) {
            return List.of();
        }

        List<SupportBlock> blocks = new java.util.ArrayList<>();
        for (int y = firstSupportY; y <= surfaceY; y++) {
            blocks.add(new SupportBlock(new BlockPos(site.centerX() + support.offsetX(), y, site.centerZ() + support.offsetZ()), supportStateForY(surfaceY, y)));
        }
        return List.copyOf(blocks);
    }

    /**
     * The top three blocks, from surfaceY - 2 to surfaceY, are regolith and the rest are stone.
     * With surfaceY 69, y 67 to 69 are regolith and 61 to 66 stone.
     */
    private static BlockState supportStateForY(int surfaceY, int y) {
        if (y >= surfaceY - 2) {
            return PelnevioTerrainBlocks.REGOLITH.get().defaultBlockState();
        }
        return PelnevioTerrainBlocks.STONE.get().defaultBlockState();
    }

    /**
     * Natural Mars blocks that landing preparation may clear; any other solid block blocks a
     * landing site.
     */
    private static boolean isGeneratedMarsTerrain(BlockState state) {
        return state.is(PelnevioTerrainBlocks.REGOLITH.get())
                || state.is(PelnevioTerrainBlocks.STONE.get())
                || state.is(PelnevioTerrainBlocks.BASALT.get())
                || state.is(PelnevioTerrainBlocks.IRON_OXIDE.get())
                || state.is(PelnevioTerrainBlocks.ICE_ORE.get());
    }

    /**
     * Sets supports in order and stops at the first setBlock that returns false, returning the
     * supports set so far. Flag 3 is the standard block-update plus client-sync flag.
     */
    private static List<SupportBlock> placeSupportBlocks(ServerLevel level, List<SupportBlock> supports) {
        List<SupportBlock> placed = new java.util.ArrayList<>();
        for (SupportBlock support : supports) {
            // A false return means the block was not changed, so the caller rolls back only the
            // supports before it.
            if (!level.setBlock(support.pos(), support.state(), 3)) {
                return placed;
            }
            placed.add(support);
        }
        return List.copyOf(placed);
    }

    /**
     * Removes a support only if its position still holds the same block type, so blocks changed
     * afterwards are kept.
     */
    private static void cleanupSupportBlocks(ServerLevel level, List<SupportBlock> supports) {
        for (SupportBlock support : supports) {
            if (level.getBlockState(support.pos()).is(support.state().getBlock())) {
                level.removeBlock(support.pos(), false);
            }
        }
    }

    /**
     * Empties a box over the landing footprint. It spans from the landing height to two blocks
     * above the template's top, widened by one block on each side. Replaceable blocks and
     * generated Mars terrain are removed; other blocks stay and make the later placement fail.
     */
    private static void clearMarsLandingPreparationSpace(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan) {
        CellBounds bounds = destinationBounds(plan.facing());
        // Clearing starts at the landing height, so ground below the site and the supports are
        // left alone.
        int minY = plan.site().landingY();
        int maxY = plan.origin().getY() + bounds.maxY() + 2;
        int minX = plan.origin().getX() + bounds.minX() - 1;
        int maxX = plan.origin().getX() + bounds.maxX() + 1;
        int minZ = plan.origin().getZ() + bounds.minZ() - 1;
        int maxZ = plan.origin().getZ() + bounds.maxZ() + 1;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // removeBlock with isMoving false, the normal removal used outside piston
                    // moves.
                    if (state.canBeReplaced() || isGeneratedMarsTerrain(state)) {
                        level.removeBlock(pos, false);
                    }
                }
            }
        }
    }

    /**
     * Template extent relative to the origin. Empty template lists give all zeros. Minimum y is
     * not tracked because clearing starts at the landing height.
     */
    private static CellBounds destinationBounds(Direction facing) {
        List<RocketStructureTemplate.Cell> cells = RocketTravelPlanner.destinationCells(facing);
        int minX = cells.stream().mapToInt(RocketStructureTemplate.Cell::x).min().orElse(0);
        int maxX = cells.stream().mapToInt(RocketStructureTemplate.Cell::x).max().orElse(0);
        int maxY = cells.stream().mapToInt(RocketStructureTemplate.Cell::y).max().orElse(0);
        int minZ = cells.stream().mapToInt(RocketStructureTemplate.Cell::z).min().orElse(0);
        int maxZ = cells.stream().mapToInt(RocketStructureTemplate.Cell::z).max().orElse(0);
        return new CellBounds(minX, maxX, maxY, minZ, maxZ);
    }

    /**
     * Removes every destination cell, access included, that still matches the template.
     */
    private static void removeMarsDestinationCells(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan) {
        RocketTemplatePlacer.removeMatchingCells(level, plan.origin(), RocketTravelPlanner.destinationCells(plan.facing()));
    }

    private static void removeMarsDestinationBodyCells(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan) {
        RocketTemplatePlacer.removeMatchingCells(level, plan.origin(), RocketTemplate.STARTER.rotatedBodyCells(plan.facing()));
    }

    /**
     * Shortcut that takes origin and facing from the plan.
     */
    private static boolean destinationPlacementMatches(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan) {
        return destinationPlacementMatches(level, plan.origin(), plan.facing());
    }

    private static boolean marsDestinationPlacementMatches(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan, boolean includeAccess) {
        return includeAccess
                ? destinationPlacementMatches(level, plan)
                : bodyPlacementMatches(level, plan.origin(), plan.facing());
    }

    /**
     * "Placement" checks compare full expected states including facing; "Structure" checks compare
     * block ids only.
     */
    private static boolean destinationPlacementMatches(ServerLevel level, BlockPos origin, Direction facing) {
        return RocketTravelPlanner.destinationCells(facing).stream()
                .allMatch(cell -> matchesTemplateState(level, origin, cell, facing));
    }

    /**
     * Id-only check over the full destination template.
     */
    private static boolean destinationStructureMatches(ServerLevel level, BlockPos origin, Direction facing) {
        return RocketTravelPlanner.destinationCells(facing).stream()
                .allMatch(cell -> matchesTemplateBlockId(level, origin, cell));
    }

    /**
     * Id-only check over body cells; findPlacedRocket uses the same test, so this is the
     * body-detection rule.
     */
    private static boolean bodyStructureMatches(ServerLevel level, BlockPos origin, Direction facing) {
        return RocketTemplate.STARTER.rotatedBodyCells(facing).stream()
                .allMatch(cell -> matchesTemplateBlockId(level, origin, cell));
    }

    /**
     * Full-state check over body cells; stricter than bodyStructureMatches.
     */
    private static boolean bodyPlacementMatches(ServerLevel level, BlockPos origin, Direction facing) {
        return RocketTemplate.STARTER.rotatedBodyCells(facing).stream()
                .allMatch(cell -> matchesTemplateState(level, origin, cell, facing));
    }

    /**
     * Full-state check over an arbitrary cell list.
     */
    private static boolean templateCellsPlacementMatches(ServerLevel level, BlockPos origin, Direction facing, List<RocketStructureTemplate.Cell> cells) {
        return cells.stream()
                .allMatch(cell -> matchesTemplateState(level, origin, cell, facing));
    }

    /**
     * Test wrapper for the full destination mismatch list.
     */
    static List<String> destinationMismatchesForTest(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan) {
        return destinationMismatches(level, plan);
    }

    private static List<String> marsDestinationMismatches(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan, boolean includeAccess) {
        return includeAccess
                ? destinationMismatches(level, plan)
                : bodyMismatches(level, plan.origin(), plan.facing());
    }

    /**
     * Up to eight body cells whose state differs, each with its expected and found state.
     */
    private static List<String> bodyMismatches(ServerLevel level, BlockPos origin, Direction facing) {
        return RocketTemplate.STARTER.rotatedBodyCells(facing).stream()
                .filter(cell -> !matchesTemplateState(level, origin, cell, facing))
                .limit(8L)
                .map(cell -> {
                    BlockPos pos = origin.offset(cell.x(), cell.y(), cell.z());
                    BlockState actual = level.getBlockState(pos);
                    BlockState expected = RocketTemplatePlacer.expectedBlockState(cell.block(), facing);
                    return pos.toShortString()
                            + " expected " + RocketTemplatePlacer.describeBlockState(expected)
                            + " found " + RocketTemplatePlacer.describeBlockState(actual);
                })
                .toList();
    }

    /**
     * Same report over the full destination template.
     */
    private static List<String> destinationMismatches(ServerLevel level, RocketTravelPlanner.MarsLandingPlan plan) {
        return RocketTravelPlanner.destinationCells(plan.facing()).stream()
                .filter(cell -> !matchesTemplateState(level, plan.origin(), cell, plan.facing()))
                .limit(8L)
                .map(cell -> {
                    BlockPos pos = plan.origin().offset(cell.x(), cell.y(), cell.z());
                    BlockState actual = level.getBlockState(pos);
                    BlockState expected = RocketTemplatePlacer.expectedBlockState(cell.block(), plan.facing());
                    return pos.toShortString()
                            + " expected " + RocketTemplatePlacer.describeBlockState(expected)
                            + " found " + RocketTemplatePlacer.describeBlockState(actual);
                })
                .toList();
    }

    /**
     * Moves each online passenger to the destination core plus their cabin offset, at the block
     * center, and sets a forced respawn there. Offline passengers are skipped and do not travel.
     */
    private static void teleportPassengers(
            MinecraftServer server,
            ServerLevel destinationLevel,
            BlockPos destinationCore,
            List<PassengerReturnSnapshot> passengers) {
        for (PassengerReturnSnapshot passenger : passengers) {
            ServerPlayer player = server.getPlayerList().getPlayer(passenger.passengerId());
            if (player == null) {
                continue;
            }

            // The cabin offset keeps passengers spread across the cabin as they were captured at
            // launch.
            BlockPos arrival = destinationCore.offset(passenger.cabinOffset());
            player.teleportTo(
                    destinationLevel,
                    arrival.getX() + 0.5D,
                    arrival.getY(),
                    arrival.getZ() + 0.5D,
                    Set.of(),
                    player.getYRot(),
                    player.getXRot(),
                    false);
            // Makes the arrival cell the passenger's forced respawn point.
            setMarsRespawnPoint(player, destinationLevel, arrival);
        }
    }

    /**
     * Sends each online passenger to the dimension and position saved in their own snapshot, not
     * to the rocket core.
     */
    private static void teleportPassengersToReturnSnapshots(MinecraftServer server, List<PassengerReturnSnapshot> passengers) {
        for (PassengerReturnSnapshot passenger : passengers) {
            ServerPlayer player = server.getPlayerList().getPlayer(passenger.passengerId());
            if (player == null) {
                continue;
            }
            // A passenger whose return dimension is not loaded is skipped and stays on Mars.
            ServerLevel destinationLevel = server.getLevel(passenger.returnDimension());
            if (destinationLevel == null) {
                continue;
            }

            // The saved position is used as is; only x and z are centered.
            BlockPos arrival = passenger.returnPosition();
            player.teleportTo(
                    destinationLevel,
                    arrival.getX() + 0.5D,
                    arrival.getY(),
                    arrival.getZ() + 0.5D,
                    Set.of(),
                    player.getYRot(),
                    player.getXRot(),
                    false);
            setRocketRespawnPoint(player, destinationLevel, arrival);
        }
    }

    /**
     * Same as setRocketRespawnPoint; the Mars arrival uses it.
     */
    private static void setMarsRespawnPoint(ServerPlayer player, ServerLevel destinationLevel, BlockPos arrival) {
        setRocketRespawnPoint(player, destinationLevel, arrival);
    }

    /**
     * Saves a forced respawn at the arrival block with the player's current yaw and pitch.
     */
    private static void setRocketRespawnPoint(ServerPlayer player, ServerLevel destinationLevel, BlockPos arrival) {
        player.setRespawnPosition(respawnConfig(
                destinationLevel.dimension(),
                arrival,
                player.getYRot(),
                player.getXRot(),
                true), false);
    }

    /**
     * Wraps the respawn data in a RespawnConfig with the given forced flag.
     */
    private static net.minecraft.server.level.ServerPlayer.RespawnConfig respawnConfig(
            ResourceKey<Level> dimension,
            BlockPos position,
            float yaw,
            float pitch,
            boolean forced) {
        return new net.minecraft.server.level.ServerPlayer.RespawnConfig(
                LevelData.RespawnData.of(dimension, position, yaw, pitch),
                forced);
    }

    /**
     * Unlocks the door at the record's active endpoint; a Mars side without a Mars endpoint falls
     * back to Earth. Nothing happens if no complete body is found there.
     */
    private static void unlockRecordDoor(MinecraftServer server, RocketStateRecord record) {
        RocketEndpoint endpoint = record.activeSide() == RocketTravelSide.MARS ? record.mars().orElse(record.earth()) : record.earth();
        ServerLevel level = server.getLevel(endpoint.dimension());
        if (level == null) {
            return;
        }
        findPlacedRocket(level, endpoint.corePosition())
                .ifPresent(rocket -> unlockDoor(level, rocket.doorLowerPos(), level.getBlockState(rocket.doorLowerPos()), false));
    }

    /**
     * Door rules for starting a countdown: it must be the lower half of a closed rocket door that
     * is not yet locked.
     */
    private static DoorCheck validateStartDoor(BlockState state) {
        if (!state.is(PelnevioStaticBlocks.ROCKET_DOOR.get())) {
            return DoorCheck.invalid(
                    "message.pelnevio.rocket.door.missing",
                    "Rocket Door is missing.");
        }
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) {
            return DoorCheck.invalid(
                    "message.pelnevio.rocket.door.lower_missing",
                    "Rocket Door lower half is missing.");
        }
        // RocketDoorRules decides from the OPEN value whether the door counts as closed.
        if (!RocketDoorRules.closedForLaunch(state.getValue(DoorBlock.OPEN))) {
            return DoorCheck.invalid(
                    "message.pelnevio.rocket.door.open",
                    "Rocket Door must be closed.");
        }
        // A door that is already locked is refused here.
        if (state.getValue(RocketDoorBlock.LOCKED)) {
            return DoorCheck.invalid(
                    "message.pelnevio.rocket.door.locked",
                    "Rocket Door is already locked.");
        }
        return DoorCheck.ok();
    }

    /**
     * Door rules while a countdown runs: the same checks as at start, except the door must now be
     * locked.
     */
    private static DoorCheck validateLockedCountdownDoor(BlockState state) {
        if (!state.is(PelnevioStaticBlocks.ROCKET_DOOR.get())) {
            return DoorCheck.invalid(
                    "message.pelnevio.rocket.door.missing",
                    "Rocket Door is missing.");
        }
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) {
            return DoorCheck.invalid(
                    "message.pelnevio.rocket.door.lower_missing",
                    "Rocket Door lower half is missing.");
        }
        if (!RocketDoorRules.closedForLaunch(state.getValue(DoorBlock.OPEN))) {
            return DoorCheck.invalid(
                    "message.pelnevio.rocket.door.open",
                    "Rocket Door must be closed.");
        }
        // An unlocked door during the countdown, for example one changed by a player, makes
        // countdownStillValid fail and aborts.
        if (!state.getValue(RocketDoorBlock.LOCKED)) {
            return DoorCheck.invalid(
                    "message.pelnevio.rocket.door.unlocked",
                    "Rocket Door is not locked.");
        }
        return DoorCheck.ok();
    }

    /**
     * Does nothing when the block is not a RocketDoorBlock, so a missing door does not throw.
     */
    private static void lockDoor(ServerLevel level, BlockPos doorLowerPos, BlockState doorState, boolean locked) {
        if (doorState.getBlock() instanceof RocketDoorBlock doorBlock) {
            doorBlock.setLocked(level, doorLowerPos, doorState, locked);
        }
    }

    /**
     * Same body as lockDoor; callers pass false to unlock.
     */
    private static void unlockDoor(ServerLevel level, BlockPos doorLowerPos, BlockState doorState, boolean locked) {
        if (doorState.getBlock() instanceof RocketDoorBlock doorBlock) {
            doorBlock.setLocked(level, doorLowerPos, doorState, locked);
        }
    }

    /**
     * Detects a complete starter body around a core by trying each horizontal facing in
     * Direction.Plane.HORIZONTAL order. The first facing whose body cells all have the right block
     * ids wins. Its origin, facing and lower door position are returned.
     */
    private static Optional<PlacedRocket> findPlacedRocket(ServerLevel level, BlockPos corePos) {
        // Trying all four facings lets a rocket be found without knowing its rotation.
        for (Direction templateFacing : Direction.Plane.HORIZONTAL) {
            RocketStructureTemplate.Cell rotatedCore = RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.launchCoreOffset(), templateFacing);
            // The origin is found by subtracting the rotated core offset from the core position.
            BlockPos origin = corePos.offset(-rotatedCore.x(), -rotatedCore.y(), -rotatedCore.z());
            List<RocketStructureTemplate.Cell> bodyCells = RocketTemplate.STARTER.rotatedBodyCells(templateFacing);
            if (bodyCells.stream().allMatch(cell -> matchesTemplateBlockId(level, origin, cell))) {
                // The door position is taken from the matched rotation, so callers read the door
                // where this rotation puts it.
                RocketStructureTemplate.Cell door = RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.rocketDoorLowerOffset(), templateFacing);
                return Optional.of(new PlacedRocket(origin, templateFacing, origin.offset(door.x(), door.y(), door.z())));
            }
        }
        return Optional.empty();
    }

    /**
     * Compares the block's registry key string with the template cell's javaId; block state
     * properties are ignored.
     */
    private static boolean matchesTemplateBlockId(ServerLevel level, BlockPos origin, RocketStructureTemplate.Cell cell) {
        BlockState state = level.getBlockState(origin.offset(cell.x(), cell.y(), cell.z()));
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString().equals(cell.block().javaId());
    }

    /**
     * Full-state comparison done by RocketTemplatePlacer for the given facing.
     */
    private static boolean matchesTemplateState(ServerLevel level, BlockPos origin, RocketStructureTemplate.Cell cell, Direction facing) {
        BlockState state = level.getBlockState(origin.offset(cell.x(), cell.y(), cell.z()));
        return RocketTemplatePlacer.matchesExpectedState(state, cell.block(), facing);
    }

    /**
     * Immutable countdown state; each tick replaces the map value with a copy holding one fewer
     * tick. ticksRemaining may go negative while the countdown waits on Mars preparation.
     */
    private record PendingCountdown(RocketId id, UUID initiatorId, ResourceKey<Level> dimension, BlockPos corePos, BlockPos doorLowerPos, int ticksRemaining) {
        PendingCountdown tick() {
            return new PendingCountdown(id, initiatorId, dimension, corePos, doorLowerPos, ticksRemaining - 1);
        }
    }

    /**
     * Immutable prewarm queue for one rocket. nextChunkIndex moves forward by one per warmOne call
     * until it reaches the list size.
     */
    private record PendingMarsPrewarm(
            ResourceKey<Level> dimension,
            BlockPos terrainCenter,
            int radiusChunks,
            List<MarsTerrainChunk> chunks,
            int nextChunkIndex) {
        /**
         * The chunk list is copied so the queue cannot change after construction.
         */
        private PendingMarsPrewarm {
            chunks = List.copyOf(chunks);
        }

        /**
         * Builds the ordered chunk list around the plan's terrain center and cuts it to the
         * allowed budget. A budget of 0 gives an empty, already complete queue.
         */
        static PendingMarsPrewarm forPlan(
                ResourceKey<Level> dimension,
                RocketTravelPlanner.MarsLandingPlan plan,
                int radiusChunks,
                int priorityRadiusChunks,
                int maxQueuedChunks) {
            BlockPos terrainCenter = RocketLaunchController.marsTerrainCenter(plan);
            return new PendingMarsPrewarm(
                    dimension,
                    terrainCenter,
                    radiusChunks,
                    RocketLaunchController.marsTerrainPrewarmChunks(terrainCenter, radiusChunks, priorityRadiusChunks).stream()
                            .limit(maxQueuedChunks)
                            .toList(),
                    0);
        }

        /**
         * Loads the next chunk and moves on whether or not the load succeeded. Calling it on a
         * complete queue returns an equal copy.
         */
        PendingMarsPrewarm warmOne(ServerLevel level) {
            int warmedIndex = nextChunkIndex;
            if (warmedIndex < chunks.size()) {
                RocketLaunchController.loadMarsChunks(level, List.of(chunks.get(warmedIndex)));
                warmedIndex++;
            }
            return new PendingMarsPrewarm(dimension, terrainCenter, radiusChunks, chunks, warmedIndex);
        }

        /**
         * True once every chunk has been visited.
         */
        boolean complete() {
            return nextChunkIndex >= chunks.size();
        }

        /**
         * Clamped at zero; used to sum the shared prewarm budget.
         */
        int remainingChunks() {
            return Math.max(0, chunks.size() - nextChunkIndex);
        }
    }

    /**
     * Immutable state machine for staged landing-site preparation. It waits for critical chunks,
     * clears the site in one step, then places supports up to 64 per step until READY. FAILED
     * keeps the failure result and the supports placed so far. Template placement is not part of
     * it; the transfer does that.
     */
    private record PendingMarsDestinationPreparation(
            ResourceKey<Level> dimension,
            RocketTravelPlanner.MarsLandingPlan plan,
            DestinationPrepStage stage,
            List<SupportBlock> supportsToPlace,
            List<SupportBlock> placedSupports,
            int nextSupportIndex,
            int terrainLoadCycles,
            boolean placeAccessOnArrival,
            DestinationPreparationResult failure) {
        private PendingMarsDestinationPreparation {
            supportsToPlace = List.copyOf(supportsToPlace);
            placedSupports = List.copyOf(placedSupports);
        }

        /**
         * Shortcut with access placement off.
         */
        static PendingMarsDestinationPreparation forPlan(ResourceKey<Level> dimension, RocketTravelPlanner.MarsLandingPlan plan) {
            return forPlan(dimension, plan, false);
        }

        static PendingMarsDestinationPreparation forPlan(
                ResourceKey<Level> dimension,
                RocketTravelPlanner.MarsLandingPlan plan,
                boolean placeAccessOnArrival) {
            return new PendingMarsDestinationPreparation(
                    dimension,
                    plan,
                    DestinationPrepStage.WAITING_FOR_TERRAIN,
                    List.of(),
                    List.of(),
                    0,
                    0,
                    placeAccessOnArrival,
                    DestinationPreparationResult.ok());
        }

        /**
         * READY and FAILED return themselves, so stepping a finished prep has no effect.
         */
        PendingMarsDestinationPreparation step(ServerLevel level) {
            if (ready() || failed()) {
                return this;
            }
            return switch (stage) {
                case WAITING_FOR_TERRAIN -> waitForTerrain(level);
                // Clearing and the support list are done in one step. Supports already present are
                // left out, so cleanup never removes blocks it did not place.
                case CLEARING -> {
                    RocketLaunchController.clearMarsLandingPreparationSpace(level, plan);
                    RocketLaunchController.removeMarsDestinationBodyCells(level, plan);
                    List<SupportBlock> supports = RocketLaunchController.supportBlocks(plan).stream()
                            .filter(support -> !level.getBlockState(support.pos()).is(support.state().getBlock()))
                            .toList();
                    yield new PendingMarsDestinationPreparation(
                            dimension,
                            plan,
                            DestinationPrepStage.PLACING_SUPPORTS,
                            supports,
                            List.of(),
                            0,
                            terrainLoadCycles,
                            placeAccessOnArrival,
                            failure);
                }
                case PLACING_SUPPORTS -> placeSupportBatch(level);
                case READY, FAILED -> this;
            };
        }

        /**
         * Places the next batch of supports. Example: 150 supports take batches of 64, 64 and 22,
         * becoming READY on the third call. An empty list becomes READY on its first call. A
         * failed setBlock removes this prep's supports and switches to FAILED.
         */
        private PendingMarsDestinationPreparation placeSupportBatch(ServerLevel level) {
            List<SupportBlock> placed = new java.util.ArrayList<>(placedSupports);
            int index = nextSupportIndex;
            // The end of the batch is capped at the list size, so the last batch may be short.
            int limit = Math.min(supportsToPlace.size(), index + MARS_DESTINATION_PREP_BLOCKS_PER_TICK);
            while (index < limit) {
                SupportBlock support = supportsToPlace.get(index);
                // On failure the supports placed so far, including those from earlier batches, are
                // cleaned up before FAILED is returned.
                if (!level.setBlock(support.pos(), support.state(), 3)) {
                    RocketLaunchController.cleanupSupportBlocks(level, placed);
                    return failed(DestinationPreparationResult.fail(
                            "message.pelnevio.rocket.destination.supports_failed",
                            "Mars landing supports could not be placed"));
                }
                placed.add(support);
                index++;
            }
            // READY once the index reaches the end; otherwise it stays in the support stage with
            // its progress saved.
            return new PendingMarsDestinationPreparation(
                    dimension,
                    plan,
                    index >= supportsToPlace.size() ? DestinationPrepStage.READY : DestinationPrepStage.PLACING_SUPPORTS,
                    supportsToPlace,
                    placed,
                    index,
                    terrainLoadCycles,
                    placeAccessOnArrival,
                    failure);
        }

        /**
         * Keeps progress fields but sets stage FAILED with the given result.
         */
        private PendingMarsDestinationPreparation failed(DestinationPreparationResult result) {
            return new PendingMarsDestinationPreparation(
                    dimension,
                    plan,
                    DestinationPrepStage.FAILED,
                    supportsToPlace,
                    placedSupports,
                    nextSupportIndex,
                    terrainLoadCycles,
                    placeAccessOnArrival,
                    result);
        }

        /**
         * Moves to CLEARING once every critical chunk is loaded. Otherwise it loads one batch and
         * checks again in the same step. If chunks are still missing, it increments the cycle so
         * the next batch starts at a different index.
         */
        private PendingMarsDestinationPreparation waitForTerrain(ServerLevel level) {
            List<MarsTerrainChunk> chunks = RocketLaunchController.marsTransferReadyChunks(plan);
            if (RocketLaunchController.chunksReady(level, chunks)) {
                return withStage(DestinationPrepStage.CLEARING);
            }
            // The batch may be skipped by test deferrals, in which case the cycle still
            // increments.
            RocketLaunchController.loadMarsDestinationChunkBatch(level, chunks, terrainLoadCycles);
            if (RocketLaunchController.chunksReady(level, chunks)) {
                return withStage(DestinationPrepStage.CLEARING);
            }
            // Stays waiting with no time limit; the countdown shows the preparing notice
            // meanwhile.
            return new PendingMarsDestinationPreparation(
                    dimension,
                    plan,
                    DestinationPrepStage.WAITING_FOR_TERRAIN,
                    supportsToPlace,
                    placedSupports,
                    nextSupportIndex,
                    terrainLoadCycles + 1,
                    placeAccessOnArrival,
                    failure);
        }

        private PendingMarsDestinationPreparation withStage(DestinationPrepStage nextStage) {
            return new PendingMarsDestinationPreparation(
                    dimension,
                    plan,
                    nextStage,
                    supportsToPlace,
                    placedSupports,
                    nextSupportIndex,
                    terrainLoadCycles,
                    placeAccessOnArrival,
                    failure);
        }

        /**
         * Removes only supports this prep recorded as placed, and only where the block type still
         * matches.
         */
        void cleanup(ServerLevel level) {
            RocketLaunchController.cleanupSupportBlocks(level, placedSupports);
        }

        /**
         * Compares dimension, core, origin and facing only; the access flag and site details do
         * not affect reuse.
         */
        boolean matches(ResourceKey<Level> otherDimension, RocketTravelPlanner.MarsLandingPlan otherPlan) {
            return dimension.equals(otherDimension)
                    && plan.corePosition().equals(otherPlan.corePosition())
                    && plan.origin().equals(otherPlan.origin())
                    && plan.facing() == otherPlan.facing();
        }

        boolean ready() {
            return stage == DestinationPrepStage.READY;
        }

        boolean failed() {
            return stage == DestinationPrepStage.FAILED;
        }

        boolean complete() {
            return ready() || failed();
        }
    }

    /**
     * Stages of the staged landing-site preparation, in order; FAILED can follow PLACING_SUPPORTS.
     */
    private enum DestinationPrepStage {
        WAITING_FOR_TERRAIN,
        CLEARING,
        PLACING_SUPPORTS,
        READY,
        FAILED
    }

    /**
     * Immutable POI generation queue for one rocket, taking one placement per generateOne call.
     */
    private record PendingMarsPoiGeneration(
            ResourceKey<Level> dimension,
            RocketStateRecord record,
            List<MarsPoiPlacement.PlacedPoi> placements,
            int nextPlacementIndex) {
        private PendingMarsPoiGeneration {
            placements = List.copyOf(placements);
        }

        /**
         * The placements are whatever the POI service reports as missing for loaded chunks when
         * this is built.
         */
        static PendingMarsPoiGeneration forRocket(ServerLevel level, RocketStateRecord record) {
            return new PendingMarsPoiGeneration(
                    level.dimension(),
                    record,
                    MarsPoiGenerationService.missingLoadedPlacementsForRocket(level, record),
                    0);
        }

        /**
         * Generates the next placement and moves on; a complete queue returns an equal copy.
         */
        PendingMarsPoiGeneration generateOne(ServerLevel level) {
            int generatedIndex = nextPlacementIndex;
            if (generatedIndex < placements.size()) {
                MarsPoiGenerationService.generatePlacementForRocket(level, record, placements.get(generatedIndex));
                generatedIndex++;
            }
            return new PendingMarsPoiGeneration(dimension, record, placements, generatedIndex);
        }

        boolean complete() {
            return nextPlacementIndex >= placements.size();
        }
    }

    /**
     * A chunk coordinate pair with helpers for load checks and test ids.
     */
    private record MarsTerrainChunk(int x, int z) {
        BlockPos blockPos() {
            // The chunk's minimum x/z corner. hasChunkAt picks the chunk from x and z, so the
            // fixed y of 31 does not affect which chunk is checked. Example: chunk (-2, 3) gives
            // (-32, 31, 48).
            return new BlockPos(x * 16, 31, z * 16);
        }

        String id() {
            return x + "," + z;
        }
    }

    /**
     * A complete body found at a core: template origin, detected facing and lower door position.
     */
    private record PlacedRocket(BlockPos origin, Direction templateFacing, BlockPos doorLowerPos) {
    }

    /**
     * Debug scan result, which also keeps the core position found by the scan.
     */
    private record DebugPlacedRocket(BlockPos corePos, BlockPos origin, Direction templateFacing, BlockPos doorLowerPos) {
    }

    /**
     * Validator result together with the cells that still need placing.
     */
    private record TemplatePreparation(
            RocketPlacementValidator.PlacementResult placement,
            List<RocketStructureTemplate.Cell> cellsToPlace) {
    }

    /**
     * Result of landing-site preparation; on success the message and component are empty.
     */
    private record DestinationPreparationResult(boolean success, String message, Component component) {
        static DestinationPreparationResult ok() {
            return new DestinationPreparationResult(true, "", Component.empty());
        }

        /**
         * The fallback is formatted only when arguments are given, and the translatable component
         * gets the same arguments.
         */
        static DestinationPreparationResult fail(String translationKey, String fallback, Object... args) {
            return new DestinationPreparationResult(
                    false,
                    args.length == 0 ? fallback : fallback.formatted(args),
                    Component.translatable(translationKey, args));
        }
    }

    /**
     * Target position and block state of one support block.
     */
    private record SupportBlock(BlockPos pos, BlockState state) {
    }

    /**
     * Template extent relative to the origin; there is no minY because clearing starts at the
     * landing height.
     */
    private record CellBounds(int minX, int maxX, int maxY, int minZ, int maxZ) {
    }

    /**
     * Result of a door check, with a plain message and a translatable component.
     */
    private record DoorCheck(boolean valid, String message, Component component) {
        static DoorCheck ok() {
            return new DoorCheck(true, "", Component.empty());
        }

        static DoorCheck invalid(String translationKey, String fallback, Object... args) {
            return new DoorCheck(false, args.length == 0 ? fallback : fallback.formatted(args), Component.translatable(translationKey, args));
        }
    }

    /**
     * Launch outcome with a plain fallback message and a translatable component built from the
     * same key.
     */
    public record LaunchResult(boolean success, String message, Component component) {
        public static LaunchResult success(String translationKey, String fallback, Object... args) {
            return translated(true, translationKey, fallback, List.of(args), args);
        }

        public static LaunchResult fail(String translationKey, String fallback, Object... args) {
            return translated(false, translationKey, fallback, List.of(args), args);
        }

        /**
         * Takes separate argument lists, so the plain message and the translated component can be
         * built from different values, as startCountdown does for door failures.
         */
        public static LaunchResult fail(String translationKey, String fallback, List<Object> fallbackArgs, Object... componentArgs) {
            return translated(false, translationKey, fallback, fallbackArgs, componentArgs);
        }

        private static LaunchResult translated(boolean success, String translationKey, String fallback, List<Object> fallbackArgs, Object... componentArgs) {
            return new LaunchResult(success, formatFallback(fallback, fallbackArgs), Component.translatable(translationKey, componentArgs));
        }

        /**
         * The fallback is formatted only when arguments are given, so a fallback containing % is
         * safe to pass without arguments.
         */
        private static String formatFallback(String fallback, List<Object> args) {
            return args.isEmpty() ? fallback : fallback.formatted(args.toArray());
        }
    }

    /**
     * Outcome of a debug command with extra detail lines; details are copied.
     */
    public record DebugResult(boolean success, String message, List<String> details) {
        public DebugResult {
            details = List.copyOf(details);
        }

        public static DebugResult ok(String message) {
            return ok(message, List.of());
        }

        public static DebugResult ok(String message, List<String> details) {
            return new DebugResult(true, message, details);
        }

        public static DebugResult fail(String message) {
            return fail(message, List.of());
        }

        public static DebugResult fail(String message, List<String> details) {
            return new DebugResult(false, message, details);
        }
    }
}
