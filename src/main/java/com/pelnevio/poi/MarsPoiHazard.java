/*
 * Immutable hazard profile for a POI: its type, warning and active radii, an optional danger
 * radius and an EVA drain multiplier, checked when the record is built.
 */
package com.pelnevio.poi;

import java.util.Objects;
import java.util.OptionalDouble;

public record MarsPoiHazard(
    MarsPoiHazardType type,
    int warningRadius,
    int activeRadius,
    OptionalDouble dangerRadius,
    double evaDrainMultiplier
) {
    /**
     * The no-hazard value: zero radii, no danger radius and a drain multiplier of 1.0, which
     * leaves drain unchanged.
     */
    public static final MarsPoiHazard NONE = new MarsPoiHazard(
        MarsPoiHazardType.NONE,
        0,
        0,
        OptionalDouble.empty(),
        1.0
    );

    public MarsPoiHazard {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(dangerRadius, "dangerRadius");
        if (warningRadius < 0) {
            throw new IllegalArgumentException("Warning radius must be non-negative: " + warningRadius);
        }
        if (activeRadius < 0) {
            throw new IllegalArgumentException("Active radius must be non-negative: " + activeRadius);
        }
        // A warning radius of 0 means there is no warning zone. Otherwise it must cover the active
        // radius: warning 8 with active 4 passes, warning 3 with active 5 throws, and warning 0
        // with active 5 passes.
        if (warningRadius > 0 && warningRadius < activeRadius) {
            throw new IllegalArgumentException("Warning radius must contain active radius");
        }
        if (evaDrainMultiplier < 1.0) {
            throw new IllegalArgumentException("EVA drain multiplier must not reduce drain: " + evaDrainMultiplier);
        }
        // A NONE hazard may not carry any radius, so present() returning false really means the
        // hazard has no effect.
        if (type == MarsPoiHazardType.NONE
            && (warningRadius != 0 || activeRadius != 0 || dangerRadius.isPresent())) {
            throw new IllegalArgumentException("NONE hazards cannot define active radii");
        }
    }

    public boolean present() {
        return type != MarsPoiHazardType.NONE;
    }
}
