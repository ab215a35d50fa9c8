/*
 * Judges whether a rectangular landing footprint fits on terrain sampled from the terrain profile,
 * and searches outward for the nearest spot that does. evaluate samples the centre and every
 * footprint cell, rejects uneven ground, rejects cells that sit too far below the centre, and
 * probes each cell downward for air. findNearest calls evaluate on square rings of growing radius
 * and returns the first safe site; failing that, it returns the first failure relabelled as out of
 * range. Records carry the search limits, the footprint cells and the result.
 */
package com.pelnevio.world;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.level.levelgen.PositionalRandomFactory;

public final class MarsLandingSiteService {
    /**
     * A 5 by 7 rectangle gives 35 cells with x offsets -2..2 and z offsets -3..3.
     */
    public static final Footprint STARTER_ROCKET_FOOTPRINT = Footprint.rectangle("starter_rocket", 5, 7);
    /**
     * Radius 128 and step 4; surface spread at most 3; support depth at most 6; solid rows probed
     * 6 below each cell's surface.
     */
    public static final SearchSettings DEFAULT_SEARCH = new SearchSettings(128, 4, 3, 6, 6);
    private final MarsTerrainProfile profile;

    public MarsLandingSiteService() {
        this(MarsTerrainProfile.DEFAULT);
    }

    /**
     * Package-private so another profile can be supplied in place of the default.
     */
    MarsLandingSiteService(MarsTerrainProfile profile) {
        this.profile = profile;
    }

    public LandingSite evaluate(
            PositionalRandomFactory randoms,
            int centerX,
            int centerZ,
            Footprint footprint,
            SearchSettings settings
    ) {
        List<SupportColumn> supports = new ArrayList<>(footprint.cells().size());

        // The centre column sets the landing height and seeds min and max, so the spread also
        // counts the centre even if no cell lies at offset 0,0.
        int landingSurfaceY = profile.sample(randoms, centerX, centerZ).surfaceY();
        int minSurfaceY = landingSurfaceY;
        int maxSurfaceY = landingSurfaceY;
        for (FootprintCell cell : footprint.cells()) {
            MarsTerrainProfile.Column column = profile.sample(randoms, centerX + cell.offsetX(), centerZ + cell.offsetZ());
            minSurfaceY = Math.min(minSurfaceY, column.surfaceY());
            maxSurfaceY = Math.max(maxSurfaceY, column.surfaceY());
            supports.add(new SupportColumn(cell.offsetX(), cell.offsetZ(), column.surfaceY(), 0));
        }

        // With the default limit of 3, surfaces spanning 70..73 pass, while 70..74 gives a spread
        // of 4 and fails.
        int surfaceDelta = maxSurfaceY - minSurfaceY;
        if (surfaceDelta > settings.maxSurfaceDelta()) {
            return LandingSite.failure(centerX, centerZ, FailureReason.SURFACE_TOO_UNEVEN, surfaceDelta);
        }

        List<SupportColumn> seatedSupports = new ArrayList<>(supports.size());
        for (SupportColumn support : supports) {
            // Depth is how far a cell's surface sits below the centre surface; cells at or above
            // it count 0. For example, centre 72 and cell 68 give a depth of 4.
            int supportDepth = Math.max(0, landingSurfaceY - support.surfaceY());
            if (supportDepth > settings.maxSupportDepth()) {
                return LandingSite.failure(centerX, centerZ, FailureReason.SUPPORT_TOO_DEEP, supportDepth);
            }
            if (!hasSolidSeat(
                    randoms,
                    centerX + support.offsetX(),
                    centerZ + support.offsetZ(),
                    support.surfaceY(),
                    settings
            )) {
                // Failures report the cell's support depth in the surfaceDelta slot.
                return LandingSite.failure(centerX, centerZ, FailureReason.UNSTABLE_SUBSURFACE, supportDepth);
            }
            seatedSupports.add(new SupportColumn(
                    support.offsetX(),
                    support.offsetZ(),
                    support.surfaceY(),
                    supportDepth
            ));
        }
        // The sort fixes a row-major order (z first, then x) regardless of footprint cell order.
        seatedSupports.sort(Comparator.comparingInt(SupportColumn::offsetZ).thenComparingInt(SupportColumn::offsetX));
        // Landing height is one block above the centre column's surface.
        return LandingSite.safe(centerX, centerZ, landingSurfaceY + 1, surfaceDelta, seatedSupports);
    }

    public LandingSite findNearest(
            PositionalRandomFactory randoms,
            int originX,
            int originZ,
            Footprint footprint,
            SearchSettings settings
    ) {
        LandingSite firstFailure = null;
        // Radius grows by searchStep, so every ring edge lands on a coordinate the inner loops
        // visit.
        for (int radius = 0; radius <= settings.searchRadius(); radius += settings.searchStep()) {
            for (int x = originX - radius; x <= originX + radius; x += settings.searchStep()) {
                for (int z = originZ - radius; z <= originZ + radius; z += settings.searchStep()) {
                    // Points inside the ring were covered by smaller radii, so only perimeter
                    // points are evaluated. At radius 0 just the origin is tried.
                    if (radius != 0
                            && x != originX - radius
                            && x != originX + radius
                            && z != originZ - radius
                            && z != originZ + radius) {
                        continue;
                    }

                    LandingSite site = evaluate(randoms, x, z, footprint, settings);
                    // Search order is ring, then x, then z; the first safe site in that order
                    // wins.
                    if (site.safe()) {
                        return site;
                    }
                    // Radius 0 runs first, so the remembered failure is the origin's own result.
                    if (firstFailure == null) {
                        firstFailure = site;
                    }
                }
            }
        }

        // The returned failure keeps that site's coordinates, measured value and supports, with
        // only the reason replaced.
        return firstFailure == null
                ? LandingSite.failure(originX, originZ, FailureReason.NO_SAFE_SITE_IN_RANGE, 0)
                : firstFailure.withReason(FailureReason.NO_SAFE_SITE_IN_RANGE);
    }

    private boolean hasSolidSeat(
            PositionalRandomFactory randoms,
            int blockX,
            int blockZ,
            int surfaceY,
            SearchSettings settings
    ) {
        MarsTerrainProfile.Column column = profile.sample(randoms, blockX, blockZ);
        // The probe covers surfaceY down to surfaceY minus the seat depth, but never below 32. For
        // example, surface 70 with depth 6 checks rows 70..64. A surface below 32 checks no rows
        // and counts as solid.
        int minSeatY = Math.max(32,
                surfaceY - settings.minSolidSeatDepth());
        for (int blockY = surfaceY; blockY >= minSeatY; blockY--) {
            // A single air row anywhere in the probed span fails the seat.
            if (profile.materialAt(randoms, column, blockX, blockY, blockZ) == MarsTerrainProfile.Material.AIR) {
                return false;
            }
        }
        return true;
    }

    public enum FailureReason {
        NONE,
        SURFACE_TOO_UNEVEN,
        SUPPORT_TOO_DEEP,
        UNSTABLE_SUBSURFACE,
        NO_SAFE_SITE_IN_RANGE
    }

    /**
     * The compact constructor rejects negative limits, a radius below 0, and a zero or negative
     * step or seat depth.
     */
    public record SearchSettings(
            int searchRadius,
            int searchStep,
            int maxSurfaceDelta,
            int maxSupportDepth,
            int minSolidSeatDepth
    ) {
        public SearchSettings {
            if (searchRadius < 0) {
                throw new IllegalArgumentException("searchRadius must be non-negative");
            }
            if (searchStep <= 0) {
                throw new IllegalArgumentException("searchStep must be positive");
            }
            if (maxSurfaceDelta < 0) {
                throw new IllegalArgumentException("maxSurfaceDelta must be non-negative");
            }
            if (maxSupportDepth < 0) {
                throw new IllegalArgumentException("maxSupportDepth must be non-negative");
            }
            if (minSolidSeatDepth <= 0) {
                throw new IllegalArgumentException("minSolidSeatDepth must be positive");
            }
        }
    }

    public record Footprint(String id, List<FootprintCell> cells) {
        public Footprint {
            if (id == null || id.isBlank()) {
                throw new IllegalArgumentException("id must not be blank");
            }
            // Cells are copied into an unmodifiable list, so later changes to the caller's list do
            // not reach the footprint.
            cells = List.copyOf(cells);
            if (cells.isEmpty()) {
                throw new IllegalArgumentException("cells must not be empty");
            }
        }

        public static Footprint rectangle(String id, int width, int depth) {
            // Odd sizes keep the rectangle centred on offset 0,0 with equal halves on each side; 5
            // gives offsets -2..2.
            if (width <= 0 || depth <= 0 || width % 2 == 0 || depth % 2 == 0) {
                throw new IllegalArgumentException("width and depth must be positive odd numbers");
            }
            List<FootprintCell> cells = new ArrayList<>(width * depth);
            int halfWidth = width / 2;
            int halfDepth = depth / 2;
            for (int z = -halfDepth; z <= halfDepth; z++) {
                for (int x = -halfWidth; x <= halfWidth; x++) {
                    cells.add(new FootprintCell(x, z));
                }
            }
            return new Footprint(id, cells);
        }
    }

    public record FootprintCell(int offsetX, int offsetZ) {
    }

    public record SupportColumn(int offsetX, int offsetZ, int surfaceY, int supportDepth) {
    }

    /**
     * Safe sites carry the landing height and seated supports. Failures from failure() carry
     * landingY 0, no supports, and in surfaceDelta the value that failed the check.
     */
    public record LandingSite(
            boolean safe,
            int centerX,
            int centerZ,
            int landingY,
            int surfaceDelta,
            List<SupportColumn> supports,
            FailureReason failureReason
    ) {
        public LandingSite {
            supports = List.copyOf(supports);
        }

        static LandingSite safe(
                int centerX,
                int centerZ,
                int landingY,
                int surfaceDelta,
                List<SupportColumn> supports
        ) {
            return new LandingSite(true, centerX, centerZ, landingY, surfaceDelta, supports, FailureReason.NONE);
        }

        static LandingSite failure(
                int centerX,
                int centerZ,
                FailureReason reason,
                int surfaceDelta
        ) {
            return new LandingSite(false, centerX, centerZ, 0, surfaceDelta, List.of(), reason);
        }

        /**
         * Keeps every other field as-is and forces safe to false.
         */
        LandingSite withReason(FailureReason reason) {
            return new LandingSite(false, centerX, centerZ, landingY, surfaceDelta, supports, reason);
        }
    }
}
