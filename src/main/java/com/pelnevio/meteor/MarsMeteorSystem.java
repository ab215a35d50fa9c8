/*
 * Runs a meteor event on the Mars surface as a saved state machine that moves from IDLE to WARNING
 * to ACTIVE and back to IDLE. serverTick limits work to one pass per loop interval, and only while
 * players are on Mars. update then branches on the phase: a warning advances on every pass, while
 * scheduling attempts and active-site checks wait for scheduler ticks. A candidate site comes from
 * seeded hashes around a sorted player list. It must be flat, open, natural ground away from
 * players, rockets, machines, beacons, points of interest, earlier sites and vehicles. When the
 * warning ends, the impact rechecks the site, explodes, and places scar and deposit blocks,
 * undoing them on failure. Every transition is stored through save as a fresh MeteorState built by
 * copy.
 */
package com.pelnevio.meteor;

import com.pelnevio.Pelnevio;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.content.PelnevioTerrainBlocks;
import com.pelnevio.poi.MarsPoiCatalog;
import com.pelnevio.poi.MarsPoiStructureCatalog;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.pelnevio.state.MarsPoiRecord;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.pelnevio.state.MeteorPhase;
import com.pelnevio.state.MeteorSite;
import com.pelnevio.state.MeteorState;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RouteBeaconRecord;
import com.pelnevio.storm.DustStormController;
import com.pelnevio.world.MarsDimensions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MarsMeteorSystem {
    /**
     * Entity type tag that vehicleNear matches against, so any entity type listed in it blocks a
     * candidate site nearby.
     */
    public static final TagKey<EntityType<?>> MARS_VEHICLES = TagKey.create(Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("pelnevio", "mars_vehicles"));
    /**
     * Orders players by UUID string, so the same hash picks the same player no matter how the
     * server lists players.
     */
    private static final Comparator<ServerPlayer> PLAYER_ORDER = Comparator.comparing(player -> player.getUUID().toString());
    /**
     * Per-server count of ticks passed inside the current scheduler interval. Weak keys let an
     * entry go once its server is no longer referenced.
     */
    private static final Map<MinecraftServer, Integer> SCHEDULER_LOOP_TICKS = new WeakHashMap<>();
    /**
     * Blocks whose presence within MACHINE_SAFE_RADIUS rejects a candidate site.
     */
    private static final Predicate<BlockState> TRACKED_MACHINE = state -> state.is(PelnevioStaticBlocks.HABITAT_CORE.get())
            || state.is(PelnevioStaticBlocks.SOLAR_PANEL.get())
            || state.is(PelnevioStaticBlocks.BATTERY.get())
            || state.is(PelnevioStaticBlocks.WATER_PROCESSOR.get())
            || state.is(PelnevioStaticBlocks.WATER_TANK.get())
            || state.is(PelnevioStaticBlocks.GREENHOUSE_TRAY.get())
            || state.is(PelnevioStaticBlocks.GREENHOUSE_LAMP.get())
            || state.is(PelnevioStaticBlocks.OXYGEN_GENERATOR.get());
    /**
     * Matches placed route beacon blocks. This catches beacons found in loaded chunks even when
     * the saved route beacon records do not list them.
     */
    private static final Predicate<BlockState> ROUTE_BEACON = state -> state.is(PelnevioStaticBlocks.ROUTE_BEACON.get());

    private MarsMeteorSystem() {
    }

    public static void serverTick(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        // Only every LOOP_INTERVAL_TICKS-th server tick does any work, so every later count
        // advances in steps of that interval.
        if (server.getTickCount() % MarsMeteorRules.LOOP_INTERVAL_TICKS != 0) return;
        ServerLevel mars = server.getLevel(MarsDimensions.SURFACE);
        if (mars == null) return;
        List<ServerPlayer> players = marsPlayers(server);
        if (players.isEmpty()) return;
        MeteorState state = PelnevioState.world(mars).meteorState();
        boolean schedulerTick = false;
        // The scheduler counter is frozen during a warning. update advances a warning on every
        // pass regardless of schedulerTick, so warning time does not use up scheduler intervals.
        if (state.phase() != MeteorPhase.WARNING) {
            int elapsed = advanceSchedulerLoop(SCHEDULER_LOOP_TICKS.getOrDefault(server, 0));
            SCHEDULER_LOOP_TICKS.put(server, elapsed);
            // True only when the counter wraps back to zero, which happens once per
            // SCHEDULER_INTERVAL_TICKS.
            schedulerTick = elapsed == 0;
        }
        update(mars, players, schedulerTick);
    }

    /**
     * Adds one loop interval and wraps at the scheduler interval, and floorMod keeps the result
     * non-negative. For instance, with values of 20 and 100 the counter goes 20, 40, 60, 80, 0, so
     * every fifth call reports a scheduler tick.
     */
    static int advanceSchedulerLoop(int elapsed) {
        return Math.floorMod(elapsed + MarsMeteorRules.LOOP_INTERVAL_TICKS, MarsMeteorRules.SCHEDULER_INTERVAL_TICKS);
    }
    /**
     * Test entry that sorts players the same way marsPlayers does and lets the caller choose
     * whether this pass counts as a scheduler tick.
     */
    static void updateForTest(ServerLevel level, List<ServerPlayer> players, boolean schedulerTick) {
        update(level, players.stream().sorted(PLAYER_ORDER).toList(), schedulerTick);
    }

    private static void update(ServerLevel level, List<ServerPlayer> players, boolean schedulerTick) {
        long absoluteTick = absoluteTick(level);
        PelnevioWorldState worldState = PelnevioState.world(level);
        // Runs on every pass, not just scheduler ticks, so a state with no eligible day gets one
        // scheduled and saved straight away.
        MeteorState state = ensureSchedule(level, worldState.meteorState(), absoluteTick);
        // Warnings skip the scheduler gate so the descent animation and countdown move on every
        // loop.
        if (state.phase() == MeteorPhase.WARNING) {
            advanceWarning(level, players, state, absoluteTick);
            return;
        }
        if (!schedulerTick) return;
        if (state.phase() == MeteorPhase.ACTIVE) {
            reconcileActiveSite(level, state, absoluteTick);
            return;
        }
        // An attempt needs both the scheduled Mars day and the retry tick to have been reached.
        // After a failed attempt, nextRetryTick holds the next try back by RETRY_TICKS even on the
        // eligible day. An empty day maps to Long.MAX_VALUE and never qualifies.
        if (MarsMeteorRules.marsDay(absoluteTick) >= state.nextEligibleDay().orElse(Long.MAX_VALUE) && absoluteTick >= state.nextRetryTick()) {
            attemptWarning(level, players, state, absoluteTick);
        }
    }

    /**
     * Returns the state unchanged if a day is already set. Otherwise it schedules the current Mars
     * day plus a seeded interval for this event, never earlier than day 2, and saves it. Example:
     * on day 0 with an interval of 1, max(2, 1) gives day 2. The event id, attempt sequence and
     * completed sites are kept, while the retry tick, site and warning counter are reset.
     */
    static MeteorState ensureSchedule(ServerLevel level, MeteorState state, long absoluteTick) {
        if (state.nextEligibleDay().isPresent()) return state;
        long day = Math.max(2L, MarsMeteorRules.marsDay(absoluteTick) + MarsMeteorRules.intervalDays(level.getSeed(), state.eventId()));
        MeteorState scheduled = copy(state, MeteorPhase.IDLE, state.eventId(), Optional.of(day), 0L, state.attemptSequence(), Optional.empty(), 0, "waiting for scheduled day", state.completedSites());
        save(level, scheduled);
        return scheduled;
    }

    /**
     * A rejected search keeps the phase IDLE and the same eligible day. It waits RETRY_TICKS and
     * bumps attemptSequence so the next search hashes to new positions. The rejection reason is
     * stored for debugStatus.
     */
    private static void attemptWarning(ServerLevel level, List<ServerPlayer> players, MeteorState state, long absoluteTick) {
        CandidateResult candidate = selectCandidate(level, players, state);
        if (!candidate.ok()) {
            save(level, copy(state, MeteorPhase.IDLE, state.eventId(), state.nextEligibleDay(), absoluteTick + MarsMeteorRules.RETRY_TICKS,
                    state.attemptSequence() + 1L, Optional.empty(), 0, candidate.reason(), state.completedSites()));
            return;
        }
        beginWarning(level, players, state, candidate, absoluteTick, false);
    }

    /**
     * Tries up to CANDIDATE_ATTEMPTS seeded positions and returns the first that passes
     * candidateAt. For each attempt, one hash picks a player, a second sets the angle, and
     * candidateDistance sets how far from that player to look. Rejection reasons are counted and
     * summarised if every attempt fails.
     */
    static CandidateResult selectCandidate(ServerLevel level, List<ServerPlayer> players, MeteorState state) {
        List<ServerPlayer> orderedPlayers = players.stream().sorted(PLAYER_ORDER).toList();
        if (orderedPlayers.isEmpty()) return CandidateResult.rejected("no Mars players");
        Map<String, Integer> rejections = new HashMap<>();
        for (int attempt = 0; attempt < MarsMeteorRules.CANDIDATE_ATTEMPTS; attempt++) {
            // Mixing in attemptSequence times 131 makes retries of the same event probe new spots.
            // Example: event 4 on attempt sequence 2 hashes with 4 + 262 = 266.
            long baseHash = MarsMeteorRules.hash(level.getSeed(), state.eventId() + state.attemptSequence() * 131L, attempt, 9201);
            ServerPlayer player = orderedPlayers.get((int) (baseHash % orderedPlayers.size()));
            long angleHash = MarsMeteorRules.hash(level.getSeed(), baseHash, attempt, 9202);
            // Dividing by 2^32 − 1 and multiplying by 2π maps a hash of 4,294,967,295 to exactly
            // one full turn and a hash of 0 to angle 0.
            double angle = angleHash / 4_294_967_295.0D * Math.PI * 2.0D;
            int distance = MarsMeteorRules.candidateDistance(level.getSeed(), baseHash, attempt);
            // Floor rather than truncation, so a point at x = -3.2 becomes block -4, not -3.
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            CandidateResult result = candidateAt(level, x, z, orderedPlayers, state, false);
            if (result.ok()) return result;
            rejections.merge(result.reason(), 1, Integer::sum);
        }
        String summary = MarsMeteorRules.rejectionSummary(rejections);
        return CandidateResult.rejected(summary.isEmpty() ? "no candidate attempts" : summary);
    }

    /**
     * Runs the surface checks first. The protection checks run only on an accepted surface and
     * only when ignoreProtection is false. Forced debug warnings, and their revalidation at
     * impact, pass true.
     */
    static CandidateResult candidateAt(ServerLevel level, int x, int z, List<ServerPlayer> players, MeteorState state, boolean ignoreProtection) {
        CandidateResult surface = candidateSurface(level, x, z);
        if (!surface.ok() || ignoreProtection) return surface;
        String protection = protectedAreaReason(level, surface.site(), players, state);
        return protection == null ? surface : CandidateResult.rejected(protection);
    }

    /**
     * Checks every column of a disc around (x, z). Each column must be in a loaded chunk, have a
     * natural block at its generated surface height, and have CLEAR_HEADROOM blocks of air above
     * it. The first failing column rejects the site. Afterwards the spread between the lowest and
     * highest surface must not exceed MAX_SURFACE_VARIATION.
     */
    static CandidateResult candidateSurface(ServerLevel level, int x, int z) {
        List<SurfaceColumn> columns = new ArrayList<>();
        int minimumY = Integer.MAX_VALUE;
        int maximumY = Integer.MIN_VALUE;
        for (int dz = -MarsMeteorRules.VALIDATION_RADIUS; dz <= MarsMeteorRules.VALIDATION_RADIUS; dz++) {
            for (int dx = -MarsMeteorRules.VALIDATION_RADIUS; dx <= MarsMeteorRules.VALIDATION_RADIUS; dx++) {
                // Keeps the disc of radius 4 inside the validation square. Example: offset (4, 0)
                // gives 16 and is kept, while (3, 3) gives 18 and is skipped.
                if (dx * dx + dz * dz > 16) continue;
                int columnX = x + dx;
                int columnZ = z + dz;
                LevelChunk chunk = loadedChunk(level, columnX, columnZ);
                if (chunk == null) return CandidateResult.rejected("chunk-not-loaded");
                // Uses generated terrain height rather than the live world. Ground that was dug
                // out leaves a non-natural block at this Y, and ground that was built on fills the
                // headroom, so either way the site is rejected.
                int surfaceY = expectedSurfaceY(level, columnX, columnZ);
                BlockPos surfacePos = new BlockPos(columnX, surfaceY, columnZ);
                BlockState surfaceState = chunk.getBlockState(surfacePos);
                if (!isNaturalSurface(surfaceState)) return CandidateResult.rejected("non-natural-surface");
                for (int above = 1; above <= MarsMeteorRules.CLEAR_HEADROOM; above++) {
                    BlockPos clearPos = surfacePos.above(above);
                    LevelChunk clearChunk = loadedChunk(level, clearPos.getX(), clearPos.getZ());
                    if (clearChunk == null || !clearChunk.getBlockState(clearPos).isAir()) {
                        return CandidateResult.rejected("blocked-impact-volume");
                    }
                }
                minimumY = Math.min(minimumY, surfaceY);
                maximumY = Math.max(maximumY, surfaceY);
                // The original block state is kept so placeImpact can skip columns that would not
                // change and restore the rest on rollback.
                columns.add(new SurfaceColumn(surfacePos, surfaceState));
            }
        }
        // Example: surfaces ranging from Y 64 to Y 67 give a spread of 3, which passes only if
        // MAX_SURFACE_VARIATION is at least 3.
        if (maximumY - minimumY > MarsMeteorRules.MAX_SURFACE_VARIATION) return CandidateResult.rejected("surface-too-steep");
        // The accepted site is the air block just above the centre column, where the deposit will
        // go. All validated columns travel with it for scar placement.
        return columns.stream()
                .filter(column -> column.position().getX() == x && column.position().getZ() == z)
                .findFirst()
                .map(center -> CandidateResult.accepted(center.position().above(), columns, false))
                .orElseGet(() -> CandidateResult.rejected("missing-center-column"));
    }

    /**
     * Returns the first reason that applies, in this order: players, rocket cores, machines,
     * beacon records, beacon blocks, points of interest, earlier sites and vehicles. It returns
     * null when the site passes all of them. A block scan that meets an unloaded chunk rejects the
     * site instead of treating it as clear.
     */
    private static String protectedAreaReason(ServerLevel level, BlockPos site, List<ServerPlayer> players, MeteorState state) {
        if (players.stream().anyMatch(player -> within(player.getX(), player.getZ(), site, MarsMeteorRules.PLAYER_SAFE_RADIUS))) return "player-safety-radius";
        if (rocketLocations(level).stream().anyMatch(position -> within(position, site, MarsMeteorRules.ROCKET_SAFE_RADIUS))) return "rocket-safety-radius";
        NearbyBlockResult machines = nearbyBlock(level, site, MarsMeteorRules.MACHINE_SAFE_RADIUS, TRACKED_MACHINE);
        if (machines == NearbyBlockResult.UNLOADED) return "machine-protection-chunk-not-loaded";
        if (machines == NearbyBlockResult.FOUND) return "machine-safety-radius";
        if (PelnevioState.world(level).routeBeaconRecords().stream()
                .filter(beacon -> beacon.dimension().equals(level.dimension()))
                .map(RouteBeaconRecord::position)
                .anyMatch(position -> within(position, site, MarsMeteorRules.BEACON_SAFE_RADIUS))) return "beacon-safety-radius";
        NearbyBlockResult beacons = nearbyBlock(level, site, MarsMeteorRules.BEACON_SAFE_RADIUS, ROUTE_BEACON);
        if (beacons == NearbyBlockResult.UNLOADED) return "beacon-protection-chunk-not-loaded";
        if (beacons == NearbyBlockResult.FOUND) return "beacon-safety-radius";
        for (MarsPoiRecord record : PelnevioState.world(level).poiRecords()) {
            // A POI id missing from the catalog gets a footprint of 0, so only POI_MARGIN applies
            // around its centre.
            int footprint = MarsPoiCatalog.byId(record.poiId()).map(MarsPoiStructureCatalog::footprintRadius).orElse(0);
            if (within(record.center(), site, footprint + MarsMeteorRules.POI_MARGIN)) return "poi-safety-radius";
        }
        if (state.completedSites().stream().map(MeteorSite::position).anyMatch(position -> within(position, site, MarsMeteorRules.SITE_SAFE_RADIUS))) {
            return "prior-site-safety-radius";
        }
        if (vehicleNear(level, site, MarsMeteorRules.VEHICLE_SAFE_RADIUS)) return "vehicle-safety-radius";
        return null;
    }

    /**
     * Gathers the core position of each rocket endpoint in this level's dimension. The earth
     * endpoint is always read, and the Mars endpoint only when present.
     */
    private static List<BlockPos> rocketLocations(ServerLevel level) {
        List<BlockPos> locations = new ArrayList<>();
        for (RocketStateRecord rocket : PelnevioState.world(level).rockets()) {
            if (rocket.earth().dimension().equals(level.dimension())) locations.add(rocket.earth().corePosition());
            rocket.mars().filter(endpoint -> endpoint.dimension().equals(level.dimension())).map(RocketEndpoint::corePosition).ifPresent(locations::add);
        }
        return locations;
    }

    /**
     * Scans every chunk that overlaps the square center ± radius, and returns UNLOADED as soon as
     * one is missing, before scanning anything. Example: centre x 30 with radius 8 spans blocks 22
     * to 38, so chunk columns 1 to 2.
     */
    private static NearbyBlockResult nearbyBlock(ServerLevel level, BlockPos center, int radius, Predicate<BlockState> predicate) {
        int minChunkX = Math.floorDiv(center.getX() - radius, 16);
        int maxChunkX = Math.floorDiv(center.getX() + radius, 16);
        int minChunkZ = Math.floorDiv(center.getZ() - radius, 16);
        int maxChunkZ = Math.floorDiv(center.getZ() + radius, 16);
        List<LevelChunk> chunks = new ArrayList<>();
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) return NearbyBlockResult.UNLOADED;
                chunks.add(chunk);
            }
        }
        // A one-element array, because the lambda passed to findBlocks cannot assign a local
        // variable.
        boolean[] found = {false};
        for (LevelChunk chunk : chunks) {
            chunk.findBlocks(predicate, (position, state) -> {
                // Chunk corners reach past the circle, so each matching block is also checked
                // against the horizontal radius.
                if (!found[0] && within(position, center, radius)) found[0] = true;
            });
            if (found[0]) return NearbyBlockResult.FOUND;
        }
        return NearbyBlockResult.CLEAR;
    }

    private static boolean vehicleNear(ServerLevel level, BlockPos site, int radius) {
        // The box covers the full build height and the square around the site. The stream below
        // then keeps only vehicles inside the horizontal circle.
        AABB bounds = new AABB(site.getX() - radius, level.getMinY(), site.getZ() - radius,
                site.getX() + radius + 1.0D, level.getMaxY(), site.getZ() + radius + 1.0D);
        return level.getEntities((Entity) null, bounds, entity -> entity.getType().builtInRegistryHolder().is(MARS_VEHICLES)).stream()
                .anyMatch(entity -> within(entity.getX(), entity.getZ(), site, radius));
    }

    /**
     * Returns false without announcing anything if the WARNING state cannot be saved. On success
     * it messages the players and draws the frame at elapsed 0. The site id is built from the
     * event id.
     */
    private static boolean beginWarning(
            ServerLevel level,
            List<ServerPlayer> players,
            MeteorState state,
            CandidateResult candidate,
            long absoluteTick,
            boolean debugForced
    ) {
        MeteorSite site = new MeteorSite("meteor-" + state.eventId(), candidate.site(), debugForced);
        MeteorState warning = copy(state, MeteorPhase.WARNING, state.eventId(), state.nextEligibleDay(), state.nextRetryTick(),
                state.attemptSequence(), Optional.of(site), 0, "candidate accepted", state.completedSites());
        try {
            save(level, warning);
        } catch (RuntimeException exception) {
            Pelnevio.LOGGER.error("Could not persist Mars meteor warning", exception);
            return false;
        }
        announceWarning(players, site.position());
        renderWarningStep(level, players, site.position(), 0);
        return true;
    }

    /**
     * Each pass adds one loop interval to the warning counter, capped at WARNING_TICKS. Below the
     * cap it draws the next frame, the storm guide and periodic messages, then saves. Reaching the
     * cap hands the unsaved advanced state to performImpact, which saves either ACTIVE or a retry.
     */
    private static void advanceWarning(ServerLevel level, List<ServerPlayer> players, MeteorState state, long absoluteTick) {
        if (state.activeSite().isEmpty()) {
            rescheduleAttempt(level, state, absoluteTick, "warning site missing");
            return;
        }
        // The cap means a loop interval that does not divide WARNING_TICKS still ends exactly at
        // WARNING_TICKS rather than overshooting it.
        int elapsed = Math.min(MarsMeteorRules.WARNING_TICKS, state.warningElapsedTicks() + MarsMeteorRules.LOOP_INTERVAL_TICKS);
        MeteorState advanced = copy(state, MeteorPhase.WARNING, state.eventId(), state.nextEligibleDay(), state.nextRetryTick(),
                state.attemptSequence(), state.activeSite(), elapsed, state.lastCandidateResult(), state.completedSites());
        if (elapsed < MarsMeteorRules.WARNING_TICKS) {
            BlockPos site = state.activeSite().orElseThrow().position();
            renderWarningStep(level, players, site, elapsed);
            renderDustStormGuide(level, players, site, elapsed);
            // Messages repeat only when elapsed lands on a multiple of 40, which depends on the
            // loop interval stepping onto those values.
            if (elapsed % 40 == 0) players.forEach(player -> sendWarning(player, site));
            save(level, advanced);
            return;
        }
        performImpact(level, players, advanced, absoluteTick);
    }

    private static void announceWarning(List<ServerPlayer> players, BlockPos site) {
        for (ServerPlayer player : players) {
            sendWarning(player, site);
            MarsPresentationFeedback.playStatusCue(
                    player,
                    MarsPresentationFeedback.StatusCue.WARNING,
                    0.75F,
                    0.72F
            );
        }
    }

    /**
     * Shows an overlay with the direction and rounded distance from this player to the site.
     */
    private static void sendWarning(ServerPlayer player, BlockPos site) {
        player.sendOverlayMessage(Component.translatable("message.pelnevio.meteor.warning",
                directionComponent(player, site),
                warningDistance(player, site)
        ));
    }

    /**
     * Turns the label from directionLabel into a translation key, and any label not listed falls
     * back to the nearby key.
     */
    private static Component directionComponent(ServerPlayer player, BlockPos site) {
        String direction = MarsMeteorRules.directionLabel(site.getX() - player.getX(), site.getZ() - player.getZ());
        String key = switch (direction) {
            case "north" -> "message.pelnevio.meteor.direction.north";
            case "north_east" -> "message.pelnevio.meteor.direction.north_east";
            case "east" -> "message.pelnevio.meteor.direction.east";
            case "south_east" -> "message.pelnevio.meteor.direction.south_east";
            case "south" -> "message.pelnevio.meteor.direction.south";
            case "south_west" -> "message.pelnevio.meteor.direction.south_west";
            case "west" -> "message.pelnevio.meteor.direction.west";
            case "north_west" -> "message.pelnevio.meteor.direction.north_west";
            default -> "message.pelnevio.meteor.direction.nearby";
        };
        return Component.translatable(key);
    }

    private static int warningDistance(ServerPlayer player, BlockPos site) {
        return MarsMeteorRules.roundedWarningDistance(site.getX() - player.getX(), site.getZ() - player.getZ());
    }

    /**
     * Points the streak from the player nearest the site, sends each flame and smoke position as a
     * single particle, and plays the descent sound on frames that request it.
     */
    private static void renderWarningStep(ServerLevel level, List<ServerPlayer> players, BlockPos site, int elapsedTicks) {
        WarningFrame frame = warningFrame(site, approachDirection(players, site), elapsedTicks);
        frame.flames().forEach(position -> particle(level, ParticleTypes.FLAME, position));
        frame.smoke().forEach(position -> particle(level, ParticleTypes.SMOKE, position));
        if (frame.playDescendingSound()) {
            level.playSound(null, frame.head().x, frame.head().y, frame.head().z,
                    SoundEvents.FIREWORK_ROCKET_SHOOT, SoundSource.WEATHER, 1.1F, frame.soundPitch());
        }
    }

    /**
     * Test hook that builds a frame from an explicit observer position instead of a player list.
     */
    static WarningFrame warningFrameForTest(BlockPos site, Vec3 observer, int elapsedTicks) {
        return warningFrame(site, approachDirection(observer, site), elapsedTicks);
    }

    /**
     * Progress runs from 0 to 1 over WARNING_TICKS. forward points from the observer to the site,
     * so the head starts 6 blocks beyond the site and 47 up, and ends 5 blocks above the site
     * centre. At progress 0.5 it is 3 blocks beyond and 26 up. Six head flames plus ten trail
     * points give 16 flames, and the even segments give 5 smoke puffs. Sound plays every 40 ticks,
     * with pitch rising from 0.6 to 0.85.
     */
    private static WarningFrame warningFrame(BlockPos site, Vec3 forward, int elapsedTicks) {
        double progress = Math.clamp(elapsedTicks / (double) MarsMeteorRules.WARNING_TICKS, 0.0D, 1.0D);
        // forward rotated 90 degrees in the horizontal plane, used for sideways offsets.
        Vec3 perpendicular = new Vec3(-forward.z, 0.0D, forward.x);
        Vec3 head = new Vec3(
                site.getX() + 0.5D + forward.x * (1.0D - progress) * 6.0D,
                site.getY() + 5.0D + (1.0D - progress) * 42.0D,
                site.getZ() + 0.5D + forward.z * (1.0D - progress) * 6.0D
        );
        List<Vec3> flames = new ArrayList<>(16);
        List<Vec3> smoke = new ArrayList<>(5);
        double[][] headOffsets = {{0.0D, 0.0D}, {0.30D, 0.0D}, {-0.30D, 0.0D}, {0.0D, 0.35D}, {0.22D, 0.28D}, {-0.22D, 0.28D}};
        for (double[] offset : headOffsets) {
            flames.add(head.add(perpendicular.scale(offset[0])).add(0.0D, offset[1], 0.0D));
        }
        for (int segment = 1; segment <= 10; segment++) {
            // The sideways wobble of ±0.28 depends on both segment and time, so the trail shifts
            // from frame to frame.
            double side = Math.sin(segment * 1.7D + elapsedTicks * 0.08D) * 0.28D;
            // Trail points step back along forward and upward, so the tail stretches away from the
            // observer and above the head.
            Vec3 location = head.add(forward.scale(segment * 0.55D)).add(perpendicular.scale(side)).add(0.0D, segment * 0.72D, 0.0D);
            flames.add(location);
            if (segment % 2 == 0) smoke.add(location.add(perpendicular.scale(0.18D)).add(0.0D, 0.35D, 0.0D));
        }
        return new WarningFrame(head, flames, smoke, elapsedTicks % 40 == 0, (float) (0.6D + progress * 0.25D));
    }

    /**
     * Gives a unit horizontal vector from the nearest player to the site centre. The 0.001 floor
     * avoids dividing by zero when that player stands on the centre. With no players, dx is 0 and
     * dz is 1, so the direction is +Z.
     */
    private static Vec3 approachDirection(List<ServerPlayer> players, BlockPos site) {
        ServerPlayer observer = players.stream().min(Comparator.comparingDouble(player -> horizontalDistance(player.getX(), player.getZ(), site))).orElse(null);
        double dx = site.getX() + 0.5D - (observer == null ? site.getX() + 0.5D : observer.getX());
        double dz = site.getZ() + 0.5D - (observer == null ? site.getZ() - 0.5D : observer.getZ());
        double length = Math.max(0.001D, Math.hypot(dx, dz));
        return new Vec3(dx / length, 0.0D, dz / length);
    }

    private static Vec3 approachDirection(Vec3 observer, BlockPos site) {
        double dx = site.getX() + 0.5D - observer.x;
        double dz = site.getZ() + 0.5D - observer.z;
        double length = Math.max(0.001D, Math.hypot(dx, dz));
        return new Vec3(dx / length, 0.0D, dz / length);
    }

    /**
     * Runs only while a dust storm is active. Each player is sent their own flame and smoke marker
     * 7 blocks toward the site.
     */
    private static void renderDustStormGuide(ServerLevel level, List<ServerPlayer> players, BlockPos site, int elapsedTicks) {
        if (!DustStormController.isActive(level)) return;
        for (ServerPlayer player : players) {
            DustGuide guide = dustGuide(player.position(), site, elapsedTicks);
            level.sendParticles(player, ParticleTypes.FLAME, true, true, guide.flame().x, guide.flame().y, guide.flame().z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(player, ParticleTypes.SMOKE, true, true, guide.smoke().x, guide.smoke().y, guide.smoke().z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    static DustGuide dustGuideForTest(Vec3 playerPosition, BlockPos site, int elapsedTicks) {
        return dustGuide(playerPosition, site, elapsedTicks);
    }

    /**
     * The flame sits 8 blocks above the player and bobs up to 3.9 more as elapsed % 40 runs from 0
     * to 39. The smoke is 2 blocks above the flame.
     */
    private static DustGuide dustGuide(Vec3 playerPosition, BlockPos site, int elapsedTicks) {
        double dx = site.getX() - playerPosition.x;
        double dz = site.getZ() - playerPosition.z;
        // A floor of 1 keeps the marker at a finite position when the player is within a block of
        // the site.
        double length = Math.max(1.0D, Math.hypot(dx, dz));
        Vec3 flame = new Vec3(playerPosition.x + dx / length * 7.0D, playerPosition.y + 8.0D + (elapsedTicks % 40) / 10.0D, playerPosition.z + dz / length * 7.0D);
        return new DustGuide(flame, flame.add(0.0D, 2.0D, 0.0D));
    }

    /**
     * Rechecks the site, checks for nearby entities, explodes, places the scar and deposit, and
     * saves ACTIVE at the deposit. Any failure reschedules the event with a reason. If saving
     * fails after placement, the placed blocks are rolled back first.
     */
    private static void performImpact(ServerLevel level, List<ServerPlayer> players, MeteorState state, long absoluteTick) {
        MeteorSite site = state.activeSite().orElseThrow();
        // Forced debug sites skip the protection checks again here, matching how they were chosen.
        CandidateResult surface = candidateAt(level, site.position().getX(), site.position().getZ(), players, state, site.debugForced());
        if (!surface.ok()) {
            rescheduleAttempt(level, state, absoluteTick, "impact revalidation: " + surface.reason());
            return;
        }
        if (impactEntityPresent(level, surface.site())) {
            rescheduleAttempt(level, state, absoluteTick, "entity entered impact radius");
            return;
        }
        try {
            // ExplosionInteraction.NONE with fire off gives the blast effect and entity damage
            // without breaking blocks, so the validated columns stay as recorded.
            level.explode(null, surface.site().getX() + 0.5D, surface.site().getY() + 1.0D, surface.site().getZ() + 0.5D, MarsMeteorRules.EXPLOSION_RADIUS, false, Level.ExplosionInteraction.NONE);
        } catch (RuntimeException exception) {
            rescheduleAttempt(level, state, absoluteTick, "impact effect failed: " + exception.getMessage());
            return;
        }
        PlacementResult placement = placeImpact(level, surface, state);
        if (!placement.ok()) {
            rescheduleAttempt(level, state, absoluteTick, placement.reason());
            return;
        }
        MeteorSite activeSite = new MeteorSite(site.id(), placement.depositPosition(), site.debugForced());
        // ACTIVE keeps the warning counter at WARNING_TICKS, clears the retry tick, and points the
        // site at the placed deposit.
        MeteorState active = copy(state, MeteorPhase.ACTIVE, state.eventId(), state.nextEligibleDay(), 0L, state.attemptSequence(),
                Optional.of(activeSite), MarsMeteorRules.WARNING_TICKS, "impact site active", state.completedSites());
        try {
            save(level, active);
        } catch (RuntimeException exception) {
            rollback(level, placement.changes());
            rescheduleAttempt(level, state, absoluteTick, "could not persist active impact site");
            return;
        }
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, activeSite.position().getX() + 0.5D,
                activeSite.position().getY() + 1.0D, activeSite.position().getZ() + 0.5D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        for (ServerPlayer player : players) {
            player.sendOverlayMessage(Component.translatable("message.pelnevio.meteor.landed",
                    directionComponent(player, activeSite.position()),
                    warningDistance(player, activeSite.position())
            ));
            MarsPresentationFeedback.playStatusCue(
                    player,
                    MarsPresentationFeedback.StatusCue.LANDING,
                    0.9F,
                    0.72F
            );
        }
    }

    /**
     * The production writer uses flag 3, which updates neighbours and sends the change to clients.
     */
    private static PlacementResult placeImpact(ServerLevel level, CandidateResult surface, MeteorState state) {
        return placeImpact(level, surface, state,
                (position, blockState) -> level.setBlock(position, blockState, 3));
    }

    /**
     * Scar columns are those within radius 3 of the site, excluding the centre. About a third are
     * skipped where a seeded hash % 3 is 0. The rest become iron oxide where a second hash % 4 is
     * 0, otherwise basalt. Mixing eventId into both salts makes each event's pattern differ. Any
     * exception rolls back what was written and returns a failure carrying the message.
     */
    private static PlacementResult placeImpact(
            ServerLevel level,
            CandidateResult surface,
            MeteorState state,
            BlockWriter writer
    ) {
        List<BlockChange> changes = new ArrayList<>();
        try {
            for (SurfaceColumn column : surface.columns()) {
                int dx = column.position().getX() - surface.site().getX();
                int dz = column.position().getZ() - surface.site().getZ();
                // Example: offset (2, 2) gives 8 and gets scarred, while (3, 1) gives 10 and is
                // left alone.
                if ((dx == 0 && dz == 0) || dx * dx + dz * dz > 9) continue;
                if (MarsMeteorRules.hash(level.getSeed(), column.position().getX(), column.position().getZ(), 9300 + (int) state.eventId()) % 3L == 0L) {
                    continue;
                }
                BlockState replacement = MarsMeteorRules.hash(level.getSeed(), column.position().getX(), column.position().getZ(), 9401 + (int) state.eventId()) % 4L == 0L
                        ? PelnevioTerrainBlocks.IRON_OXIDE.get().defaultBlockState()
                        : PelnevioTerrainBlocks.BASALT.get().defaultBlockState();
                // A column already holding the chosen block is skipped, so no empty change is
                // recorded.
                if (replacement.equals(column.originalState())) continue;
                // The change is recorded before writing, so a write that returns false or throws
                // is still undone.
                changes.add(new BlockChange(column.position(), column.originalState()));
                if (!writer.set(column.position(), replacement)) {
                    throw new IllegalStateException("could not place scar at " + column.position().toShortString());
                }
            }
            BlockPos deposit = surface.site();
            // Reads the live block again, since the world may have changed between validation and
            // impact.
            BlockState originalDepositState = level.getBlockState(deposit);
            if (!originalDepositState.isAir()) throw new IllegalStateException("deposit location is no longer clear");
            changes.add(new BlockChange(deposit, originalDepositState));
            if (!writer.set(deposit, PelnevioStaticBlocks.METEORITE_DEPOSIT.get().defaultBlockState())) {
                throw new IllegalStateException("could not place Meteorite Deposit");
            }
            return PlacementResult.success(changes, deposit);
        } catch (RuntimeException exception) {
            rollback(level, changes);
            return PlacementResult.failure("impact-placement-failed: " + exception.getMessage());
        }
    }

    /** Test-only check that a failed placement rolls back every completed write. */
    static boolean rollbackOnInjectedPlacementFailureForTest(
            ServerLevel level,
            CandidateResult surface,
            MeteorState state,
            int failAfterWrites
    ) {
        // Snapshots every column and the site, and runs placement with a writer that throws once
        // writes reach failAfterWrites, so 0 fails the first write. It returns true only if the
        // failure was injected, placement reported failure, and every snapshotted block matches
        // again. A placement that needs fewer writes never injects and returns false.
        if (failAfterWrites < 0) throw new IllegalArgumentException("failAfterWrites must not be negative");
        Map<BlockPos, BlockState> originals = new HashMap<>();
        surface.columns().forEach(column -> originals.put(column.position().immutable(), level.getBlockState(column.position())));
        originals.put(surface.site().immutable(), level.getBlockState(surface.site()));
        int[] writes = {0};
        boolean[] injected = {false};
        PlacementResult result = placeImpact(level, surface, state, (position, blockState) -> {
            if (writes[0]++ >= failAfterWrites) {
                injected[0] = true;
                throw new IllegalStateException("injected placement failure");
            }
            return level.setBlock(position, blockState, 3);
        });
        return injected[0]
                && !result.ok()
                && originals.entrySet().stream()
                        .allMatch(entry -> level.getBlockState(entry.getKey()).equals(entry.getValue()));
    }

    /**
     * Works in reverse order, so a position recorded twice ends at its earliest saved state.
     * Positions that already match are skipped. A failed restore is logged and the loop moves on.
     */
    private static void rollback(ServerLevel level, List<BlockChange> changes) {
        for (int index = changes.size() - 1; index >= 0; index--) {
            BlockChange change = changes.get(index);
            if (!level.getBlockState(change.position()).equals(change.originalState())
                    && !level.setBlock(change.position(), change.originalState(), 3)) {
                Pelnevio.LOGGER.error("Could not roll back meteor block at {}", change.position().toShortString());
            }
        }
    }

    /**
     * Looks for any entity that has not been removed within a sphere of IMPACT_ENTITY_SAFE_RADIUS
     * around the site's block centre. The box is only a quick prefilter, and squared distance
     * decides.
     */
    private static boolean impactEntityPresent(ServerLevel level, BlockPos site) {
        double radius = MarsMeteorRules.IMPACT_ENTITY_SAFE_RADIUS;
        Vec3 center = Vec3.atCenterOf(site);
        AABB bounds = new AABB(center, center).inflate(radius);
        return level.getEntities((Entity) null, bounds, entity -> !entity.isRemoved()).stream()
                .anyMatch(entity -> entity.distanceToSqr(center) <= radius * radius);
    }

    /**
     * Keeps the event id and eligible day, delays the next try by RETRY_TICKS, and bumps
     * attemptSequence so new positions are probed. It also clears the site and warning progress.
     */
    private static void rescheduleAttempt(ServerLevel level, MeteorState state, long absoluteTick, String reason) {
        save(level, copy(state, MeteorPhase.IDLE, state.eventId(), state.nextEligibleDay(), absoluteTick + MarsMeteorRules.RETRY_TICKS,
                state.attemptSequence() + 1L, Optional.empty(), 0, reason, state.completedSites()));
    }

    /**
     * Waits without changes while the deposit's chunk is unloaded. Once the chunk is loaded and
     * the deposit block is gone, the site completes with no player credited.
     */
    private static void reconcileActiveSite(ServerLevel level, MeteorState state, long absoluteTick) {
        if (state.activeSite().isEmpty()) {
            rescheduleAttempt(level, state, absoluteTick, "active site missing");
            return;
        }
        BlockPos position = state.activeSite().orElseThrow().position();
        if (loadedChunk(level, position.getX(), position.getZ()) == null) return;
        if (!level.getBlockState(position).is(PelnevioStaticBlocks.METEORITE_DEPOSIT.get())) {
            completeSite(level, state, absoluteTick, null);
        }
    }

    /**
     * Returns false unless the event is ACTIVE and the position is exactly the active deposit.
     * Otherwise it completes the site and credits the player, who may be null.
     */
    public static boolean completeLoadedDeposit(ServerLevel level, BlockPos position, ServerPlayer player) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(position, "position");
        MeteorState state = PelnevioState.world(level).meteorState();
        if (state.phase() != MeteorPhase.ACTIVE || state.activeSite().isEmpty()
                || !state.activeSite().orElseThrow().position().equals(position)) {
            return false;
        }
        completeSite(level, state, absoluteTick(level), player);
        return true;
    }

    /**
     * Appends the active site and trims the list to the newest COMPLETED_SITE_LIMIT entries.
     * Example: with a limit of 8 and 9 entries, the first is dropped. It then moves to the next
     * event id, resets attemptSequence to 0, and schedules the next day with no day-2 floor.
     */
    private static void completeSite(ServerLevel level, MeteorState state, long absoluteTick, ServerPlayer player) {
        List<MeteorSite> completed = new ArrayList<>(state.completedSites());
        state.activeSite().ifPresent(completed::add);
        if (completed.size() > MeteorState.COMPLETED_SITE_LIMIT) {
            completed = new ArrayList<>(completed.subList(completed.size() - MeteorState.COMPLETED_SITE_LIMIT, completed.size()));
        }
        long nextEventId = state.eventId() + 1L;
        long nextDay = MarsMeteorRules.marsDay(absoluteTick) + MarsMeteorRules.intervalDays(level.getSeed(), nextEventId);
        MeteorState next = copy(state, MeteorPhase.IDLE, nextEventId, Optional.of(nextDay), 0L, 0L,
                Optional.empty(), 0, "waiting for scheduled day", completed);
        save(level, next);
        if (player != null) {
            player.sendOverlayMessage(Component.translatable("message.pelnevio.meteor.recovered"));
            MarsPresentationFeedback.playStatusCue(
                    player,
                    MarsPresentationFeedback.StatusCue.SUCCESS,
                    1.0F,
                    0.85F
            );
        }
    }

    /**
     * Debug readout of the stored state, one line per field.
     */
    public static List<Component> debugStatus(ServerLevel level) {
        MeteorState state = PelnevioState.world(level).meteorState();
        return List.of(
                Component.literal("Phase: " + state.phase().name().toLowerCase(Locale.ROOT)),
                Component.literal("Event ID: " + state.eventId()),
                Component.literal("Next eligible day: " + state.nextEligibleDay().map(String::valueOf).orElse("unscheduled")),
                Component.literal("Site: " + state.activeSite().map(site -> site.position().toShortString()).orElse("none")),
                Component.literal("Warning elapsed: " + state.warningElapsedTicks() + "/100"),
                Component.literal("Last candidate result: " + state.lastCandidateResult()),
                Component.literal("Completed sites retained: " + state.completedSites().size())
        );
    }

    /**
     * Public debug entry, refused outside Mars. Every player on Mars receives the warning.
     */
    public static DebugResult forceWarning(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        if (!player.level().dimension().equals(MarsDimensions.SURFACE)) {
            return DebugResult.failure("Enter Mars before forcing a meteor.");
        }
        // Test hook that sends the warning only to the given player.
        return forceWarning(player, marsPlayers(player.level().getServer()));
    }

    /** Test hook that forces a warning with only the given player as audience. */
    static DebugResult forceWarningForTest(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        return forceWarning(player, List.of(player));
    }

    /**
     * Cancels any current event and marks today as eligible. It then probes points along the
     * player's horizontal look direction at each DEBUG_TARGET_DISTANCES value, skipping protection
     * checks. The first surface that passes starts a forced debug warning. If none passes, it
     * saves IDLE with every distance's reason.
     */
    private static DebugResult forceWarning(ServerPlayer player, List<ServerPlayer> players) {
        ServerLevel level = player.level();
        MeteorState state = cancelExistingForDebug(level, PelnevioState.world(level).meteorState());
        long absoluteTick = absoluteTick(level);
        // This eligible state is saved only on the failure path, or as the base that beginWarning
        // saves.
        state = copy(state, MeteorPhase.IDLE, state.eventId(), Optional.of(MarsMeteorRules.marsDay(absoluteTick)), 0L,
                state.attemptSequence() + 1L, Optional.empty(), 0, state.lastCandidateResult(), state.completedSites());
        Vec3 look = player.getLookAngle();
        double horizontalLength = Math.hypot(look.x, look.z);
        // Looking almost straight up or down leaves too little horizontal direction, so +Z is used
        // instead.
        Vec3 forward = horizontalLength > 0.01D
                ? new Vec3(look.x / horizontalLength, 0.0D, look.z / horizontalLength)
                : new Vec3(0.0D, 0.0D, 1.0D);
        CandidateResult selected = null;
        List<String> rejections = new ArrayList<>();
        for (int distance : MarsMeteorRules.DEBUG_TARGET_DISTANCES) {
            int x = (int) Math.floor(player.getX() + forward.x * distance);
            int z = (int) Math.floor(player.getZ() + forward.z * distance);
            CandidateResult candidate = candidateAt(level, x, z, players, state, true);
            if (candidate.ok()) {
                selected = candidate;
                break;
            }
            rejections.add(distance + "m " + candidate.reason());
        }
        if (selected == null) {
            MeteorState rejected = copy(state, MeteorPhase.IDLE, state.eventId(), state.nextEligibleDay(), state.nextRetryTick(),
                    state.attemptSequence(), Optional.empty(), 0, "debug front target: " + String.join(", ", rejections), state.completedSites());
            save(level, rejected);
            return DebugResult.failure("Look toward clear natural ground: " + rejected.lastCandidateResult());
        }
        boolean started = beginWarning(level, players, state, selected, absoluteTick, true);
        return started
                ? DebugResult.success("Meteor warning started directly ahead.")
                : DebugResult.failure("Could not persist the debug meteor warning.");
    }

    /**
     * An ACTIVE site moves into the completed list, trimmed like completeSite. Its deposit is
     * removed if the chunk is loaded and the deposit is still there. WARNING and ACTIVE bump the
     * event id so the forced event gets a new site id, and the IDLE result is saved.
     */
    private static MeteorState cancelExistingForDebug(ServerLevel level, MeteorState state) {
        List<MeteorSite> completed = new ArrayList<>(state.completedSites());
        if (state.phase() == MeteorPhase.ACTIVE && state.activeSite().isPresent()) {
            MeteorSite site = state.activeSite().orElseThrow();
            completed.add(site);
            if (completed.size() > MeteorState.COMPLETED_SITE_LIMIT) {
                completed = new ArrayList<>(completed.subList(completed.size() - MeteorState.COMPLETED_SITE_LIMIT, completed.size()));
            }
            if (loadedChunk(level, site.position().getX(), site.position().getZ()) != null
                    && level.getBlockState(site.position()).is(PelnevioStaticBlocks.METEORITE_DEPOSIT.get())) {
                level.setBlock(site.position(), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        long eventId = state.phase() == MeteorPhase.WARNING || state.phase() == MeteorPhase.ACTIVE
                ? state.eventId() + 1L
                : state.eventId();
        MeteorState canceled = copy(state, MeteorPhase.IDLE, eventId, state.nextEligibleDay(), 0L, state.attemptSequence(),
                Optional.empty(), 0, "previous QA event superseded", completed);
        save(level, canceled);
        return canceled;
    }

    /**
     * The generator's world-surface height minus one: the top block of generated terrain,
     * unaffected by later edits.
     */
    private static int expectedSurfaceY(ServerLevel level, int x, int z) {
        return level.getChunkSource().getGenerator()
                .getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, level.getChunkSource().randomState()) - 1;
    }

    /**
     * Returns only a chunk that is already loaded, never loading one, so callers see null for
     * unloaded areas.
     */
    private static LevelChunk loadedChunk(ServerLevel level, int blockX, int blockZ) {
        return level.getChunkSource().getChunkNow(Math.floorDiv(blockX, 16), Math.floorDiv(blockZ, 16));
    }

    /**
     * Terrain blocks a site may sit on. Placed blocks such as machines or building materials
     * reject it.
     */
    private static boolean isNaturalSurface(BlockState state) {
        return state.is(PelnevioTerrainBlocks.REGOLITH.get())
                || state.is(PelnevioTerrainBlocks.STONE.get())
                || state.is(PelnevioTerrainBlocks.BASALT.get())
                || state.is(PelnevioTerrainBlocks.IRON_OXIDE.get())
                || state.is(PelnevioTerrainBlocks.ICE_ORE.get());
    }

    /**
     * Players in the Mars surface dimension, in UUID order, matching selectCandidate's own sort.
     */
    private static List<ServerPlayer> marsPlayers(MinecraftServer server) {
        return server.getPlayerList().getPlayers().stream()
                .filter(player -> player.level().dimension().equals(MarsDimensions.SURFACE))
                .sorted(PLAYER_ORDER)
                .toList();
    }

    private static void particle(ServerLevel level, ParticleOptions particle, Vec3 position) {
        level.sendParticles(particle, position.x, position.y, position.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private static boolean within(BlockPos left, BlockPos right, double radius) {
        return within(left.getX(), left.getZ(), right, radius);
    }

    private static boolean within(double x, double z, BlockPos right, double radius) {
        return MarsMeteorRules.withinHorizontalRadius(x, z, right.getX(), right.getZ(), radius);
    }

    private static double horizontalDistance(double x, double z, BlockPos right) {
        return MarsMeteorRules.horizontalDistance(x, z, right.getX(), right.getZ());
    }

    /**
     * Clamped at zero, so Mars days and retry ticks never go negative.
     */
    private static long absoluteTick(ServerLevel level) {
        return Math.max(0L, level.getDefaultClockTime());
    }

    private static void save(ServerLevel level, MeteorState state) {
        PelnevioState.world(level).putMeteorState(state);
    }

    /**
     * Builds a new state that keeps the source's version, with every other field passed
     * explicitly.
     */
    private static MeteorState copy(
            MeteorState source,
            MeteorPhase phase,
            long eventId,
            Optional<Long> nextEligibleDay,
            long nextRetryTick,
            long attemptSequence,
            Optional<MeteorSite> activeSite,
            int warningElapsedTicks,
            String lastCandidateResult,
            List<MeteorSite> completedSites
    ) {
        return new MeteorState(source.version(), phase, eventId, nextEligibleDay, nextRetryTick, attemptSequence,
                activeSite, warningElapsedTicks, lastCandidateResult, completedSites);
    }

    /**
     * A validated surface block and its state at validation time, used for scarring and rollback.
     */
    record SurfaceColumn(BlockPos position, BlockState originalState) {
    }

    /**
     * UNLOADED is kept apart from CLEAR so an unscanned area rejects a site instead of passing it.
     */
    private enum NearbyBlockResult { CLEAR, FOUND, UNLOADED }

    @FunctionalInterface
    private interface BlockWriter {
        /**
         * Returns false when the block was not set, and placeImpact turns that into a rollback.
         */
        boolean set(BlockPos position, BlockState state);
    }

    /**
     * Rejected results carry BlockPos.ZERO and no columns, so only ok and reason mean anything for
     * them.
     */
    record CandidateResult(boolean ok, String reason, BlockPos site, List<SurfaceColumn> columns, boolean debugForced) {
        static CandidateResult accepted(BlockPos site, List<SurfaceColumn> columns, boolean debugForced) {
            return new CandidateResult(true, "candidate accepted", site.immutable(), List.copyOf(columns), debugForced);
        }

        static CandidateResult rejected(String reason) {
            return new CandidateResult(false, reason, BlockPos.ZERO, List.of(), false);
        }
    }

    private record BlockChange(BlockPos position, BlockState originalState) {
    }

    /**
     * A failure carries no changes, because placeImpact has already rolled them back.
     */
    private record PlacementResult(boolean ok, String reason, List<BlockChange> changes, BlockPos depositPosition) {
        static PlacementResult success(List<BlockChange> changes, BlockPos depositPosition) {
            return new PlacementResult(true, "impact placed", List.copyOf(changes), depositPosition.immutable());
        }

        static PlacementResult failure(String reason) {
            return new PlacementResult(false, reason, List.of(), BlockPos.ZERO);
        }
    }

    /**
     * The compact constructor stores unmodifiable copies of both lists.
     */
    record WarningFrame(Vec3 head, List<Vec3> flames, List<Vec3> smoke, boolean playDescendingSound, float soundPitch) {
        WarningFrame {
            flames = List.copyOf(flames);
            smoke = List.copyOf(smoke);
        }
    }

    record DustGuide(Vec3 flame, Vec3 smoke) {
    }

    public record DebugResult(boolean success, String message) {
        static DebugResult success(String message) { return new DebugResult(true, message); }
        static DebugResult failure(String message) { return new DebugResult(false, message); }
    }
}
