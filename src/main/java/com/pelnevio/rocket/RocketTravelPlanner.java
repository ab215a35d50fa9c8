/*
 * Plans where a starter rocket lands on Mars and builds the immutable state changes for a round
 * trip between Earth and Mars, holding no state of its own. A landing point comes from the Earth
 * core position at half scale plus a deterministic hash jitter. The terrain profile is then
 * sampled there and under a support footprint taken from the rocket's bottom layer. Every
 * conversion between origin, core and surface position goes through the rotated launch-core offset
 * and the bottom-centre offset, so the conversions stay consistent with each other. Other helpers
 * copy a record into a new side and lifecycle, pick passenger return points, and resolve an
 * interrupted transfer from which sides are ready.
 */
package com.pelnevio.rocket;

import com.pelnevio.state.PassengerReturnSnapshot;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketLifecycleState;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RocketTravelSide;
import com.pelnevio.world.MarsLandingSiteService;
import com.pelnevio.world.MarsTerrainProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;

final class RocketTravelPlanner {
    /**
     * Result of landing planning: origin is the template's placement anchor, corePosition is
     * origin plus the rotated launch-core offset, and the footprint is the one used to sample the
     * site.
     */
    record MarsLandingPlan(
            BlockPos origin,
            BlockPos corePosition,
            Direction facing,
            MarsLandingSiteService.Footprint supportFootprint,
            MarsLandingSiteService.LandingSite site
    ) {
    }

    /**
     * Block offset relative to the rotated launch core, not to the template origin.
     */
    record RocketSurfaceOffset(int x, int y, int z) {
    }

    /**
     * Side and lifecycle to restore after an interrupted transfer, plus whether to remove the
     * rocket body left at the Earth or Mars endpoint.
     */
    record TransferRecoveryPlan(
            RocketTravelSide activeSide,
            RocketLifecycleState lifecycle,
            boolean removeEarthBody,
            boolean removeMarsBody
    ) {
    }

    private RocketTravelPlanner() {
    }

    static MarsLandingPlan marsLandingPlan(RocketStateRecord record, PositionalRandomFactory randoms) {
        BlockPos earthCore = record.earth().corePosition();
        Direction facing = record.rotation();
        RocketSurfaceOffset bottomCenter = starterRocketBottomCenterOffset(facing);
        // The hash input depends only on the Earth dimension and core coordinates, so the same
        // rocket always lands at the same Mars column.
        int hash = stableIdentifierHashNumber(record.earth().dimension().identifier()
                + ":" + earthCore.getX() + ":" + earthCore.getY() + ":" + earthCore.getZ());
        // Half-scale Earth coordinates, jittered by -3..3 blocks per axis from the stable hash
        int surfaceX = Math.round(earthCore.getX() / 2.0F) + (Integer.remainderUnsigned(hash, 7) - 3);
        // hash >>> 3 is non-negative, so % 7 gives 0..6 and the Z jitter stays within -3..3.
        // Different hash bits are used than for X.
        int surfaceZ = Math.round(earthCore.getZ() / 2.0F) + (((hash >>> 3) % 7) - 3);
        // Example: Earth core x=101, z=-40 gives a base of 51 (50.5 rounds up) and -20, to which
        // the jitter is added before sampling terrain.
        int surfaceY = MarsTerrainProfile.DEFAULT.sample(randoms, surfaceX, surfaceZ).surfaceY();
        // The +1 puts the rocket's lowest cell one block above the sampled surface. Subtracting
        // bottomCenter turns that bottom-centre spot into the core position.
        BlockPos core = new BlockPos(
                surfaceX - bottomCenter.x(),
                surfaceY + 1 - bottomCenter.y(),
                surfaceZ - bottomCenter.z()
        );
        MarsLandingSiteService.Footprint supportFootprint = starterRocketSupportFootprint(facing);
        MarsLandingSiteService.LandingSite site = marsLandingSite(
                randoms,
                supportFootprint,
                surfaceX,
                surfaceY,
                surfaceZ
        );
        return new MarsLandingPlan(originForCore(core, facing), core, facing, supportFootprint, site);
    }

    /**
     * Builds the set of ground columns the rocket needs, relative to its bottom centre. Each cell
     * in the lowest layer is widened by one block on every side in X and Z.
     */
    static MarsLandingSiteService.Footprint starterRocketSupportFootprint(Direction facing) {
        RocketSurfaceOffset bottomCenter = starterRocketBottomCenterOffset(facing);
        // LinkedHashSet drops the columns shared by neighbouring 3x3 squares while keeping a
        // stable order. A single bottom cell at the centre yields the nine offsets -1..1 by -1..1.
        Set<MarsLandingSiteService.FootprintCell> cells = new LinkedHashSet<>();
        // Body and access cells are both counted, so an access cell lower than the body sets the
        // bottom layer. An empty template gives 0.
        int minY = destinationCells(facing).stream()
                .mapToInt(RocketStructureTemplate.Cell::y)
                .min()
                .orElse(0);
        for (RocketStructureTemplate.Cell cell : destinationCells(facing)) {
            if (cell.y() != minY) {
                continue;
            }
            RocketSurfaceOffset cellOffset = offsetFromCore(cell, facing);
            for (int dz = -1; dz <= 1; dz++) {
                for (int dx = -1; dx <= 1; dx++) {
                    cells.add(new MarsLandingSiteService.FootprintCell(
                            cellOffset.x() - bottomCenter.x() + dx,
                            cellOffset.z() - bottomCenter.z() + dz
                    ));
                }
            }
        }
        return new MarsLandingSiteService.Footprint("starter_rocket_" + facing.getName(), List.copyOf(cells));
    }

    /**
     * Plans from a site already chosen elsewhere. The site's landingY is the level of the rocket's
     * bottom layer, matching surfaceY + 1 in the sampling overload.
     */
    static MarsLandingPlan marsLandingPlan(RocketStateRecord record, MarsLandingSiteService.LandingSite site) {
        Direction facing = record.rotation();
        RocketSurfaceOffset bottomCenter = starterRocketBottomCenterOffset(facing);
        BlockPos core = new BlockPos(
                site.centerX() - bottomCenter.x(),
                site.landingY() - bottomCenter.y(),
                site.centerZ() - bottomCenter.z()
        );
        BlockPos origin = originForCore(core, facing);
        return new MarsLandingPlan(
                origin,
                core,
                facing,
                starterRocketSupportFootprint(facing),
                site
        );
    }

    /**
     * Inverse of adding the rotated launch-core offset: origin + rotatedCore == core.
     */
    static BlockPos originForCore(BlockPos corePosition, Direction facing) {
        RocketStructureTemplate.Cell rotatedCore = rotatedLaunchCore(facing);
        return corePosition.offset(-rotatedCore.x(), -rotatedCore.y(), -rotatedCore.z());
    }

    static BlockPos rocketSurfaceLocationForCore(BlockPos corePosition, Direction facing) {
        RocketSurfaceOffset bottomCenter = starterRocketBottomCenterOffset(facing);
        // Gives the ground block under the rocket's bottom centre, the reverse of the core
        // computation in marsLandingPlan. The -1 undoes the +1 applied there.
        return corePosition.offset(bottomCenter.x(), bottomCenter.y() - 1, bottomCenter.z());
    }

    static RocketStateRecord inTransitToMars(RocketStateRecord record, RocketEndpoint marsEndpoint) {
        return new RocketStateRecord(
                record.id(),
                record.ownerId(),
                record.ownerName(),
                record.earth(),
                Optional.of(marsEndpoint),
                record.rotation(),
                RocketTravelSide.EARTH,
                RocketLifecycleState.IN_TRANSIT,
                record.passengerReturnSnapshots()
        );
    }

    static RocketStateRecord inTransitToEarth(RocketStateRecord record) {
        return new RocketStateRecord(
                record.id(),
                record.ownerId(),
                record.ownerName(),
                record.earth(),
                record.mars(),
                record.rotation(),
                RocketTravelSide.MARS,
                RocketLifecycleState.IN_TRANSIT,
                record.passengerReturnSnapshots()
        );
    }

    /**
     * Unlike inTransitToMars, this sets both the Mars side and the ON_MARS lifecycle, so it must
     * be called only after the Mars body is in place.
     */
    static RocketStateRecord arrivedOnMars(RocketStateRecord record, RocketEndpoint marsEndpoint) {
        return new RocketStateRecord(
                record.id(),
                record.ownerId(),
                record.ownerName(),
                record.earth(),
                Optional.of(marsEndpoint),
                record.rotation(),
                RocketTravelSide.MARS,
                RocketLifecycleState.ON_MARS,
                record.passengerReturnSnapshots()
        );
    }

    /**
     * Clears the passenger return snapshots, since they are only needed for the return leg.
     */
    static RocketStateRecord arrivedOnEarth(RocketStateRecord record) {
        return new RocketStateRecord(
                record.id(),
                record.ownerId(),
                record.ownerName(),
                record.earth(),
                record.mars(),
                record.rotation(),
                RocketTravelSide.EARTH,
                RocketLifecycleState.DEPLOYED,
                List.of()
        );
    }

    /**
     * Returns one snapshot per captured passenger, in captured order. Saved snapshots for
     * passengers not captured are dropped.
     */
    static List<PassengerReturnSnapshot> returnPassengerSnapshots(
            RocketStateRecord record,
            List<PassengerReturnSnapshot> capturedMarsPassengers
    ) {
        Map<UUID, PassengerReturnSnapshot> savedByPassenger = new LinkedHashMap<>();
        for (PassengerReturnSnapshot snapshot : record.passengerReturnSnapshots()) {
            // putIfAbsent keeps the first snapshot when a passenger appears more than once.
            savedByPassenger.putIfAbsent(snapshot.passengerId(), snapshot);
        }

        List<PassengerReturnSnapshot> returnSnapshots = new ArrayList<>();
        for (PassengerReturnSnapshot captured : capturedMarsPassengers) {
            PassengerReturnSnapshot saved = savedByPassenger.get(captured.passengerId());
            // A saved snapshot is reused only if it points back into the rocket's Earth dimension.
            // Otherwise the passenger is placed relative to the Earth core.
            if (saved != null && saved.returnDimension().equals(record.earth().dimension())) {
                returnSnapshots.add(saved);
                continue;
            }
            returnSnapshots.add(fallbackEarthReturnSnapshot(record.earth(), captured));
        }
        return List.copyOf(returnSnapshots);
    }

    static List<RocketStructureTemplate.Cell> destinationCells(Direction facing) {
        List<RocketStructureTemplate.Cell> cells = new ArrayList<>();
        cells.addAll(RocketTemplate.STARTER.rotatedBodyCells(facing));
        cells.addAll(RocketTemplate.STARTER.rotatedAccessCells(facing));
        return List.copyOf(cells);
    }

    /**
     * Prefers the side the record says is active when that side is ready. It falls back to the
     * other ready side, then to Earth RECOVERY if prepared, and otherwise stays IN_TRANSIT on the
     * active side.
     */
    static TransferRecoveryPlan transferRecoveryPlan(
            RocketStateRecord record,
            boolean earthReady,
            boolean marsReady,
            boolean earthRecoveryPrepared
    ) {
        if (record.activeSide() == RocketTravelSide.EARTH) {
            if (earthReady) {
                // Earth wins here, so a Mars body that also exists is marked for removal to avoid
                // two copies.
                return new TransferRecoveryPlan(RocketTravelSide.EARTH, RocketLifecycleState.DEPLOYED, false, marsReady);
            }
            if (marsReady) {
                return new TransferRecoveryPlan(RocketTravelSide.MARS, RocketLifecycleState.ON_MARS, false, false);
            }
        } else {
            if (marsReady) {
                // Mirror of the Earth case: Mars is kept, and a ready Earth body is removed.
                return new TransferRecoveryPlan(RocketTravelSide.MARS, RocketLifecycleState.ON_MARS, earthReady, false);
            }
            if (earthReady) {
                return new TransferRecoveryPlan(RocketTravelSide.EARTH, RocketLifecycleState.DEPLOYED, false, false);
            }
        }
        if (earthRecoveryPrepared) {
            return new TransferRecoveryPlan(RocketTravelSide.EARTH, RocketLifecycleState.RECOVERY, false, false);
        }
        return new TransferRecoveryPlan(record.activeSide(), RocketLifecycleState.IN_TRANSIT, false, false);
    }

    /**
     * Checks only body cells, so access cells around the rocket report false.
     */
    static boolean isBodyCellPosition(BlockPos corePosition, Direction facing, BlockPos position) {
        BlockPos origin = originForCore(corePosition, facing);
        return RocketTemplate.STARTER.rotatedBodyCells(facing).stream()
                .map(cell -> origin.offset(cell.x(), cell.y(), cell.z()))
                .anyMatch(position::equals);
    }

    private static PassengerReturnSnapshot fallbackEarthReturnSnapshot(
            RocketEndpoint earthEndpoint,
            PassengerReturnSnapshot capturedMarsPassenger
    ) {
        // Fallback return point: the Earth core shifted by the passenger's cabin offset, with the
        // last field left empty.
        return new PassengerReturnSnapshot(
                capturedMarsPassenger.passengerId(),
                capturedMarsPassenger.passengerName(),
                earthEndpoint.dimension(),
                earthEndpoint.corePosition().offset(capturedMarsPassenger.cabinOffset()),
                capturedMarsPassenger.cabinOffset(),
                Optional.empty()
        );
    }

    private static RocketStructureTemplate.Cell rotatedLaunchCore(Direction facing) {
        return RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.launchCoreOffset(), facing);
    }

    /**
     * Takes the XZ centre of the bounding box of all destination cells and its lowest Y, relative
     * to the rotated core. floorDiv rounds toward negative infinity: minX=-3 and maxX=0 give -2,
     * not -1.
     */
    private static RocketSurfaceOffset starterRocketBottomCenterOffset(Direction facing) {
        List<RocketStructureTemplate.Cell> cells = destinationCells(facing);
        RocketStructureTemplate.Cell rotatedCore = rotatedLaunchCore(facing);
        int minX = cells.stream().mapToInt(RocketStructureTemplate.Cell::x).min().orElse(0);
        int maxX = cells.stream().mapToInt(RocketStructureTemplate.Cell::x).max().orElse(0);
        int minY = cells.stream().mapToInt(RocketStructureTemplate.Cell::y).min().orElse(0);
        int minZ = cells.stream().mapToInt(RocketStructureTemplate.Cell::z).min().orElse(0);
        int maxZ = cells.stream().mapToInt(RocketStructureTemplate.Cell::z).max().orElse(0);
        return new RocketSurfaceOffset(
                Math.floorDiv(minX + maxX, 2) - rotatedCore.x(),
                minY - rotatedCore.y(),
                Math.floorDiv(minZ + maxZ, 2) - rotatedCore.z()
        );
    }

    private static RocketSurfaceOffset offsetFromCore(RocketStructureTemplate.Cell cell, Direction facing) {
        RocketStructureTemplate.Cell rotatedCore = rotatedLaunchCore(facing);
        return new RocketSurfaceOffset(
                cell.x() - rotatedCore.x(),
                cell.y() - rotatedCore.y(),
                cell.z() - rotatedCore.z()
        );
    }

    private static MarsLandingSiteService.LandingSite marsLandingSite(
            PositionalRandomFactory randoms,
            MarsLandingSiteService.Footprint footprint,
            int surfaceX,
            int surfaceY,
            int surfaceZ
    ) {
        // One terrain sample per footprint column, with offsets taken from the jittered surface
        // point rather than from the core.
        List<MarsLandingSiteService.SupportColumn> supports = footprint.cells().stream()
                .map(cell -> supportColumn(randoms, surfaceX, surfaceY, surfaceZ, cell))
                .toList();
        // Always builds a passing site with FailureReason.NONE. The value after surfaceY + 1 is
        // the largest absolute height gap between the centre surface and any support column.
        return new MarsLandingSiteService.LandingSite(
                true,
                surfaceX,
                surfaceZ,
                surfaceY + 1,
                supports.stream()
                        .mapToInt(support -> Math.abs(surfaceY - support.surfaceY()))
                        .max()
                        .orElse(0),
                supports,
                MarsLandingSiteService.FailureReason.NONE
        );
    }

    private static MarsLandingSiteService.SupportColumn supportColumn(
            PositionalRandomFactory randoms,
            int surfaceX,
            int surfaceY,
            int surfaceZ,
            MarsLandingSiteService.FootprintCell cell
    ) {
        int columnSurfaceY = MarsTerrainProfile.DEFAULT.sample(
                randoms,
                surfaceX + cell.offsetX(),
                surfaceZ + cell.offsetZ()
        ).surfaceY();
        // The last value is how far the column's surface lies below the centre surface, clamped to
        // 0. A column at 61 under a centre at 64 gives 3, and one at 66 gives 0.
        return new MarsLandingSiteService.SupportColumn(
                cell.offsetX(),
                cell.offsetZ(),
                columnSurfaceY,
                Math.max(0, surfaceY - columnSurfaceY)
        );
    }

    // 32-bit FNV-1a hash over the string's chars
    private static int stableIdentifierHashNumber(String value) {
        int hash = 0x811C9DC5;
        for (int index = 0; index < value.length(); index++) {
            // Mixes whole UTF-16 chars rather than encoded bytes.
            hash ^= value.charAt(index);
            // The int multiplication overflows and wraps modulo 2^32, which the hash relies on.
            hash *= 0x01000193;
        }
        return hash;
    }
}
