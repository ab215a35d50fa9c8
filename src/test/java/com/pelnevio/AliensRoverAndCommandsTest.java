package com.pelnevio;

import static com.pelnevio.Host.assertGameTestPasses;
import static com.pelnevio.Host.assertTold;
import static com.pelnevio.Host.run;

import org.junit.jupiter.api.Test;

/** Issue 7's jobs: aliens (J18), the rover (J19), the field manual's support (J21) and debug commands (J25). */
class AliensRoverAndCommandsTest {
    @Test
    void greenAliensFireLasersAndFollowTheirEcology() throws Exception {
        assertGameTestPasses("mars_alien_ecology");
    }

    @Test
    void roverDrivesOnPowerAndCarriesCargo() throws Exception {
        assertGameTestPasses("mars_rover_vehicle_power_cargo");
    }

    @Test
    void fieldManualSupportIsLoaded() throws Exception {
        assertGameTestPasses("manual_support_validation");
    }

    @Test
    void debugCommandsAnswerAndRejectBadArguments() throws Exception {
        assertGameTestPasses("debug_command_validation");
        assertTold(run("/pelnevio debug validate"), "Pelnevio validation summary");
        assertTold(run("/pelnevio debug eva set -5"), "Integer must not be less than 0, found -5");
    }
}
