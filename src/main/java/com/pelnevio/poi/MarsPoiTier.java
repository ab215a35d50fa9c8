/*
 * Three tiers, whose declaration order fixes ordinals 0, 1 and 2.
 */
package com.pelnevio.poi;

public enum MarsPoiTier {
    NEARBY,
    MID_RANGE,
    LONG_RANGE
}
