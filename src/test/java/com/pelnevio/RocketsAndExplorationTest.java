/*
 * Covers rockets, Mars terrain, the locator, meteors and the return trip on the shared host. The
 * @Order tests run first and depend on each other's state: one rocket is placed and validated, the
 * player travels to Mars, the terrain and locator are checked beside the rocket, a meteor deposit
 * is broken, and the rocket returns to Earth. The unordered game tests run after them.
 */
package com.pelnevio;

import static com.pelnevio.Host.assertGameTestPasses;
import static com.pelnevio.Host.assertTold;
import static com.pelnevio.Host.lines;
import static com.pelnevio.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnevio.world.MarsChunkGenerator;
import com.pelnevio.world.MarsDimensions;
import com.pelnevio.world.MarsTerrainProfile;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Rockets, exploration, meteors and Mars terrain. The command tests share one rocket and one trip,
 * in order, as a player would make them.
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

    /** A column away from the rocket: its top block is the profile's surface material at its surface height. */
    @Test
    @Order(3)
    void marsTerrainComesFromTheModsGenerator() throws Exception {
        assertTold(run("/pelnevio debug terrain status"), "marsSurface=true");
        ServerLevel mars = Host.server().player().level();
        BlockPos column = Host.server().player().blockPosition().offset(48, 0, 48);
        // The column is sampled with the random factory that the level's own chunk source builds
        // for MarsChunkGenerator.TERRAIN_RANDOM_ID, so the profile matches the generated ground.
        // Offsetting by 48 on both axes keeps the column clear of the rocket.
        MarsTerrainProfile.Column profile = MarsTerrainProfile.DEFAULT.sample(mars.getChunkSource().randomState()
                .getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID), column.getX(), column.getZ());
        BlockPos top = new BlockPos(column.getX(), profile.surfaceY(), column.getZ());
        // The material's enum name in lower case must be the block's registry path under pelnevio,
        // and the block above must be air.
        assertEquals("pelnevio:" + profile.surfaceMaterial().name().toLowerCase(Locale.ROOT),
                BuiltInRegistries.BLOCK.getKey(mars.getBlockState(top).getBlock()).toString());
        assertTrue(mars.getBlockState(top.above()).isAir());
    }

    @Test
    @Order(4)
    void locatorSummarisesTheNearestRocket() throws Exception {
        // The player still stands beside the rocket from the trip, so the distance reads 0m.
        assertTold(run("/pelnevio debug locate"), "Nearest Rocket: 0m here");
    }

    /** The deposit's break handler waits until the block is gone; run at once, it would still see the deposit. */
    @Test
    @Order(5)
    void brokenMeteoriteDepositIsRecovered() throws Exception {
        run("tp 30.5 100 17.5");
        run("tick 5");
        run("look -90");
        assertTold(run("/pelnevio debug meteor force"), "Meteor inbound");
        // The 110 ticks let the forced meteor arrive before status reports its site.
        run("tick 110");
        String site = lines(run("/pelnevio debug meteor status")).stream()
                .filter(line -> line.startsWith("Site: ")).findFirst().orElseThrow();
        // The status coordinates lose their commas to become the break arguments; a site such as
        // "4, 80, 9" becomes "break 4 80 9".
        assertTold(run("break " + site.substring("Site: ".length()).replace(",", "")), "Meteor recovered");
    }

    @Test
    @Order(6)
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
