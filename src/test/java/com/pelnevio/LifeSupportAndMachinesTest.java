/*
 * Runs the life support, power, dust storm, machine, environment and gravity game tests on the
 * shared host, one or two per test method.
 */
package com.pelnevio;

import static com.pelnevio.Host.assertGameTestPasses;

import org.junit.jupiter.api.Test;

/** Life support, power, dust storms, machines, the environment and low gravity. */
class LifeSupportAndMachinesTest {
    @Test
    void evaOxygenDrainsOffShelter() throws Exception {
        assertGameTestPasses("eva_oxygen_exposure_rules");
    }

    @Test
    void lifeSupportCoverageIsEvaluated() throws Exception {
        assertGameTestPasses("life_support_coverage_evaluation");
    }

    @Test
    void batteriesBackSolarPower() throws Exception {
        assertGameTestPasses("battery_power_fallback");
    }

    @Test
    void dustStormsDriveHudFogAndStrobes() throws Exception {
        assertGameTestPasses("dust_storm_gameplay_hud_visuals");
    }

    @Test
    void iceBecomesWaterInTheTank() throws Exception {
        // A failed assertion ends the method, so the tank test runs only after the processor test
        // has passed; the greenhouse pair below works the same way.
        assertGameTestPasses("water_processor_ice_conversion");
        assertGameTestPasses("water_tank_storage");
    }

    @Test
    void oxygenGeneratorUsesWater() throws Exception {
        assertGameTestPasses("oxygen_generator_water_usage");
    }

    @Test
    void greenhouseTrayGrowsUnderItsLamp() throws Exception {
        assertGameTestPasses("greenhouse_tray_growth");
        assertGameTestPasses("greenhouse_lamp_support");
    }

    @Test
    void machinesShowStateAndIdleOffMars() throws Exception {
        assertGameTestPasses("machine_environment_validation");
    }

    @Test
    void marsEnvironmentRestrictsAndAirlockSeals() throws Exception {
        assertGameTestPasses("mars_environment_restrictions");
    }

    @Test
    void marsGravityIsLow() throws Exception {
        assertGameTestPasses("mars_ambient_presentation");
    }
}
