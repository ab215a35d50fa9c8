/*
 * Defines the fixed set of Mars points of interest. Each entry has an id, a display name, a
 * distance tier, a horizontal offset and a hazard, or MarsPoiHazard.NONE when none is given.
 * DEFINITIONS lists them in one order, and BY_ID indexes them by id for lookup, which the locator
 * uses to label recorded POIs.
 */
package com.pelnevio.poi;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;

final public class MarsPoiCatalog {
    /**
     * The four NEARBY entries use the short factory and so carry MarsPoiHazard.NONE.
     */
    public static final MarsPoiDefinition INACTIVE_SURVEY_ROVER =
            poi("inactive_survey_rover", "Inactive Survey Rover", MarsPoiTier.NEARBY, -22, 24);
    public static final MarsPoiDefinition SEALED_SUPPLY_CACHE =
            poi("sealed_supply_cache", "Sealed Supply Cache", MarsPoiTier.NEARBY, 30, -14);
    public static final MarsPoiDefinition HEMATITE_NODULE_FIELD =
            poi("hematite_nodule_field", "Hematite Nodule Field", MarsPoiTier.NEARBY, -26, -24);
    public static final MarsPoiDefinition BURIED_CRATER_ICE_LENS =
            poi("buried_crater_ice_lens", "Buried Crater Ice Lens", MarsPoiTier.NEARBY, 42, 30);
    /**
     * Each MID_RANGE and LONG_RANGE entry carries its own hazard; only the skylight supplies a
     * value for the OptionalDouble.
     */
    public static final MarsPoiDefinition DRY_LAKEBED_RESEARCH_OUTPOST = poi(
            "dry_lakebed_research_outpost",
            "Dry Lakebed Research Outpost",
            MarsPoiTier.MID_RANGE,
            122,
            -84,
            new MarsPoiHazard(MarsPoiHazardType.UNSTABLE_FLOOR, 18, 8, OptionalDouble.empty(), 1.0));
    public static final MarsPoiDefinition LAVA_TUBE_SKYLIGHT = poi(
            "lava_tube_skylight",
            "Lava-tube Skylight",
            MarsPoiTier.MID_RANGE,
            -150,
            -110,
            new MarsPoiHazard(MarsPoiHazardType.VOLCANIC_HEAT, 22, 10, OptionalDouble.of(3.25D), 1.6));
    public static final MarsPoiDefinition SULFATE_CLAY_DEPOSIT = poi(
            "sulfate_clay_deposit",
            "Sulfate Clay Deposit",
            MarsPoiTier.LONG_RANGE,
            188,
            126,
            new MarsPoiHazard(MarsPoiHazardType.DUSTY_SEDIMENT, 20, 12, OptionalDouble.empty(), 2.0));
    public static final MarsPoiDefinition ANCIENT_DELTA_EXPOSURE = poi(
            "ancient_delta_exposure",
            "Ancient Delta Exposure",
            MarsPoiTier.LONG_RANGE,
            236,
            162,
            new MarsPoiHazard(MarsPoiHazardType.COLD_BASIN_DUST, 26, 14, OptionalDouble.empty(), 3.0));

    /**
     * Gives the catalog order; lookups go through BY_ID instead.
     */
    public final static List<MarsPoiDefinition> DEFINITIONS = List.of(
            INACTIVE_SURVEY_ROVER,
            SEALED_SUPPLY_CACHE,
            HEMATITE_NODULE_FIELD,
            BURIED_CRATER_ICE_LENS,
            DRY_LAKEBED_RESEARCH_OUTPOST,
            LAVA_TUBE_SKYLIGHT,
            SULFATE_CLAY_DEPOSIT,
            ANCIENT_DELTA_EXPOSURE);

    /**
     * toUnmodifiableMap throws on a duplicate key, so two definitions sharing an id would make
     * class initialisation fail.
     */
    private static final Map<String, MarsPoiDefinition> BY_ID = DEFINITIONS.stream()
            .collect(Collectors.toUnmodifiableMap(MarsPoiDefinition::id, Function.identity()));

    private MarsPoiCatalog() {
    }

    public static Optional<MarsPoiDefinition> byId(String id) {
        // An unknown id yields an empty Optional instead of null.
        return Optional.ofNullable(BY_ID.get(id));
    }

    private static MarsPoiDefinition poi(String id, String displayName, MarsPoiTier tier, int offsetX, int offsetZ) {
        return poi(id, displayName, tier, offsetX, offsetZ, MarsPoiHazard.NONE);
    }

    private static MarsPoiDefinition poi(String id, String displayName, MarsPoiTier tier, int offsetX,
                                         int offsetZ, MarsPoiHazard hazard) {
        // Offset X and Z become a BlockPos at Y 0, which the MarsPoiDefinition constructor
        // requires.
        return new MarsPoiDefinition(id, displayName, tier, new BlockPos(offsetX, 0, offsetZ), hazard);
    }
}
