/*
 * Checks green aliens, the rover, the field manual's support and the debug commands against the
 * single host that Host boots once for the whole JVM. Most tests hand a named game test to
 * assertGameTestPasses. The night-spawn test instead drives the player with run and reads back
 * what the player was told, so each step there depends on what the earlier steps left: the rocket,
 * the trip to Mars and the clock.
 */
package com.pelnevio;

import static com.pelnevio.Host.assertGameTestPasses;
import static com.pelnevio.Host.assertTold;
import static com.pelnevio.Host.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnevio.alien.GreenAlien;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.clock.ServerClockManager;

import org.junit.jupiter.api.Test;

/** Aliens, the rover, the field manual's support and the debug commands. */
class AliensRoverAndCommandsTest {
    @Test
    void greenAliensFireLasersAndFollowTheirEcology() throws Exception {
        assertGameTestPasses("mars_alien_ecology");
    }

    /**
     * At night, 200 blocks from the rocket, aliens spawn round the player and shoot it once it comes
     * within range; the player's hits kill one, and only its loot (redstone) is picked up.
     */
    @Test
    void greenAliensSpawnAtNightShootAPlayerWhoComesNearAndDieOfItsHits() throws Exception {
        run("/pelnevio debug rocket place");
        run("/pelnevio debug rocket travel-mars");
        ServerPlayer player = Host.server().player();
        ServerClockManager clocks = Host.server().server().clockManager();
        // Total tick 13000 on the dimension's default clock puts Mars at night; if there is no
        // default clock, ifPresent skips the call.
        player.level().dimensionType().defaultClock().ifPresent(clock -> clocks.setTotalTicks(clock, 13000));
        run("tp 200.5 75 0.5");
        run("tick 600");
        // allMatch is true on an empty list, so an empty result passes this check and only fails
        // at aliens.get(0).
        List<GreenAlien> aliens = player.level().getEntitiesOfClass(GreenAlien.class, player.getBoundingBox().inflate(64.0));
        assertTrue(aliens.stream().allMatch(alien -> alien.distanceTo(player) >= 34 && alien.distanceTo(player) <= 57), aliens.toString());
        GreenAlien alien = aliens.get(0);
        // Twelve blocks straight above the alien is meant to be within its range, so the 200 ticks
        // should cost the player health.
        run("tp " + alien.getX() + " " + (alien.getY() + 12) + " " + alien.getZ());
        run("tick 200");
        assertTrue(player.getHealth() < player.getMaxHealth(), run("status"));

        String told = "";
        // Each round attacks and then waits ten ticks, with at most 30 rounds. told keeps only the
        // last round's output, so the kill message and the pickups are read from that round.
        for (int hit = 0; hit < 30 && !told.contains("it is gone"); hit++) {
            told = run("attack pelnevio:green_alien") + "\n" + run("tick 10");
        }
        assertTold(told, "Hit pelnevio:green_alien, health 0.0/18.0, it is gone");
        assertTrue(told.lines().filter(line -> line.startsWith("Picked up")).allMatch(line -> line.endsWith("(minecraft:redstone)")), told);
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
        // The reply is the command parser's bound message for an integer below 0.
        assertTold(run("/pelnevio debug eva set -5"), "Integer must not be less than 0, found -5");
    }
}
