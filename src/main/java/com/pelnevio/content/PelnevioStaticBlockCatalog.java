/*
 * Data list describing each static block by id, role, door flag, emitted light level, transparency
 * and a futureBlockEntity flag, with roles grouping blocks by purpose. Nothing here registers
 * blocks. The list order matches the static-block run of the creative tab listing.
 */
package com.pelnevio.content;

import java.util.List;

public final class PelnevioStaticBlockCatalog {
    /**
     * Light levels are 0 for unlit blocks; the nonzero ones are 12 for route_beacon and
     * greenhouse_lamp and 14 for work_light, within Minecraft's 0 to 15 range. Only airlock_door
     * and rocket_door are doors, and only reinforced_window and water_tank are transparent.
     */
    public static final List<StaticBlockSpec> BLOCKS = List.of(
            new StaticBlockSpec("launch_core", StaticBlockRole.ROCKET, false, 0, false, false),
            new StaticBlockSpec("habitat_panel", StaticBlockRole.HABITAT, false, 0, false, false),
            new StaticBlockSpec("reinforced_window", StaticBlockRole.HABITAT, false, 0, true, false),
            new StaticBlockSpec("route_beacon", StaticBlockRole.NAVIGATION, false, 12, false, false),
            new StaticBlockSpec("work_light", StaticBlockRole.UTILITY, false, 14, false, false),
            new StaticBlockSpec("solar_panel", StaticBlockRole.POWER, false, 0, false, false),
            new StaticBlockSpec("habitat_core", StaticBlockRole.LIFE_SUPPORT, false, 0, false, true),
            new StaticBlockSpec("airlock_door", StaticBlockRole.HABITAT, true, 0, false, false),
            new StaticBlockSpec("rocket_door", StaticBlockRole.ROCKET, true, 0, false, false),
            new StaticBlockSpec("water_processor", StaticBlockRole.MACHINE, false, 0, false, true),
            new StaticBlockSpec("water_tank", StaticBlockRole.MACHINE, false, 0, true, true),
            new StaticBlockSpec("battery", StaticBlockRole.POWER, false, 0, false, true),
            new StaticBlockSpec("greenhouse_lamp", StaticBlockRole.GREENHOUSE, false, 12, false, true),
            new StaticBlockSpec("greenhouse_tray", StaticBlockRole.GREENHOUSE, false, 0, false, true),
            new StaticBlockSpec("oxygen_generator", StaticBlockRole.LIFE_SUPPORT, false, 0, false, true),
            new StaticBlockSpec("meteorite_deposit", StaticBlockRole.RESOURCE, false, 0, false, false)
    );

    private PelnevioStaticBlockCatalog() {
    }

    public enum StaticBlockRole {
        ROCKET,
        HABITAT,
        NAVIGATION,
        UTILITY,
        POWER,
        LIFE_SUPPORT,
        MACHINE,
        GREENHOUSE,
        RESOURCE
    }

    /**
     * Component order fixes the constructor argument order above. The three booleans are door,
     * transparent and futureBlockEntity, with the int lightLevel between the first two, so
     * swapping two boolean arguments still compiles.
     */
    public record StaticBlockSpec(
            String id,
            StaticBlockRole role,
            boolean door,
            int lightLevel,
            boolean transparent,
            boolean futureBlockEntity
    ) {
    }
}
