/*
 * Immutable POI description whose constructor rejects null fields and trims the id and display
 * name. It then rejects either if empty and requires a purely horizontal offset with Y 0. A padded
 * id such as " rover " is stored as "rover", and an all-space id is rejected.
 */
package com.pelnevio.poi;

import java.util.Objects;

import net.minecraft.core.BlockPos;

public record MarsPoiDefinition(String id, String displayName, MarsPoiTier tier,
                                BlockPos sourceOffset, MarsPoiHazard hazard) {
    public MarsPoiDefinition {
        id = Objects.requireNonNull(id, "id").trim();
        displayName = Objects.requireNonNull(displayName, "displayName").trim();
        Objects.requireNonNull(tier, "tier");
        Objects.requireNonNull(sourceOffset, "sourceOffset");
        Objects.requireNonNull(hazard, "hazard");
        if (id.isEmpty()) {
            throw new IllegalArgumentException("POI id must not be empty");
        }
        if (displayName.isEmpty()) {
            throw new IllegalArgumentException("POI display name must not be empty");
        }
        // Any non-zero Y, such as (5, 1, 5), throws.
        if (sourceOffset.getY() != 0) {
            throw new IllegalArgumentException("POI source offsets are horizontal: " + sourceOffset);
        }
    }
}
