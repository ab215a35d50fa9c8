/*
 * Keeps a per-dimension registry of route beacon positions in the world's saved state and hands it
 * back as a filtered, sorted list. Placement and removal code can add or drop entries directly.
 * The discovery scan walks a vertically clipped sphere around each player and records any route
 * beacon block that has no entry yet. Reading through beacons prunes entries whose block in a
 * loaded chunk is no longer a route beacon, so the registry corrects itself when it is read.
 * nearestBeacon is built on that pruned list.
 */
package com.pelnevio.poi;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.pelnevio.state.RouteBeaconRecord;
import com.pelnevio.world.MarsDimensions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class MarsRouteBeaconTracker {
    public static final int DISCOVERY_RADIUS = 32;
    public static final int DISCOVERY_VERTICAL_RADIUS = 8;
    /**
     * Positions are ordered by Z, then X, then Y. This gives listings a stable order and breaks
     * ties between equal distances.
     */
    private static final Comparator<BlockPos> BEDROCK_ROUTE_BEACON_ORDER = Comparator
        .comparingInt(BlockPos::getZ)
        .thenComparingInt(BlockPos::getX)
        .thenComparingInt(BlockPos::getY);

    private MarsRouteBeaconTracker() {
    }

    /**
     * Entries are keyed by the level's own dimension, so the same position in another dimension is
     * a separate entry.
     */
    public static void recordBeacon(ServerLevel level, BlockPos position, boolean generated) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(position, "position");
        PelnevioState.world(level).putRouteBeaconRecord(RouteBeaconRecord.at(level.dimension(), position, generated));
    }

    /**
     * Returns the world state's removal result for this dimension and position unchanged.
     */
    public static boolean removeBeacon(ServerLevel level, BlockPos position) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(position, "position");
        return PelnevioState.world(level).removeRouteBeaconRecord(level.dimension(), position);
    }

    /**
     * Counts only newly created records. If two players in one level see the same beacon, the
     * first scan's record makes the second scan's lookup non-empty, so the beacon is counted once.
     */
    public static int discoverBeaconsNearPlayers(List<ServerPlayer> players, boolean requireMarsDimension) {
        Objects.requireNonNull(players, "players");
        int discovered = 0;
        for (ServerPlayer player : players) {
            discovered += discoverBeaconsNearPlayer(player, requireMarsDimension);
        }
        return discovered;
    }

    public static int discoverBeaconsNearPlayer(ServerPlayer player, boolean requireMarsDimension) {
        Objects.requireNonNull(player, "player");
        ServerLevel level = player.level();
        // When requireMarsDimension is false, the player's current dimension is scanned whatever
        // it is.
        if (requireMarsDimension && !level.dimension().equals(MarsDimensions.SURFACE)) {
            return 0;
        }

        BlockPos origin = player.blockPosition();
        PelnevioWorldState worldState = PelnevioState.world(level);
        int discovered = 0;
        // Comparing squared distances avoids square roots. Offset (32,0,0) gives 1024 and is kept,
        // while (32,1,0) gives 1025 and is skipped. dy never exceeds 8, so only 17 layers of the
        // sphere are scanned.
        int radiusSquared = DISCOVERY_RADIUS * DISCOVERY_RADIUS;
        BlockPos.MutableBlockPos scan = origin.mutable();

        for (int dx = -DISCOVERY_RADIUS; dx <= DISCOVERY_RADIUS; dx++) {
            for (int dy = -DISCOVERY_VERTICAL_RADIUS; dy <= DISCOVERY_VERTICAL_RADIUS; dy++) {
                for (int dz = -DISCOVERY_RADIUS; dz <= DISCOVERY_RADIUS; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radiusSquared) {
                        continue;
                    }

                    scan.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    // Checking hasChunkAt first means only blocks in loaded chunks are read.
                    if (!level.hasChunkAt(scan) || !level.getBlockState(scan).is(PelnevioStaticBlocks.ROUTE_BEACON.get())) {
                        continue;
                    }

                    BlockPos position = scan.immutable();
                    // Only positions without a record are stored, and they are marked not
                    // generated. Existing records, including their generated flag, are left alone.
                    if (worldState.routeBeaconRecord(level.dimension(), position).isEmpty()) {
                        worldState.putRouteBeaconRecord(RouteBeaconRecord.at(level.dimension(), position, false));
                        discovered++;
                    }
                }
            }
        }

        return discovered;
    }

    /**
     * Records in other dimensions or unloaded chunks are neither returned nor pruned, since their
     * block cannot be checked. The result is an immutable list sorted by Z, X, Y.
     */
    public static List<RouteBeaconRecord> beacons(ServerLevel level) {
        Objects.requireNonNull(level, "level");
        PelnevioWorldState worldState = PelnevioState.world(level);
        List<RouteBeaconRecord> records = new ArrayList<>();
        for (RouteBeaconRecord record : List.copyOf(worldState.routeBeaconRecords())) {
            if (!record.dimension().equals(level.dimension()) || !level.hasChunkAt(record.position())) {
                continue;
            }

            if (!level.getBlockState(record.position()).is(PelnevioStaticBlocks.ROUTE_BEACON.get())) {
                worldState.removeRouteBeaconRecord(record.dimension(), record.position());
                continue;
            }

            records.add(record);
        }
        records.sort(Comparator
            .comparing(RouteBeaconRecord::position, BEDROCK_ROUTE_BEACON_ORDER));
        return List.copyOf(records);
    }

    /**
     * Returns an empty Optional when no loaded beacon remains. When distances are equal, the
     * smaller Z wins, then the smaller X, then the smaller Y.
     */
    public static Optional<RouteBeaconRecord> nearestBeacon(ServerLevel level, BlockPos origin) {
        Objects.requireNonNull(origin, "origin");
        return beacons(level).stream()
            .min(Comparator
                .comparingDouble((RouteBeaconRecord record) -> MarsLocatorService.horizontalDistance(origin, record.position()))
                .thenComparing(RouteBeaconRecord::position, BEDROCK_ROUTE_BEACON_ORDER));
    }
}
