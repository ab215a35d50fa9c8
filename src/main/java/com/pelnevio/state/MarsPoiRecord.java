/*
 * Immutable, codec-serializable record linking a point of interest, identified by a placement id
 * and a POI id, to its landing anchor and center positions; the compact constructor rejects null
 * or blank ids and null positions.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.core.BlockPos;

public record MarsPoiRecord(String placementId, String poiId, BlockPos landingAnchor, BlockPos center) {
    public static final Codec<MarsPoiRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("placement_id").forGetter(MarsPoiRecord::placementId),
            Codec.STRING.fieldOf("poi_id").forGetter(MarsPoiRecord::poiId),
            BlockPos.CODEC.fieldOf("landing_anchor").forGetter(MarsPoiRecord::landingAnchor),
            BlockPos.CODEC.fieldOf("center").forGetter(MarsPoiRecord::center)
    ).apply(instance, MarsPoiRecord::new));

    public MarsPoiRecord {
        // Ids are trimmed before the emptiness check, so a whitespace-only id is rejected and
        // stored ids never carry surrounding spaces.
        placementId = Objects.requireNonNull(placementId, "placementId").trim();
        poiId = Objects.requireNonNull(poiId, "poiId").trim();
        Objects.requireNonNull(landingAnchor, "landingAnchor");
        Objects.requireNonNull(center, "center");
        if (placementId.isEmpty()) {
            throw new IllegalArgumentException("POI placement id must not be empty");
        }
        if (poiId.isEmpty()) {
            throw new IllegalArgumentException("POI id must not be empty");
        }
    }
}
