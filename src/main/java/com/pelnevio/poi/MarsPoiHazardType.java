/*
 * Hazard kinds a POI can have; NONE means no hazard.
 */
package com.pelnevio.poi;

public enum MarsPoiHazardType {
    NONE,
    UNSTABLE_FLOOR,
    VOLCANIC_HEAT,
    DUSTY_SEDIMENT,
    COLD_BASIN_DUST
}
