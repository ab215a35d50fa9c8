package com.pelnevio;

import static com.pelnevio.Host.assertGameTestPasses;
import static com.pelnevio.Host.assertTold;
import static com.pelnevio.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnevio.world.MarsDimensions;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Issue 5's jobs: rockets (J1-J3), exploration (J13-J16), meteors (J17) and Mars terrain (J23). The
 * command tests share one rocket and one trip, in order, as a player would make them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RocketsAndExplorationTest {
    @Test
    @Order(1)
    void starterRocketDeploysAndValidates() throws Exception {
        assertTold(run("/pelnevio debug rocket place"), "Debug rocket placed at");
        assertTold(run("/pelnevio debug rocket validate"), "Debug rocket validation passed");
    }

    @Test
    @Order(2)
    void rocketTravelsToMars() throws Exception {
        assertTold(run("/pelnevio debug rocket travel-mars"), "Rocket arrived on Mars.");
        assertEquals(MarsDimensions.SURFACE, Host.server().player().level().dimension());
    }

    @Test
    @Order(3)
    void marsTerrainComesFromTheModsGenerator() throws Exception {
        String status = run("/pelnevio debug terrain status");
        assertTold(status, "marsSurface=true");
        assertTold(status, "landform=");
    }

    @Test
    @Order(4)
    void locatorSummarisesTheNearestRocket() throws Exception {
        assertTold(run("/pelnevio debug locate"), "Nearest Rocket: 0m here");
    }

    @Test
    @Order(5)
    void rocketReturnsToEarth() throws Exception {
        assertTold(run("/pelnevio debug rocket return-earth"), "Rocket returned to Earth.");
        assertEquals(Level.OVERWORLD, Host.server().player().level().dimension());
    }

    @Test
    void activeRocketsAreProtectedAndRepaired() throws Exception {
        assertGameTestPasses("mars_rocket_destination_preparation");
    }

    @Test
    void pointsOfInterestGenerateWithHazardsAndBeacons() throws Exception {
        assertGameTestPasses("mars_exploration_validation");
    }

    @Test
    void meteorEventsScheduleImpactAndRecover() throws Exception {
        assertGameTestPasses("mars_meteor_scheduling_impact_recovery");
    }
}
