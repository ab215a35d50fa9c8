/*
 * Collects the hazards of stored points of interest near a block position and reduces them to one
 * summary. Each record is matched to its catalog definition, and definitions without a present
 * hazard are dropped. The distance from the record's center is measured horizontally, and a hazard
 * is kept only within its warning radius. Kept hazards are sorted nearest first, and the nearest
 * warning, the nearest active unstable floor, the nearest volcanic heat in danger range and the
 * strongest active drain multiplier are picked from that one list. The `ServerLevel` overloads
 * read the records from the world state and delegate to the collection overload.
 */
package com.pelnevio.poi;

import com.pelnevio.state.MarsPoiRecord;
import com.pelnevio.state.PelnevioState;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class MarsPoiHazards {
    private MarsPoiHazards() {
    }

    public static HazardSummary evaluate(ServerLevel level, BlockPos pos) {
        return evaluate(PelnevioState.world(level).poiRecords(), pos);
    }

    public static double evaDrainMultiplier(ServerLevel level, BlockPos pos) {
        return evaluate(level, pos).evaDrainMultiplier();
    }

    /**
     * A record whose poi id is not in the catalog yields an empty `Optional`, so
     * `flatMap(Optional::stream)` drops it with no error. The kept list is ordered by ascending
     * distance, which every later `findFirst` depends on.
     */
    static HazardSummary evaluate(Collection<MarsPoiRecord> records, BlockPos pos) {
        Objects.requireNonNull(records, "records");
        Objects.requireNonNull(pos, "pos");
        List<NearbyHazard> nearbyHazards = records.stream()
                .map(record -> MarsPoiCatalog.byId(record.poiId())
                        .filter(definition -> definition.hazard().present())
                        .map(definition -> nearbyHazard(record, definition, pos)))
                .flatMap(Optional::stream)
                .filter(nearby -> nearby.distance() <= nearby.hazard().warningRadius())
                .sorted(Comparator.comparingDouble(NearbyHazard::distance))
                .toList();
        // Only hazards inside their active radius count, and the largest multiplier wins rather
        // than a product. For example, active multipliers of 1.5 and 2.0 give 2.0. With no active
        // hazard the result is 1.0, and the summary constructor rejects anything below 1.0.
        double evaDrainMultiplier = nearbyHazards.stream()
                .filter(NearbyHazard::active)
                .mapToDouble(nearby -> nearby.hazard().evaDrainMultiplier())
                .max()
                .orElse(1.0);
        // The unstable floor and volcanic picks are searched only among hazards already inside
        // their warning radius. Because the list is sorted, each `findFirst` returns the nearest
        // match of that kind.
        return new HazardSummary(
                nearbyHazards.stream().findFirst(),
                nearbyHazards.stream()
                        .filter(nearby -> nearby.hazard().type() == MarsPoiHazardType.UNSTABLE_FLOOR)
                        .filter(NearbyHazard::active)
                        .findFirst(),
                nearbyHazards.stream()
                        .filter(nearby -> nearby.hazard().type() == MarsPoiHazardType.VOLCANIC_HEAT)
                        .filter(NearbyHazard::danger)
                        .findFirst(),
                evaDrainMultiplier
        );
    }

    private static NearbyHazard nearbyHazard(MarsPoiRecord record, MarsPoiDefinition definition, BlockPos pos) {
        double distance = horizontalDistance(record.center(), pos);
        return new NearbyHazard(record, definition, definition.hazard(), distance);
    }

    /**
     * Y is ignored. Widening to `long` before subtracting keeps extreme coordinates from
     * overflowing `int`. For example, centers at x=0, z=0 and x=3, z=4 are 5.0 apart.
     */
    private static double horizontalDistance(BlockPos first, BlockPos second) {
        long dx = (long) first.getX() - second.getX();
        long dz = (long) first.getZ() - second.getZ();
        return Math.sqrt((double) dx * dx + (double) dz * dz);
    }

    public record HazardSummary(
            Optional<NearbyHazard> nearestWarning,
            Optional<NearbyHazard> unstableFloor,
            Optional<NearbyHazard> volcanicDanger,
            double evaDrainMultiplier
    ) {
        public HazardSummary {
            Objects.requireNonNull(nearestWarning, "nearestWarning");
            Objects.requireNonNull(unstableFloor, "unstableFloor");
            Objects.requireNonNull(volcanicDanger, "volcanicDanger");
            if (evaDrainMultiplier < 1.0) {
                throw new IllegalArgumentException("EVA drain multiplier must not reduce drain: " + evaDrainMultiplier);
            }
        }
    }

    public record NearbyHazard(
            MarsPoiRecord record,
            MarsPoiDefinition definition,
            MarsPoiHazard hazard,
            double distance
    ) {
        public NearbyHazard {
            Objects.requireNonNull(record, "record");
            Objects.requireNonNull(definition, "definition");
            Objects.requireNonNull(hazard, "hazard");
            if (distance < 0.0) {
                throw new IllegalArgumentException("Hazard distance must be non-negative: " + distance);
            }
        }

        public boolean active() {
            return distance <= hazard.activeRadius();
        }

        /**
         * A hazard without a danger radius is never in danger, however close it is.
         */
        public boolean danger() {
            return hazard.dangerRadius().isPresent() && distance <= hazard.dangerRadius().orElseThrow();
        }
    }
}
