/*
 * Decides which greenhouse trays a lamp can support and feeds that decision into growth. Trays are
 * scanned within a sphere around the lamp, and each one is checked for habitat-core power (only if
 * the lamp itself is powered), for a sealed room above it found by a bounded flood fill, and for a
 * nearby tank with water. Each tray then either takes one growth step through
 * GreenhouseTrayBlock.advanceGrowth or only refreshes its support status. The per-tray counts are
 * reduced to one lamp status, which is recorded on the lamp entity and returned as a result
 * record. The public entry points enforce the Mars dimension rule, and the test entry skips it and
 * uses the test coverage check.
 */
package com.pelnevio.machine;

import com.pelnevio.environment.AirlockDoorBlock;
import com.pelnevio.life.LifeSupportCoverage;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Coordinates greenhouse lamps, planting trays, power coverage, room sealing, water, and growth.
 */
public final class GreenhouseSupport {
    /**
     * Euclidean radius in blocks; the scan walks a 21×21×21 cube and drops the corners whose
     * squared distance exceeds 100.
     */
    public static final int LAMP_TRAY_LINK_RADIUS = 10;
    /**
     * Measured from the block above the tray, not from the tray itself.
     */
    public static final int SEAL_SCAN_RADIUS = 10;
    /**
     * Caps how many distinct open cells one flood fill may record before the room is judged
     * unsealed.
     */
    public static final int SEAL_SCAN_MAX_VISITED = 2048;

    private GreenhouseSupport() {
    }

    /**
     * Refreshes the lamp at the given position; returns an empty result outside a server level or without a lamp.
     */
    public static GreenhouseLampSupportResult refreshLamp(Level level, BlockPos lampPos, boolean advanceGrowth) {
        if (level instanceof ServerLevel serverLevel
                && serverLevel.getBlockEntity(lampPos) instanceof GreenhouseLampBlockEntity lamp) {
            return refreshLamp(serverLevel, lampPos, lamp, advanceGrowth, true);
        }
        return GreenhouseLampSupportResult.empty();
    }

    /**
     * Refreshes all trays within range of one lamp and, if requested, advances each of them by one growth step.
     * Trays count as supported only when they are powered and their room is sealed.
     */
    public static GreenhouseLampSupportResult refreshLamp(ServerLevel level, BlockPos lampPos, boolean advanceGrowth) {
        if (level.getBlockEntity(lampPos) instanceof GreenhouseLampBlockEntity lamp) {
            return refreshLamp(level, lampPos, lamp, advanceGrowth, true);
        }
        return GreenhouseLampSupportResult.empty();
    }

    /**
     * Skips the dimension gate and switches to the test coverage check, so it can run in levels
     * that are not Mars.
     */
    static GreenhouseLampSupportResult refreshLampForTest(ServerLevel level, BlockPos lampPos, boolean advanceGrowth) {
        if (level.getBlockEntity(lampPos) instanceof GreenhouseLampBlockEntity lamp) {
            return refreshLamp(level, lampPos, lamp, advanceGrowth, false);
        }
        return GreenhouseLampSupportResult.empty();
    }

    /**
     * Shared worker for all entry points; requireMarsDimension both gates on the dimension and
     * selects which coverage check runs.
     */
    private static GreenhouseLampSupportResult refreshLamp(
            ServerLevel level,
            BlockPos lampPos,
            GreenhouseLampBlockEntity lamp,
            boolean advanceGrowth,
            boolean requireMarsDimension
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(lampPos, "lampPos");
        Objects.requireNonNull(lamp, "lamp");
        // Outside Mars the lamp shows as inactive and records MISSING_POWER with zero counts and
        // no tank, and no tray is touched.
        if (requireMarsDimension && MachineDimensionRules.isInactiveOutsideMars(level)) {
            MachineDimensionRules.setInactiveVisual(level, lampPos);
            lamp.recordStatus(GreenhouseLampBlockEntity.GreenhouseLampStatus.MISSING_POWER, 0, 0, null);
            return GreenhouseLampSupportResult.empty();
        }
        // Computed once; a tray counts as powered only when both the lamp position and the tray
        // position are covered.
        boolean lampPowered = poweredHabitatCoreCoverage(level, lampPos, requireMarsDimension).covered();
        int nearbyTrays = 0;
        int poweredTrays = 0;
        int sealedTrays = 0;
        int supportedTrays = 0;
        boolean waterMissing = false;
        boolean grew = false;
        // Starts from the lamp's own position; the first tray that finds a tank with water fills
        // this in when the lamp has none.
        java.util.Optional<WaterTankBlockEntity.WaterTankSnapshot> nearestTank =
                WaterTankAccess.nearestTankSnapshot(level, lampPos);
        // Compared against squared distances, so no square roots are needed.
        int radiusSquared = squared(LAMP_TRAY_LINK_RADIUS);

        for (BlockPos pos : BlockPos.betweenClosed(
                lampPos.getX() - LAMP_TRAY_LINK_RADIUS,
                lampPos.getY() - LAMP_TRAY_LINK_RADIUS,
                lampPos.getZ() - LAMP_TRAY_LINK_RADIUS,
                lampPos.getX() + LAMP_TRAY_LINK_RADIUS,
                lampPos.getY() + LAMP_TRAY_LINK_RADIUS,
                lampPos.getZ() + LAMP_TRAY_LINK_RADIUS
        )) {
            // Example: offset (10,1,0) gives 101 > 100 and is skipped; unloaded chunks are skipped
            // rather than loaded.
            if (distanceSquared(lampPos, pos) > radiusSquared || !level.hasChunkAt(pos)) {
                continue;
            }
            if (!(level.getBlockEntity(pos) instanceof GreenhouseTrayBlockEntity tray)) {
                continue;
            }
            nearbyTrays++;
            // Short-circuits so the tray's coverage is looked up only when the lamp is powered.
            boolean trayPowered = lampPowered && poweredHabitatCoreCoverage(level, pos, requireMarsDimension).covered();
            if (trayPowered) {
                poweredTrays++;
            }
            // Runs for every tray regardless of power, so the UNSEALED status can still be
            // reached.
            boolean sealed = isSealedRoom(level, pos);
            if (sealed) {
                sealedTrays++;
            }

            // Asks for at least 1 unit, while advanceGrowth asks again for WATER_PER_STEP, so a
            // tray counted as watered here can still find no tank there if that amount is larger.
            java.util.Optional<WaterTankBlockEntity> tank = WaterTankAccess.nearestTankWithWater(level, pos, 1);
            boolean waterAvailable = tank.isPresent();
            if (nearestTank.isEmpty()) {
                nearestTank = tank.map(WaterTankBlockEntity::snapshot);
            }

            GreenhouseTrayBlockEntity.GreenhouseTraySnapshot traySnapshot = tray.snapshot();
            boolean supported = trayPowered && sealed;
            // Only planted, unfinished trays that are already powered and sealed can raise
            // MISSING_WATER; unpowered or unsealed trays never do.
            boolean needsWater = traySnapshot.planted() && !traySnapshot.readyToHarvest() && supported && !waterAvailable;
            waterMissing |= needsWater;
            // supportedTrays also requires water, whereas the supported flag passed on for growth
            // does not; advanceGrowth does its own water check.
            if (supported && waterAvailable) {
                supportedTrays++;
            }

            // The tray position doubles as the water origin. Without growth the tray only updates
            // its support status and its growth is left alone.
            if (advanceGrowth) {
                GreenhouseTrayBlockEntity.GrowthResult growth = GreenhouseTrayBlock.advanceGrowth(
                        level,
                        pos,
                        pos,
                        supported
                );
                grew |= growth.changed();
            } else {
                tray.refreshSupportStatus(supported, waterAvailable);
            }
        }

        // Applies the lamp's status rules to the counts gathered in the loop.
        GreenhouseLampBlockEntity.GreenhouseLampStatus status = status(
                lampPowered,
                nearbyTrays,
                poweredTrays,
                sealedTrays,
                waterMissing,
                grew
        );
        lamp.recordStatus(status, nearbyTrays, supportedTrays, nearestTank.orElse(null));
        return new GreenhouseLampSupportResult(
                status,
                lampPowered,
                nearbyTrays,
                poweredTrays,
                sealedTrays,
                supportedTrays,
                nearestTank,
                grew
        );
    }

    /**
     * Uses the regular coverage check, or the test variant when the Mars dimension is not required.
     */
    private static LifeSupportCoverage.CoverageResult poweredHabitatCoreCoverage(
            ServerLevel level,
            BlockPos pos,
            boolean requireMarsDimension
    ) {
        return requireMarsDimension
                ? LifeSupportCoverage.poweredHabitatCoreCoverage(level, pos)
                : LifeSupportCoverage.poweredHabitatCoreCoverageForTest(level, pos);
    }

    /**
     * Flood-fills the open space above the tray. Leaving the height range, reaching an unloaded chunk,
     * exceeding the scan radius or the visit limit counts as unsealed.
     */
    public static boolean isSealedRoom(ServerLevel level, BlockPos trayPos) {
        // Open space is air or an airlock door that reports itself open; every other block acts as
        // a wall.
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(trayPos, "trayPos");
        BlockPos start = trayPos.above();
        if (!level.hasChunkAt(start)) {
            return false;
        }
        // A tray whose block above is already a wall counts as sealed at once.
        if (!isPassableSealSpace(level.getBlockState(start))) {
            return true;
        }

        // Breadth-first search, with visited positions stored as packed longs from asLong.
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<Long> visited = new HashSet<>();
        queue.add(start.immutable());
        visited.add(start.asLong());

        while (!queue.isEmpty()) {
            BlockPos current = queue.removeFirst();
            // Six face neighbours; diagonal gaps do not leak.
            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                // Checked before passability, so any cell next to the world's bottom or top limit
                // makes the room unsealed.
                if (next.getY() < level.getMinY() || next.getY() >= level.getMaxY()) {
                    return false;
                }
                if (!level.hasChunkAt(next)) {
                    return false;
                }

                var state = level.getBlockState(next);
                // Walls are neither enqueued nor counted toward the visit cap.
                if (!isPassableSealSpace(state)) {
                    continue;
                }

                // Any open cell more than 10 blocks from the start means the space is too large or
                // open to the outside.
                if (distanceSquared(start, next) > squared(SEAL_SCAN_RADIUS)) {
                    return false;
                }
                long key = next.asLong();
                // add returns false for cells already seen; the cap is checked after insertion, so
                // the 2049th distinct open cell fails the scan.
                if (visited.add(key)) {
                    if (visited.size() > SEAL_SCAN_MAX_VISITED) {
                        return false;
                    }
                    queue.add(next.immutable());
                }
            }
        }
        // The queue drained without escaping, so every reachable open cell is enclosed.
        return true;
    }

    /**
     * Priority order is power, seal, water, growth, idle. Example: 3 trays with 2 powered and 0
     * sealed gives UNSEALED. A powered lamp with no trays gives READY.
     */
    private static GreenhouseLampBlockEntity.GreenhouseLampStatus status(
            boolean lampPowered,
            int nearbyTrays,
            int poweredTrays,
            int sealedTrays,
            boolean waterMissing,
            boolean grew
    ) {
        if (!lampPowered || (nearbyTrays > 0 && poweredTrays == 0)) {
            return GreenhouseLampBlockEntity.GreenhouseLampStatus.MISSING_POWER;
        }
        if (nearbyTrays > 0 && sealedTrays == 0) {
            return GreenhouseLampBlockEntity.GreenhouseLampStatus.UNSEALED;
        }
        if (waterMissing) {
            return GreenhouseLampBlockEntity.GreenhouseLampStatus.MISSING_WATER;
        }
        if (grew) {
            return GreenhouseLampBlockEntity.GreenhouseLampStatus.ACTIVE;
        }
        return GreenhouseLampBlockEntity.GreenhouseLampStatus.READY;
    }

    private static boolean isPassableSealSpace(net.minecraft.world.level.block.state.BlockState state) {
        if (state.isAir()) {
            return true;
        }
        if (state.getBlock() instanceof AirlockDoorBlock door) {
            return door.isOpenForSeal(state);
        }
        return false;
    }

    /**
     * Uses long arithmetic so distant coordinates cannot overflow, and clamps the result to
     * Integer.MAX_VALUE, which still compares as out of range.
     */
    private static int distanceSquared(BlockPos first, BlockPos second) {
        long dx = (long) first.getX() - second.getX();
        long dy = (long) first.getY() - second.getY();
        long dz = (long) first.getZ() - second.getZ();
        long value = dx * dx + dy * dy + dz * dz;
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
    }

    private static int squared(int value) {
        return value * value;
    }

    /**
     * Aggregate lamp status returned after a refresh.
     */
    public record GreenhouseLampSupportResult(
            GreenhouseLampBlockEntity.GreenhouseLampStatus status,
            boolean powered,
            int nearbyTrays,
            int poweredTrays,
            int sealedTrays,
            int supportedTrays,
            java.util.Optional<WaterTankBlockEntity.WaterTankSnapshot> tank,
            boolean advancedGrowth
    ) {
        /**
         * Normalizes a null tank to an empty Optional, so callers can use it without a null check.
         */
        public GreenhouseLampSupportResult {
            tank = tank == null ? java.util.Optional.empty() : tank;
        }

        /**
         * Returned when there is no server level, no lamp entity, or the level is not Mars:
         * MISSING_POWER with every count at zero.
         */
        static GreenhouseLampSupportResult empty() {
            return new GreenhouseLampSupportResult(
                    GreenhouseLampBlockEntity.GreenhouseLampStatus.MISSING_POWER,
                    false,
                    0,
                    0,
                    0,
                    0,
                    java.util.Optional.empty(),
                    false
            );
        }
    }
}
