/*
 * Finds the nearest water tank block entity around a position, optionally filtered by free
 * capacity or stored water. Every lookup funnels into the private nearestTank. It scans the cube
 * of blocks within the link radius, keeps only positions inside a sphere of that radius and in
 * loaded chunks, and picks the closest tank that passes the filter. The add and remove helpers act
 * on that single tank and return the units it actually moved.
 */
package com.pelnevio.machine;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class WaterTankAccess {
    /**
     * Radius 10 gives a 21-block cube, or 9261 positions per lookup, trimmed to a sphere of
     * squared distance at most 100.
     */
    public static final int WATER_MACHINE_LINK_RADIUS = 10;

    /**
     * Ties on distance are broken by the packed block position, so the same tank wins regardless
     * of scan order.
     */
    private static final Comparator<WaterTankCandidate> NEAREST_FIRST = Comparator
        .comparingInt(WaterTankCandidate::distanceSquared)
        .thenComparing(candidate -> candidate.tank().getBlockPos().asLong());

    private WaterTankAccess() {
    }

    public static Optional<WaterTankBlockEntity> nearestTank(ServerLevel level, BlockPos origin) {
        return nearestTank(level, origin, WATER_MACHINE_LINK_RADIUS, tank -> true);
    }

    public static Optional<WaterTankBlockEntity> nearestTankWithCapacity(ServerLevel level, BlockPos origin, int requiredCapacity) {
        // Negative requirements are treated as zero.
        int capacity = Math.max(0, requiredCapacity);
        return nearestTank(level, origin, WATER_MACHINE_LINK_RADIUS, tank -> tank.availableCapacity() >= capacity);
    }

    public static Optional<WaterTankBlockEntity> nearestTankWithWater(ServerLevel level, BlockPos origin, int requiredUnits) {
        int units = Math.max(0, requiredUnits);
        return nearestTank(level, origin, WATER_MACHINE_LINK_RADIUS, tank -> tank.storedUnits() >= units);
    }

    public static Optional<WaterTankBlockEntity.WaterTankSnapshot> nearestTankSnapshot(ServerLevel level, BlockPos origin) {
        return nearestTank(level, origin).map(WaterTankBlockEntity::snapshot);
    }

    /**
     * Uses the nearest tank with at least one free unit; units that tank cannot take are not
     * passed on to another tank.
     */
    public static int addToNearestTank(ServerLevel level, BlockPos origin, int units) {
        if (units <= 0) {
            return 0;
        }
        return nearestTankWithCapacity(level, origin, 1)
            .map(tank -> tank.addWater(units))
            .orElse(0);
    }

    /**
     * Uses the nearest tank holding at least one unit; a shortfall is not taken from another tank.
     */
    public static int removeFromNearestTank(ServerLevel level, BlockPos origin, int units) {
        if (units <= 0) {
            return 0;
        }
        return nearestTankWithWater(level, origin, 1)
            .map(tank -> tank.removeWater(units))
            .orElse(0);
    }

    private static Optional<WaterTankBlockEntity> nearestTank(
        ServerLevel level,
        BlockPos origin,
        int radius,
        Predicate<WaterTankBlockEntity> filter
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(origin, "origin");
        Objects.requireNonNull(filter, "filter");

        // A negative radius behaves as zero, so only the origin itself is checked.
        int effectiveRadius = Math.max(0, radius);
        int radiusSquared = effectiveRadius * effectiveRadius;
        WaterTankCandidate best = null;
        for (BlockPos pos : BlockPos.betweenClosed(
            origin.getX() - effectiveRadius,
            origin.getY() - effectiveRadius,
            origin.getZ() - effectiveRadius,
            origin.getX() + effectiveRadius,
            origin.getY() + effectiveRadius,
            origin.getZ() + effectiveRadius
        )) {
            int distanceSquared = distanceSquared(origin, pos);
            // Cube corners lie outside the sphere: offset (6,8,0) has squared distance 100 and is
            // kept, while (6,8,1) gives 101 and is skipped. Positions in unloaded chunks are
            // skipped before getBlockEntity is reached.
            if (distanceSquared > radiusSquared || !level.hasChunkAt(pos)) {
                continue;
            }

            if (level.getBlockEntity(pos) instanceof WaterTankBlockEntity tank && filter.test(tank)) {
                WaterTankCandidate candidate = new WaterTankCandidate(tank, distanceSquared);
                // A strict less-than keeps the current best on equal comparisons, but with the
                // position tiebreak two different tanks never compare equal.
                if (best == null || NEAREST_FIRST.compare(candidate, best) < 0) {
                    best = candidate;
                }
            }
        }
        return Optional.ofNullable(best).map(WaterTankCandidate::tank);
    }

    /**
     * Computed in long and capped at Integer.MAX_VALUE, so far-apart positions cannot overflow
     * into a small or negative distance.
     */
    private static int distanceSquared(BlockPos first, BlockPos second) {
        long dx = (long) first.getX() - second.getX();
        long dy = (long) first.getY() - second.getY();
        long dz = (long) first.getZ() - second.getZ();
        long value = dx * dx + dy * dy + dz * dz;
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return Math.toIntExact(value);
    }

    private record WaterTankCandidate(WaterTankBlockEntity tank, int distanceSquared) {
    }
}
