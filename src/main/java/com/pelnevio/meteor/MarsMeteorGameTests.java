/*
 * Runs one NeoForge GameTest that drives the meteor system through a whole lifecycle against a
 * live level: scheduling, candidate rejection, warning, impact, harvest, aborted impact,
 * reconciliation and debug forcing. The stages run in a fixed order and share one piece of state,
 * the MeteorState held in the level's PelnevioWorldState, so each stage starts from what the
 * previous one left behind. Some stages skip ahead by writing a hand-built state through
 * warningState or activeState. Chunks are forced and a flat patch of natural terrain is prepared
 * before any candidate is checked, because the protection checks and the impact all reuse that one
 * site.
 */
package com.pelnevio.meteor;

import com.google.gson.JsonElement;
import com.pelnevio.content.PelnevioItems;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.content.PelnevioTerrainBlocks;
import com.pelnevio.poi.MarsPoiCatalog;
import com.pelnevio.registry.PelnevioRegistries;
import com.pelnevio.rover.MarsRover;
import com.pelnevio.state.MarsPoiRecord;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.pelnevio.state.MeteorPhase;
import com.pelnevio.state.MeteorSite;
import com.pelnevio.state.MeteorState;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketId;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RouteBeaconRecord;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class MarsMeteorGameTests {
    /**
     * Test structure identifier used by both TestData builds in this class; registration and the
     * codec check use the same value.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("bastion/blocks/air");
    /**
     * Chunk radius forced around the search center; 5 gives an 11 by 11 square of 121 chunks.
     */
    private static final int TEST_CHUNK_RADIUS = 5;

    /**
     * Holds only static members and a nested test instance type, so it is never instantiated.
     */
    private MarsMeteorGameTests() {
    }

    /**
     * Registers an environment and a single test under the pelnevio namespace.
     * assertGameTestCodecEncodes rebuilds the same TestData argument list, so changes here should
     * be made there too, or the encode check no longer matches the registered test.
     */
    public static void register(final RegisterGameTestsEvent event) {
        final Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                id("mars_meteor_environment"),
                new TestEnvironmentDefinition.AllOf()
        );
        final TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                environment,
                EMPTY_STRUCTURE,
                2400,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0
        );
        // The registered instance runs meteorSchedulingImpactRecovery when the framework executes
        // it.
        event.registerTest(
                id("mars_meteor_scheduling_impact_recovery"),
                new MeteorGameTestInstance(data)
        );
    }

    /**
     * One sequential scenario with no setup between stages. Any assertion throws through
     * helper.assertionException and stops the run, so later stages assume every earlier one passed
     * and left its world and state changes in place.
     */
    private static void meteorSchedulingImpactRecovery(final GameTestHelper helper) {
        // Runs first, so a serialization failure is reported before the level or world state is
        // changed.
        assertGameTestCodecEncodes(helper);
        final ServerLevel mars = helper.getLevel();
        // Center column for the terrain search. floorDiv(8192, 16) = 512, so the forced square
        // covers chunks 507 to 517 on both axes, which is blocks 8112 to 8287.
        final BlockPos searchCenter = new BlockPos(8192, 72, 8192);
        // Forcing first keeps the candidate scan reading loaded chunks. The scan reaches at most
        // 48 + 4 = 52 blocks from the center (8140 to 8244), which stays inside the forced blocks.
        forceChunks(mars, searchCenter, TEST_CHUNK_RADIUS);
        final MarsMeteorSystem.CandidateResult candidate = prepareNaturalCandidate(
                helper,
                mars,
                searchCenter
        );
        final BlockPos site = candidate.site();

        // Mock player placed 16 blocks west of the site. Yaw -90 faces toward +X, so the player
        // looks at the site.
        final ServerPlayer player = helper.makeMockServerPlayerInLevel();
        final boolean teleported = player.teleportTo(
                mars,
                site.getX() - 16.0,
                site.getY(),
                site.getZ() + 0.5,
                Set.of(),
                -90.0f,
                0.0f,
                false
        );
        // The later stages need this player inside the Mars level as an observer.
        assertTrue(
                helper,
                teleported,
                "test observer should enter Mars"
        );
        // Sets the dimension's default clock to 24000 ticks, one vanilla day length, so later day
        // arithmetic through marsDay starts from a known tick.
        setDefaultClockTime(mars, 24000L);

        final PelnevioWorldState worldState = PelnevioState.world(mars);
        // Resets to the initial state so the schedule below is built with no earlier elapsed-day
        // history.
        worldState.putMeteorState(MeteorState.initial());

        // A first-ever scheduler pass must not inherit absent elapsed-day history. Re-entering
        // Mars at a later tick must retain the selected day rather than silently delaying from
        // the observation tick.
        var scheduled = MarsMeteorSystem.ensureSchedule(
                mars,
                worldState.meteorState(),
                0L
        );
        // orElseThrow fails the test if the first scheduler pass left no eligible day.
        final long scheduledDay = scheduled.nextEligibleDay().orElseThrow();
        assertTrue(
                helper,
                scheduledDay >= 2L && scheduledDay <= 4L,
                "first startup schedule must not occur before day two"
        );
        // A second pass at a later tick must return an equal state. If the day were rerolled or
        // shifted from the new tick, equality would fail.
        assertEquals(
                helper,
                scheduled,
                MarsMeteorSystem.ensureSchedule(
                        mars,
                        worldState.meteorState(),
                        24_000L
                ),
                "loading the persisted schedule must not reroll its selected day"
        );

        // 2048 blocks is 128 chunks past the site, far outside the forced 11-chunk square. For
        // example, a site at x 8200 gives chunk floorDiv(10248, 16) = 640, against a forced
        // maximum of 517.
        final int unloadedChunkX = Math.floorDiv(site.getX() + 2048, 16);
        final int unloadedChunkZ = Math.floorDiv(site.getZ() + 2048, 16);
        assertTrue(
                helper,
                mars.getChunkSource().getChunkNow(unloadedChunkX, unloadedChunkZ) == null,
                "unloaded candidate probe must begin unloaded"
        );
        // candidateSurface reports its rejection as a reason string, and this probe expects the
        // unloaded-chunk reason.
        assertEquals(
                helper,
                "chunk-not-loaded",
                MarsMeteorSystem.candidateSurface(
                        mars,
                        site.getX() + 2048,
                        site.getZ() + 2048
                ).reason(),
                "candidate validation must reject an unloaded chunk"
        );
        // The second null check shows that validation only reads already loaded chunks and did not
        // load the one it rejected.
        assertTrue(
                helper,
                mars.getChunkSource().getChunkNow(unloadedChunkX, unloadedChunkZ) == null,
                "candidate validation must not generate or load the rejected chunk"
        );
        // Protection checks run against the prepared site before any impact has changed it. They
        // use the freshly scheduled state, which has no prior sites.
        assertProtectionRules(
                helper,
                mars,
                player,
                candidate,
                scheduled
        );
        // The final argument is passed as given to the test hook. The hook must report true for
        // the natural blocks to count as restored.
        assertTrue(
                helper,
                MarsMeteorSystem.rollbackOnInjectedPlacementFailureForTest(
                        mars,
                        candidate,
                        scheduled,
                        2
                ),
                "failed transactional placement must restore every natural block"
        );

        // Iron marker 5 blocks east of the site, within the area the impact affects. It is checked
        // after impact to show that constructed blocks survive.
        final BlockPos constructedMarker = site.offset(5, 0, 0);
        mars.setBlock(constructedMarker, Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);

        // Jumps straight into WARNING at elapsed 0 for the selected site, skipping the natural
        // wait for the scheduled day.
        final MeteorState warning = warningState(scheduled, site, 0);
        worldState.putMeteorState(warning);
        // The first four updates see only the original observer.
        for (int update = 0; update < 4; update++) {
            MarsMeteorSystem.updateForTest(mars, List.of(player), false);
        }
        // Second observer 17 blocks east with yaw 90, facing west toward the site, joining partway
        // through the warning.
        final ServerPlayer lateObserver = helper.makeMockServerPlayerInLevel();
        lateObserver.teleportTo(
                mars,
                site.getX() + 17.0,
                site.getY(),
                site.getZ() + 0.5,
                Set.of(),
                90.0f,
                0.0f,
                false
        );
        // Indices 4 to 8 make five more updates, nine in all. The assertion below expects 90
        // elapsed ticks, so each update advances the warning by 10.
        for (int update = 4; update < 9; update++) {
            MarsMeteorSystem.updateForTest(mars, List.of(player, lateObserver), false);
        }
        final MeteorState persistedWarning = worldState.meteorState();
        assertEquals(helper, MeteorPhase.WARNING, persistedWarning.phase(), "warning phase before final step");
        assertEquals(helper, 90, persistedWarning.warningElapsedTicks(), "warning progress after nine updates");
        // Encodes and parses the mid-warning state through its codec. Equality shows that every
        // field, including elapsed ticks, survives persistence.
        final JsonElement encoded = MeteorState.CODEC
                .encodeStart(JsonOps.INSTANCE, persistedWarning)
                .getOrThrow();
        assertEquals(
                helper,
                persistedWarning,
                MeteorState.CODEC.parse(JsonOps.INSTANCE, encoded).getOrThrow(),
                "warning persistence round trip"
        );

        // Two players near the center complete the same transition. Only one may place or drop.
        MarsMeteorSystem.updateForTest(mars, List.of(player, lateObserver), false);
        // The tenth update reaches the final warning step and must turn the warning into an active
        // site at the same position.
        final MeteorState active = worldState.meteorState();
        assertEquals(helper, MeteorPhase.ACTIVE, active.phase(), "impact must activate one site");
        assertEquals(
                helper,
                site,
                active.activeSite().orElseThrow().position(),
                "active deposit position"
        );
        assertTrue(
                helper,
                mars.getBlockState(site).is(PelnevioStaticBlocks.METEORITE_DEPOSIT.get()),
                "impact must place a Meteorite Deposit"
        );
        // Counts deposits in a 9 by 4 by 9 box around the site, so a second deposit placed nearby
        // would also be caught.
        assertEquals(helper, 1L, depositCount(mars, site), "exactly one nearby deposit");
        assertTrue(
                helper,
                mars.getBlockState(constructedMarker).is(Blocks.IRON_BLOCK),
                "non-destructive explosion must preserve constructed marker"
        );
        // The impact scar must leave only air or natural terrain near the center, with at least
        // one Basalt or Iron Oxide block.
        assertScarNatural(helper, mars, candidate);
        // An update with the flag set to true must leave the active state exactly as it was while
        // the deposit is still in place.
        MarsMeteorSystem.updateForTest(mars, List.of(player, lateObserver), true);
        assertEquals(
                helper,
                active,
                worldState.meteorState(),
                "an unharvested active site must block further scheduling"
        );
        assertEquals(
                helper,
                1L,
                depositCount(mars, site),
                "simultaneous observers must not duplicate the impact deposit"
        );
        // Event id of the completed impact, used later to check that the id advances by exactly
        // one.
        final long completedEvent = active.eventId();

        // Survival mode and a diamond pickaxe make the break go through the normal player harvest
        // path, so loot drops as item entities.
        player.setGameMode(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        assertTrue(helper, player.gameMode.destroyBlock(site), "survival pickaxe should harvest the Meteorite Deposit");
        // Sums stack counts instead of counting entities, because one item entity can hold several
        // fragments. For example, entities holding 2 and 1 give 3.
        final int fragmentDrops = mars.getEntitiesOfClass(
                ItemEntity.class,
                new AABB(site).inflate(3.0),
                item -> item.getItem().is(PelnevioItems.METEORITE_FRAGMENT.get())
        ).stream().mapToInt(item -> item.getItem().getCount()).sum();
        assertTrue(
                helper,
                fragmentDrops >= 3 && fragmentDrops <= 5,
                "deposit must drop exactly three to five Meteorite Fragments, found " + fragmentDrops
        );

        // Exercise the direct-completion entry point for idempotence. Its duplicate call must
        // not deliver additional loot.
        assertTrue(
                helper,
                MarsMeteorSystem.completeLoadedDeposit(mars, site, player),
                "active deposit completion should match exactly once"
        );
        // The second call on the same site must return false, which shows that completion is
        // guarded against repeats.
        assertTrue(
                helper,
                !MarsMeteorSystem.completeLoadedDeposit(mars, site, player),
                "duplicate completion must not run twice"
        );
        // Counts again with the same box and filter as before, so any extra loot from the
        // completion calls would appear as a difference.
        final int dropsAfterDuplicate = mars.getEntitiesOfClass(
                ItemEntity.class,
                new AABB(site).inflate(3.0),
                item -> item.getItem().is(PelnevioItems.METEORITE_FRAGMENT.get())
        ).stream().mapToInt(item -> item.getItem().getCount()).sum();
        assertEquals(
                helper,
                fragmentDrops,
                dropsAfterDuplicate,
                "duplicate completion must not create additional fragment loot"
        );

        // After harvest and completion the state must be back to IDLE with the finished site kept
        // in history.
        final MeteorState recovered = worldState.meteorState();
        assertEquals(helper, MeteorPhase.IDLE, recovered.phase(), "harvest should return scheduler to idle");
        assertEquals(helper, completedEvent + 1L, recovered.eventId(), "harvest should advance stable event id");
        assertEquals(helper, 1, recovered.completedSites().size(), "harvest should retain completed site");
        // Days between now and the next eligible day. For example, current day 1 and next eligible
        // day 4 give a delay of 3, which is inside the required 2 to 4.
        final long recoveryDelay = recovered.nextEligibleDay().orElseThrow()
                - MarsMeteorRules.marsDay(mars.getDefaultClockTime());
        assertTrue(
                helper,
                recoveryDelay >= 2L && recoveryDelay <= 4L,
                "harvest schedule must be two to four days later"
        );

        // An entity in the danger zone at the final warning step aborts impact without
        // deposit placement and schedules a bounded retry.
        final Entity blocker = EntityTypes.ARMOR_STAND.create(mars, EntitySpawnReason.COMMAND);
        // create can return null, and without the entity the abort check would test nothing.
        if (blocker == null) {
            throw helper.assertionException(Component.literal("Could not create impact safety blocker"));
        }
        // Centers the armor stand on the site column so it is inside the danger zone whatever its
        // radius.
        blocker.snapTo(site.getX() + 0.5, site.getY(), site.getZ() + 0.5);
        mars.addFreshEntity(blocker);
        // Elapsed 90 is the same point the nine earlier updates reached, so the single update
        // below is the final warning step.
        worldState.putMeteorState(warningState(recovered, site, 90));
        MarsMeteorSystem.updateForTest(mars, List.of(player), false);
        final MeteorState aborted = worldState.meteorState();
        assertEquals(helper, MeteorPhase.IDLE, aborted.phase(), "entity danger-zone entry must abort impact");
        // The retry tick must be at least 1200 ticks after the current default clock time. This
        // bounds how soon an aborted impact can try again.
        assertTrue(
                helper,
                aborted.nextRetryTick() >= mars.getDefaultClockTime() + 1_200L,
                "aborted impact must use bounded retry delay"
        );
        // The site was harvested earlier, so air here shows that the aborted impact placed
        // nothing.
        assertTrue(
                helper,
                mars.getBlockState(site).isAir(),
                "aborted impact must not place a deposit"
        );
        // Removed so the armor stand cannot block the reconciliation and debug stages that reuse
        // the site.
        blocker.discard();

        // A loaded active site without its deposit completes once without recreating the deposit.
        final int historyBeforeReconcile = aborted.completedSites().size();
        // Forces ACTIVE at the site while the block there is still air, giving an active record
        // with no deposit behind it.
        worldState.putMeteorState(activeState(aborted, site, false));
        MarsMeteorSystem.updateForTest(
                mars,
                List.of(player, lateObserver),
                true
        );
        final MeteorState reconciled = worldState.meteorState();
        assertEquals(
                helper,
                MeteorPhase.IDLE,
                reconciled.phase(),
                "loaded active site missing its deposit must complete without replacement"
        );
        assertEquals(
                helper,
                historyBeforeReconcile + 1,
                reconciled.completedSites().size(),
                "missing active deposit must enter completed history exactly once"
        );
        assertTrue(
                helper,
                mars.getBlockState(site).isAir(),
                "reconciliation must not recreate a missing deposit"
        );

        // Debug force replaces the active state and keeps the superseded site in completed history.
        player.teleportTo(
                mars,
                site.getX() - 11.8,
                site.getY(),
                site.getZ() + 0.5,
                Set.of(),
                -90.0f,
                0.0f,
                false
        );
        // Puts a deposit back at the site so the debug replacement has a loaded deposit to remove.
        mars.setBlock(
                site,
                PelnevioStaticBlocks.METEORITE_DEPOSIT.get().defaultBlockState(),
                Block.UPDATE_ALL
        );
        // Marks the active site as debug-forced before the first force call replaces it.
        worldState.putMeteorState(activeState(reconciled, site, true));
        final int historyBeforeDebugReplacement = worldState.meteorState().completedSites().size();
        // The player was moved 11.8 blocks west facing +X, so the force looks for ground ahead of
        // the player, toward the prepared area.
        final MarsMeteorSystem.DebugResult firstForce = MarsMeteorSystem.forceWarningForTest(player);
        assertTrue(helper, firstForce.success(), "debug force should select visible natural ground ahead");
        final MeteorState firstDebug = worldState.meteorState();
        assertTrue(
                helper,
                firstDebug.activeSite().orElseThrow().debugForced(),
                "debug warning should retain debug flag"
        );
        assertTrue(
                helper,
                mars.getBlockState(site).isAir(),
                "debug replacement must remove the old loaded deposit without loot"
        );
        assertEquals(
                helper,
                historyBeforeDebugReplacement + 1,
                firstDebug.completedSites().size(),
                "debug replacement must retain the superseded site in completed history"
        );

        // The second force runs while the first debug warning is still current, so it tests
        // replacing a warning and not an active site.
        final MarsMeteorSystem.DebugResult secondForce = MarsMeteorSystem.forceWarningForTest(player);
        assertTrue(
                helper,
                secondForce.success(),
                "debug force should replace an existing warning"
        );
        // The event id must increase on each replacement, so the two debug events are never
        // confused.
        assertTrue(
                helper,
                worldState.meteorState().eventId() > firstDebug.eventId(),
                "replacing a debug warning should advance event id"
        );

        // Reached only when every stage above has passed.
        helper.succeed();
    }

    /**
     * Checks each protection reason from candidateAt one at a time at the prepared site. Each
     * probe is undone before the next, so only one protection applies when the expected reason is
     * compared.
     */
    private static void assertProtectionRules(
            final GameTestHelper helper,
            final ServerLevel mars,
            final ServerPlayer player,
            final MarsMeteorSystem.CandidateResult candidate,
            final MeteorState state
    ) {
        final BlockPos site = candidate.site();
        final List<ServerPlayer> players = List.of(player);

        // Machine probe 10 blocks east of the site. Its original state is saved so the terrain can
        // be restored after the loop.
        final BlockPos machine = site.offset(10, 0, 0);
        final BlockState originalMachineState = mars.getBlockState(machine);
        // Each of the eight machine blocks is placed in turn at the same spot and must produce the
        // machine reason.
        for (final var protectedMachine : List.of(
                PelnevioStaticBlocks.HABITAT_CORE,
                PelnevioStaticBlocks.SOLAR_PANEL,
                PelnevioStaticBlocks.BATTERY,
                PelnevioStaticBlocks.WATER_PROCESSOR,
                PelnevioStaticBlocks.WATER_TANK,
                PelnevioStaticBlocks.GREENHOUSE_TRAY,
                PelnevioStaticBlocks.GREENHOUSE_LAMP,
                PelnevioStaticBlocks.OXYGEN_GENERATOR
        )) {
            mars.setBlock(machine, protectedMachine.get().defaultBlockState(), Block.UPDATE_ALL);
            assertEquals(
                    helper,
                    "machine-safety-radius",
                    MarsMeteorSystem.candidateAt(
                            mars,
                            site.getX(),
                            site.getZ(),
                            players,
                            state,
                            false
                    ).reason(),
                    protectedMachine.get().getName().getString() + " protection"
            );
        }
        // Restores the saved state so the machine probe does not mask the later protection
        // reasons.
        mars.setBlock(machine, originalMachineState, Block.UPDATE_ALL);

        final Vec3 originalPlayerPosition = player.position();
        // Moves the player to 7 blocks west of the site, nearer than the 16 blocks used by the
        // main scenario.
        player.setPos(site.getX() - 7.0, site.getY(), site.getZ() + 0.5);
        assertEquals(
                helper,
                "player-safety-radius",
                MarsMeteorSystem.candidateAt(
                        mars,
                        site.getX(),
                        site.getZ(),
                        players,
                        state,
                        false
                ).reason(),
                "player protection"
        );
        // Returns the player to its earlier position so later checks and the main scenario are not
        // affected.
        player.setPos(originalPlayerPosition);

        // The block under the site is replaced with iron, so the check sees a constructed surface.
        final BlockPos centerSurface = site.below();
        final BlockState originalSurface = mars.getBlockState(centerSurface);
        mars.setBlock(centerSurface, Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(
                helper,
                "non-natural-surface",
                MarsMeteorSystem.candidateAt(
                        mars,
                        site.getX(),
                        site.getZ(),
                        players,
                        state,
                        false
                ).reason(),
                "constructed surface rejection"
        );
        mars.setBlock(centerSurface, originalSurface, Block.UPDATE_ALL);

        // Iron at the site itself fills the impact volume above the surface, which gives the
        // headroom rejection.
        mars.setBlock(site, Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(
                helper,
                "blocked-impact-volume",
                MarsMeteorSystem.candidateAt(
                        mars,
                        site.getX(),
                        site.getZ(),
                        players,
                        state,
                        false
                ).reason(),
                "constructed headroom rejection"
        );
        // Clears the site back to air, as prepareNaturalCandidate left it.
        mars.setBlock(site, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        final PelnevioWorldState worldState = PelnevioState.world(mars);
        final BlockPos beacon = site.offset(12, 0, 0);
        // Beacon record 12 blocks east in this dimension, removed right after the check.
        worldState.putRouteBeaconRecord(RouteBeaconRecord.at(
                mars.dimension(),
                beacon,
                false
        ));
        assertEquals(
                helper,
                "beacon-safety-radius",
                MarsMeteorSystem.candidateAt(
                        mars,
                        site.getX(),
                        site.getZ(),
                        players,
                        state,
                        false
                ).reason(),
                "Route Beacon protection"
        );
        worldState.removeRouteBeaconRecord(mars.dimension(), beacon);

        // A fixed id, so the same rocket record can be removed after the check.
        final RocketId rocketId = new RocketId(UUID.fromString("60000000-0000-0000-0000-000000000001"));
        // Deployed rocket whose endpoint lies 20 blocks east in this dimension, with no other
        // endpoints.
        final RocketStateRecord rocket = RocketStateRecord.deployed(
                rocketId,
                Optional.empty(),
                Optional.empty(),
                new RocketEndpoint(
                        mars.dimension(),
                        site.offset(20, 0, 0)
                ),
                Direction.NORTH
        );
        worldState.putRocket(rocket);
        assertEquals(
                helper,
                "rocket-safety-radius",
                MarsMeteorSystem.candidateAt(
                        mars,
                        site.getX(),
                        site.getZ(),
                        players,
                        state,
                        false
                ).reason(),
                "rocket protection"
        );
        worldState.removeRocket(rocketId);

        final String placementId = "meteor-gametest";
        // POI record holding the site and a point 20 blocks east, removed by the same placement id
        // and catalog id.
        worldState.putPoiRecord(new MarsPoiRecord(
                placementId,
                MarsPoiCatalog.INACTIVE_SURVEY_ROVER.id(),
                site,
                site.offset(20, 0, 0)
        ));
        assertEquals(
                helper,
                "poi-safety-radius",
                MarsMeteorSystem.candidateAt(
                        mars,
                        site.getX(),
                        site.getZ(),
                        players,
                        state,
                        false
                ).reason(),
                "authored POI protection"
        );
        worldState.removePoiRecord(placementId, MarsPoiCatalog.INACTIVE_SURVEY_ROVER.id());

        // The rover's create can return null, which is turned into an assertion failure below.
        final MarsRover rover = PelnevioRegistries.MARS_ROVER
                .get()
                .create(mars, EntitySpawnReason.COMMAND);
        if (rover == null) {
            throw helper.assertionException(Component.literal("Could not create rover protection probe"));
        }
        // x + 10.5 centers the rover on the column 10 blocks east of the site.
        rover.snapTo(site.getX() + 10.5, site.getY(), site.getZ() + 0.5);
        mars.addFreshEntity(rover);
        assertEquals(
                helper,
                "vehicle-safety-radius",
                MarsMeteorSystem.candidateAt(
                        mars,
                        site.getX(),
                        site.getZ(),
                        players,
                        state,
                        false
                ).reason(),
                "Mars vehicle protection"
        );
        rover.discard();

        // Idle state whose completed history holds one site 40 blocks east. Only this argument
        // separates the call from the plain state used above.
        final MeteorState priorSite = new MeteorState(
                1,
                MeteorPhase.IDLE,
                state.eventId(),
                state.nextEligibleDay(),
                0L,
                0L,
                Optional.empty(),
                0,
                "waiting",
                List.of(new MeteorSite(
                        "prior",
                        site.offset(40, 0, 0),
                        false
                ))
        );
        assertEquals(
                helper,
                "prior-site-safety-radius",
                MarsMeteorSystem.candidateAt(
                        mars,
                        site.getX(),
                        site.getZ(),
                        players,
                        priorSite,
                        false
                ).reason(),
                "previous meteor site protection"
        );
    }

    /**
     * Builds a WARNING state from source at the given elapsed ticks, keeping its event id,
     * schedule, attempt sequence and history. The site id joins the event id to a prefix, so event
     * 3 gives "meteor-3", and the site is not debug-forced.
     */
    private static MeteorState warningState(
            final MeteorState source,
            final BlockPos site,
            final int elapsed
    ) {
        return new MeteorState(
                1,
                MeteorPhase.WARNING,
                source.eventId(),
                source.nextEligibleDay(),
                0L,
                source.attemptSequence(),
                Optional.of(new MeteorSite("meteor-" + source.eventId(), site, false)),
                elapsed,
                "candidate accepted",
                source.completedSites()
        );
    }

    /**
     * Builds an ACTIVE state at the given site with the same layout as warningState. Elapsed is
     * 100, the value reached after ten updates of 10 ticks each.
     */
    private static MeteorState activeState(
            final MeteorState source,
            final BlockPos site,
            final boolean debugForced
    ) {
        return new MeteorState(
                1,
                MeteorPhase.ACTIVE,
                source.eventId(),
                source.nextEligibleDay(),
                0L,
                source.attemptSequence(),
                Optional.of(new MeteorSite("meteor-" + source.eventId(), site, debugForced)),
                100,
                "impact site active",
                source.completedSites()
        );
    }

    /**
     * Scans a grid around center for a column whose surrounding disk is nearly level, turns that
     * disk into bare Regolith, and returns the first spot candidateSurface accepts. Fails the test
     * if none of the 625 grid spots works.
     */
    private static MarsMeteorSystem.CandidateResult prepareNaturalCandidate(
            final GameTestHelper helper,
            final ServerLevel mars,
            final BlockPos center
    ) {
        // Offsets from -48 to 48 in steps of 4 give 25 values per axis, scanned row by row along
        // z.
        for (int z = -48; z <= 48; z += 4) {
            for (int x = -48; x <= 48; x += 4) {
                final int candidateX = center.getX() + x;
                final int candidateZ = center.getZ() + z;
                // Sentinels, so the first sampled height sets both the minimum and the maximum.
                int minimumY = Integer.MAX_VALUE;
                int maximumY = Integer.MIN_VALUE;
                for (int dz = -4; dz <= 4; dz++) {
                    for (int dx = -4; dx <= 4; dx++) {
                        // Keeps columns within radius 4, which is 49 columns of the 81 in the
                        // square.
                        if (dx * dx + dz * dz <= 16) {
                            final int y = expectedSurfaceY(
                                    mars,
                                    candidateX + dx,
                                    candidateZ + dz
                            );
                            minimumY = Math.min(minimumY, y);
                            maximumY = Math.max(maximumY, y);
                        }
                    }
                }
                // Allows at most 2 blocks of height spread. For example, heights 70 to 72 pass and
                // 70 to 73 are skipped.
                if (maximumY - minimumY <= 2) {
                    for (int dz = -4; dz <= 4; dz++) {
                        for (int dx = -4; dx <= 4; dx++) {
                            if (dx * dx + dz * dz <= 16) {
                                final int y = expectedSurfaceY(
                                        mars,
                                        candidateX + dx,
                                        candidateZ + dz
                                );
                                final BlockPos surface = new BlockPos(
                                        candidateX + dx,
                                        y,
                                        candidateZ + dz
                                );
                                // Writes Regolith at each column's own generated height, so the
                                // patch keeps its small height differences instead of being
                                // flattened.
                                mars.setBlock(
                                        surface,
                                        PelnevioTerrainBlocks.REGOLITH.get().defaultBlockState(),
                                        Block.UPDATE_ALL
                                );
                                // Clears four blocks above each surface block so nothing stands
                                // over the patch.
                                for (int above = 1; above <= 4; above++) {
                                    mars.setBlock(
                                            surface.above(above),
                                            Blocks.AIR.defaultBlockState(),
                                            Block.UPDATE_ALL
                                    );
                                }
                            }
                        }
                    }
                    // Flattened disks can still fail validation, in which case the scan moves on
                    // to the next grid spot.
                    final MarsMeteorSystem.CandidateResult result = MarsMeteorSystem.candidateSurface(
                            mars,
                            candidateX,
                            candidateZ
                    );
                    if (result.ok()) {
                        return result;
                    }
                }
            }
        }
        throw helper.assertionException(
                Component.literal("Could not find loaded flat Mars meteor test terrain")
        );
    }

    /**
     * Reads the generator's predicted surface instead of the loaded blocks. The minus one turns
     * the heightmap's first open height into the top solid block.
     */
    private static int expectedSurfaceY(
            final ServerLevel level,
            final int x,
            final int z
    ) {
        return level.getChunkSource().getGenerator()
                .getBaseHeight(
                        x,
                        z,
                        Heightmap.Types.WORLD_SURFACE_WG,
                        level,
                        level.getChunkSource().randomState()
                ) - 1;
    }

    /**
     * Counts deposits in the inclusive box from (-4, -1, -4) to (4, 2, 4) around the site, which
     * is 324 positions.
     */
    private static long depositCount(
            final ServerLevel level,
            final BlockPos site
    ) {
        long count = 0;
        for (final BlockPos pos : BlockPos.betweenClosed(
                site.offset(-4, -1, -4),
                site.offset(4, 2, 4)
        )) {
            if (level.getBlockState(pos).is(PelnevioStaticBlocks.METEORITE_DEPOSIT.get())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Walks the candidate's columns within radius 3 of the site. It fails on any block that is
     * neither air nor natural terrain, and requires at least one Basalt or Iron Oxide block.
     */
    private static void assertScarNatural(
            final GameTestHelper helper,
            final ServerLevel level,
            final MarsMeteorSystem.CandidateResult candidate
    ) {
        int changed = 0;
        for (final var column : candidate.columns()) {
            final int dx = column.position().getX() - candidate.site().getX();
            final int dz = column.position().getZ() - candidate.site().getZ();
            // dx² + dz² above 9 is outside radius 3. For example, (2, 2) gives 8 and is checked,
            // while (3, 1) gives 10 and is skipped.
            if (dx * dx + dz * dz > 9) {
                continue;
            }
            final BlockStateKind kind = blockStateKind(level, column.position());
            if (kind == BlockStateKind.UNEXPECTED) {
                throw helper.assertionException(Component.literal(
                        "Meteor scar used unexpected block at "
                                + column.position().toShortString()
                ));
            }
            // Natural blocks are also counted as scar replacements only when they are Basalt or
            // Iron Oxide, so plain Regolith or Stone adds nothing.
            if (level.getBlockState(column.position()).is(PelnevioTerrainBlocks.BASALT.get())
                    || level.getBlockState(column.position()).is(PelnevioTerrainBlocks.IRON_OXIDE.get())) {
                changed++;
            }
        }
        assertTrue(
                helper,
                changed > 0,
                "meteor scar should contain deterministic Basalt or Iron Oxide replacements"
        );
    }

    /**
     * Sorts a block into air, one of the five natural terrain blocks, or anything else. Only the
     * last case fails the scar check.
     */
    private static BlockStateKind blockStateKind(final ServerLevel level, final BlockPos pos) {
        if (level.getBlockState(pos).isAir()) {
            return BlockStateKind.AIR;
        }
        if (level.getBlockState(pos).is(PelnevioTerrainBlocks.REGOLITH.get())
                || level.getBlockState(pos).is(PelnevioTerrainBlocks.STONE.get())
                || level.getBlockState(pos).is(PelnevioTerrainBlocks.BASALT.get())
                || level.getBlockState(pos).is(PelnevioTerrainBlocks.IRON_OXIDE.get())
                || level.getBlockState(pos).is(PelnevioTerrainBlocks.ICE_ORE.get())) {
            return BlockStateKind.NATURAL;
        }
        return BlockStateKind.UNEXPECTED;
    }

    /**
     * Loads and then forces every chunk in a square of radius chunks around center, so the terrain
     * stays loaded for the rest of the test.
     */
    private static void forceChunks(
            final ServerLevel level,
            final BlockPos center,
            final int radius
    ) {
        final int centerChunkX = Math.floorDiv(center.getX(), 16);
        final int centerChunkZ = Math.floorDiv(center.getZ(), 16);
        for (int chunkX = centerChunkX - radius; chunkX <= centerChunkX + radius; chunkX++) {
            for (int chunkZ = centerChunkZ - radius; chunkZ <= centerChunkZ + radius; chunkZ++) {
                // getChunk loads or generates the chunk now, so it is in memory before it is
                // forced.
                level.getChunk(chunkX, chunkZ);
                level.setChunkForced(chunkX, chunkZ, true);
            }
        }
    }

    /**
     * Does nothing when the dimension has no default clock. In that case later reads of
     * getDefaultClockTime are not set by this test.
     */
    private static void setDefaultClockTime(final ServerLevel level, final long ticks) {
        level.dimensionType().defaultClock().ifPresent(clock ->
                level.getServer().clockManager().setTotalTicks(clock, ticks)
        );
    }

    /**
     * Builds an instance with a direct environment holder and encodes it through
     * GameTestInstance.DIRECT_CODEC. The output must contain a max_ticks key.
     */
    private static void assertGameTestCodecEncodes(final GameTestHelper helper) {
        final TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
                Holder.direct(new TestEnvironmentDefinition.AllOf()),
                EMPTY_STRUCTURE,
                2400,
                0,
                true,
                Rotation.NONE,
                false,
                1,
                1,
                true,
                0
        );
        final MeteorGameTestInstance instance = new MeteorGameTestInstance(data);
        // getOrThrow raises a RuntimeException when encoding fails, and the catch turns it into a
        // GameTest assertion carrying its message.
        try {
            final JsonElement encoded = GameTestInstance.DIRECT_CODEC
                    .encodeStart(JsonOps.INSTANCE, instance)
                    .getOrThrow();
            assertTrue(
                    helper,
                    encoded.getAsJsonObject().has("max_ticks"),
                    "meteor GameTest codec max_ticks"
            );
        } catch (final RuntimeException exception) {
            throw helper.assertionException(Component.literal(
                    "Meteor GameTest codec failed: " + exception.getMessage()
            ));
        }
    }

    /**
     * Turns a false condition into a GameTest failure with the context text as its message.
     */
    private static void assertTrue(
            final GameTestHelper helper,
            final boolean condition,
            final String context
    ) {
        if (!condition) {
            throw helper.assertionException(Component.literal(context));
        }
    }

    /**
     * Objects.equals makes a null on either side safe to compare. The failure text includes both
     * values through their string forms.
     */
    private static <T> void assertEquals(
            final GameTestHelper helper,
            final T expected,
            final T actual,
            final String context
    ) {
        if (!Objects.equals(expected, actual)) {
            throw helper.assertionException(Component.literal(
                    context + " expected " + expected + ", found " + actual
            ));
        }
    }

    /**
     * Every test and environment id registered here uses the pelnevio namespace.
     */
    private static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }

    /**
     * The three results blockStateKind can return.
     */
    private enum BlockStateKind {
        AIR,
        NATURAL,
        UNEXPECTED
    }

    /**
     * The single test instance type. It holds only the framework's TestData and runs the meteor
     * scenario.
     */
    public static final class MeteorGameTestInstance extends GameTestInstance {
        /**
         * Map codec with one TestData field, read back through infoForCodec and rebuilt with the
         * public constructor.
         */
        public static final MapCodec<MeteorGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(
                instance -> instance.group(TestData.CODEC.forGetter(
                        MeteorGameTestInstance::infoForCodec
                )).apply(instance, MeteorGameTestInstance::new)
        );

        public MeteorGameTestInstance(final TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        /**
         * Getter for the codec's only field, returning the instance's TestData.
         */
        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return this.info();
        }

        /**
         * Each run of this instance runs the whole meteor scenario once.
         */
        @Override
        public void run(final GameTestHelper helper) {
            meteorSchedulingImpactRecovery(helper);
        }

        /**
         * Returns this class's codec, which the encode check in assertGameTestCodecEncodes relies
         * on.
         */
        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            return CODEC;
        }

        /**
         * Human-readable label for this test instance type.
         */
        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio meteor scheduling, impact, safety, and recovery GameTest");
        }
    }
}
