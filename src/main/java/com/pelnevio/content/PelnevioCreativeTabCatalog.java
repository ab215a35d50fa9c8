package com.pelnevio.content;

import java.util.List;

/**
 * Ordered list of registry paths matching the creative tab's item order; nothing shown reads it,
 * so it must be kept in step with PelnevioCreativeTabs.displayItems by hand.
 */
public final class PelnevioCreativeTabCatalog {
    public static final List<String> DISPLAY_ORDER = List.of(
            "regolith",
            "stone",
            "basalt",
            "iron_oxide",
            "ice_ore",
            "launch_core",
            "habitat_panel",
            "reinforced_window",
            "route_beacon",
            "work_light",
            "solar_panel",
            "habitat_core",
            "airlock_door",
            "rocket_door",
            "water_processor",
            "water_tank",
            "battery",
            "greenhouse_lamp",
            "greenhouse_tray",
            "oxygen_generator",
            "meteorite_deposit",
            "rocket_kit",
            "rover_kit",
            "field_manual",
            "ice_chunk",
            "meteorite_fragment",
            "machine_control_unit",
            "seed_culture",
            "greenhouse_greens",
            "ignition_key"
    );

    private PelnevioCreativeTabCatalog() {
    }
}
