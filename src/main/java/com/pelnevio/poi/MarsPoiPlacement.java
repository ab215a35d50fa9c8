/*
 * Lays out every catalog point of interest around a landing anchor in a deterministic way. The
 * anchor is first moved horizontally by a shift derived from the world seed. Each definition's
 * source X/Z offset is then added, and the height comes from a caller-supplied surface lookup. The
 * result is sorted by tier, then by id, so the same seed, anchor and surface lookup always give
 * the same ordered layout.
 */
package com.pelnevio.poi;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;

public final class MarsPoiPlacement {
    /**
     * Each shift axis falls in [-16, 16], which is 33 possible values.
     */
    public static final int WORLD_SEED_SHIFT_RADIUS = 16;

    private MarsPoiPlacement() {
    }

    public static List<PlacedPoi> aroundLandingSite(long worldSeed, BlockPos landingAnchor, SurfaceResolver surfaceResolver) {
        Objects.requireNonNull(landingAnchor, "landingAnchor");
        Objects.requireNonNull(surfaceResolver, "surfaceResolver");
        // The shift never changes Y, and `place` also ignores the Y of each source offset.
        SeedShift shift = seedShift(worldSeed);
        BlockPos shiftedAnchor = landingAnchor.offset(shift.x(), 0, shift.z());
        // Ties in tier are broken by definition id, so the order does not depend on the catalog's
        // listing order.
        return MarsPoiCatalog.DEFINITIONS.stream()
                .map(definition -> place(definition, shiftedAnchor, surfaceResolver))
                .sorted(Comparator.comparing((PlacedPoi poi) -> poi.definition().tier())
                        .thenComparing(poi -> poi.definition().id()))
                .toList();
    }

    /**
     * XORing the seed with two different constants before mixing gives X and Z their own values
     * instead of the same shift on both axes.
     */
    public static SeedShift seedShift(long worldSeed) {
        int x = boundedShift(mix64(worldSeed ^ 0x2E0C0F1256F814D3L));
        int z = boundedShift(mix64(worldSeed ^ 0x6A5D39E783BB5C29L));
        return new SeedShift(x, z);
    }

    /**
     * The resolver is called once per definition. The center sits one block above the reported
     * surface, so a surfaceY of 70 gives a center at y 71.
     */
    private static PlacedPoi place(MarsPoiDefinition definition, BlockPos shiftedAnchor, SurfaceResolver surfaceResolver) {
        int x = shiftedAnchor.getX() + definition.sourceOffset().getX();
        int z = shiftedAnchor.getZ() + definition.sourceOffset().getZ();
        int surfaceY = surfaceResolver.surfaceY(x, z);
        return new PlacedPoi(definition, new BlockPos(x, surfaceY + 1, z));
    }

    // Maps the mixed value into [-WORLD_SEED_SHIFT_RADIUS, WORLD_SEED_SHIFT_RADIUS].
    private static int boundedShift(long mixed) {
        // `floorMod` stays non-negative even for negative input. For example, mixed = -1 gives 32
        // - 16 = 16, and mixed = 0 gives -16.
        return (int) Math.floorMod(mixed, WORLD_SEED_SHIFT_RADIUS * 2L + 1L) - WORLD_SEED_SHIFT_RADIUS;
    }

    // SplitMix64 finalizer.
    private static long mix64(long value) {
        long mixed = value + 0x9E3779B97F4A7C15L;
        mixed = (mixed ^ (mixed >>> 30)) * 0xBF58476D1CE4E5B9L;
        mixed = (mixed ^ (mixed >>> 27)) * 0x94D049BB133111EBL;
        return mixed ^ (mixed >>> 31);
    }

    /**
     * Receives world X/Z after the shift and offset are applied, and must return the surface
     * height there.
     */
    @FunctionalInterface
    public interface SurfaceResolver {
        int surfaceY(int x, int z);
    }

    public record PlacedPoi(MarsPoiDefinition definition, BlockPos center) {
        public PlacedPoi {
            Objects.requireNonNull(definition, "definition");
            Objects.requireNonNull(center, "center");
        }
    }

    public record SeedShift(int x, int z) {
    }
}
