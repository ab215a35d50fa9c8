/*
 * Builds the text lines a Mars locator shows for a player or position. The lines are a header,
 * then the nearest route beacon, the nearest active rocket endpoint, the nearest habitat core
 * found by a block scan, and every recorded POI sorted by distance. Distances are horizontal only
 * and rounded to whole meters, and exact coordinates are added only when requested. The player
 * entry uses the player's level and block position, while the test entry skips the Mars-surface
 * check. Results come back as unmodifiable lists.
 */
package com.pelnevio.poi;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.state.MarsPoiRecord;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RocketTravelSide;
import com.pelnevio.world.MarsDimensions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

final public class MarsLocatorService {
    /**
     * Half-width of the cube scanned for habitat cores, so the cube spans 97 blocks on each of the
     * three axes around the origin.
     */
    private static final int BASE_SCAN_RADIUS = 48;

    private MarsLocatorService() {
    }

    public static List<String> describe(ServerPlayer player, boolean includeExactCoordinates) {
        Objects.requireNonNull(player, "player");
        return describe(player.level(), player.blockPosition(), includeExactCoordinates);
    }

    static List<String> describe(ServerLevel level, BlockPos origin, boolean includeExactCoordinates) {
        return describe(level, origin, includeExactCoordinates, true);
    }

    /**
     * Produces the same output without requiring the level to be the Mars surface.
     */
    static List<String> describeForTest(ServerLevel level, BlockPos origin, boolean includeExactCoordinates) {
        return describe(level, origin, includeExactCoordinates, false);
    }

    private static List<String> describe(ServerLevel level, BlockPos origin, boolean includeExactCoordinates,
                                         boolean requireMarsSurface) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(origin, "origin");
        List<String> lines = new ArrayList<>();
        // Off Mars, the list holds only this notice, with no header and no targets.
        if (requireMarsSurface && !level.dimension().equals(MarsDimensions.SURFACE)) {
            lines.add("Only active on Mars.");
            return List.copyOf(lines);
        }
        lines.add(includeExactCoordinates
                ? "Mars Locator: " + origin.toShortString()
                : "Mars Locator: surface scan");

        describeNearestRouteBeacon(level, origin, includeExactCoordinates).ifPresent(lines::add);
        describeNearestRocket(level, origin, includeExactCoordinates).ifPresent(lines::add);
        describeNearestBase(level, origin, includeExactCoordinates).ifPresent(lines::add);
        lines.addAll(describePois(level, origin, includeExactCoordinates));
        // A size of 1 means only the header was added, so no beacon, rocket, base or POI was
        // found.
        if (lines.size() == 1) {
            lines.add("No Mars navigation targets recorded");
        }
        return List.copyOf(lines);
    }

    private static Optional<String> describeNearestRouteBeacon(ServerLevel level, BlockPos origin,
                                                               boolean includeExactCoordinates) {
        return MarsRouteBeaconTracker.nearestBeacon(level, origin)
                .map(record -> describeTarget("Nearest Route Beacon" + (record.generated() ? " (generated)" : " (placed)"),
                        origin, record.position(), includeExactCoordinates));
    }

    private static Optional<String> describeNearestRocket(ServerLevel level, BlockPos origin,
                                                          boolean includeExactCoordinates) {
        // Takes each rocket's endpoint on its active side, keeps those in this level's dimension
        // and picks the closest. Equal distances are broken by packed position, so the choice is
        // stable.
        return PelnevioState.world(level).rockets().stream()
                .map(MarsLocatorService::activeEndpoint)
                .flatMap(Optional::stream)
                .filter(endpoint -> endpoint.dimension().equals(level.dimension()))
                .min(Comparator
                        .comparingDouble((RocketEndpoint endpoint) -> horizontalDistance(origin, endpoint.corePosition()))
                        .thenComparing(endpoint -> endpoint.corePosition().asLong()))
                .map(endpoint -> describeTarget("Nearest Rocket", origin, endpoint.corePosition(), includeExactCoordinates));
    }

    private static Optional<String> describeNearestBase(ServerLevel level, BlockPos origin,
                                                        boolean includeExactCoordinates) {
        Optional<BlockPos> nearest = Optional.empty();
        double nearestDistance = Double.MAX_VALUE;
        // Walks every block in a 97x97x97 cube, 912,673 positions, on each call.
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.getX() - BASE_SCAN_RADIUS,
                origin.getY() - BASE_SCAN_RADIUS,
                origin.getZ() - BASE_SCAN_RADIUS,
                origin.getX() + BASE_SCAN_RADIUS,
                origin.getY() + BASE_SCAN_RADIUS,
                origin.getZ() + BASE_SCAN_RADIUS)) {
            // Positions in unloaded chunks are skipped.
            if (!level.hasChunkAt(pos) || !level.getBlockState(pos).is(PelnevioStaticBlocks.HABITAT_CORE.get())) {
                continue;
            }
            double distance = horizontalDistance(origin, pos);
            // The strict less-than keeps the first core seen at a given distance, so
            // betweenClosed's iteration order decides ties.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                // betweenClosed reuses one mutable position, so it must be copied before being
                // kept.
                nearest = Optional.of(pos.immutable());
            }
        }
        return nearest.map(position -> describeTarget("Nearest Base", origin, position, includeExactCoordinates));
    }

    private static List<String> describePois(ServerLevel level, BlockPos origin, boolean includeExactCoordinates) {
        // POIs are sorted by distance, then by id. An id missing from the catalog is still listed,
        // labelled with its raw id.
        return PelnevioState.world(level).poiRecords().stream()
                .sorted(Comparator
                        .comparingDouble((MarsPoiRecord record) -> horizontalDistance(origin, record.center()))
                        .thenComparing(MarsPoiRecord::poiId))
                .map(record -> MarsPoiCatalog.byId(record.poiId())
                        .map(definition -> describeTarget("POI " + definition.displayName(), origin,
                                record.center(), includeExactCoordinates))
                        .orElseGet(() -> describeTarget("POI " + record.poiId(), origin,
                                record.center(), includeExactCoordinates)))
                .toList();
    }

    private static Optional<RocketEndpoint> activeEndpoint(RocketStateRecord rocket) {
        // A rocket on the Mars side with no Mars endpoint yields empty and is left out; any other
        // rocket uses its Earth endpoint.
        if (rocket.activeSide() == RocketTravelSide.MARS) {
            return rocket.mars();
        }
        return Optional.of(rocket.earth());
    }

    static String describeTarget(String label, BlockPos origin, BlockPos target, boolean includeExactCoordinates) {
        Objects.requireNonNull(label, "label");
        Objects.requireNonNull(origin, "origin");
        Objects.requireNonNull(target, "target");
        // For example, origin (0,64,0) and target (30,70,-40) give "Label: 50m north-east"; Y is
        // ignored.
        String text = label + ": " + Math.round(horizontalDistance(origin, target)) + "m "
                + directionLabel(origin, target);
        if (includeExactCoordinates) {
            text += " at " + target.toShortString();
        }
        return text;
    }

    static String directionLabel(BlockPos origin, BlockPos target) {
        Objects.requireNonNull(origin, "origin");
        Objects.requireNonNull(target, "target");
        // Only the sign on each axis matters, so a target 1 block east and 100 south reads as
        // south-east.
        int dx = Integer.compare(target.getX(), origin.getX());
        int dz = Integer.compare(target.getZ(), origin.getZ());
        if (dx == 0 && dz == 0) {
            return "here";
        }
        String northSouth = dz < 0 ? "north" : dz > 0 ? "south" : "";
        String eastWest = dx < 0 ? "west" : dx > 0 ? "east" : "";
        if (northSouth.isEmpty()) {
            return eastWest;
        }
        if (eastWest.isEmpty()) {
            return northSouth;
        }
        return northSouth + "-" + eastWest;
    }

    static double horizontalDistance(BlockPos first, BlockPos second) {
        Objects.requireNonNull(first, "first");
        Objects.requireNonNull(second, "second");
        // Widened to long before subtracting so that extreme coordinates cannot overflow.
        long dx = (long) first.getX() - second.getX();
        long dz = (long) first.getZ() - second.getZ();
        return Math.sqrt((double) dx * dx + (double) dz * dz);
    }
}
