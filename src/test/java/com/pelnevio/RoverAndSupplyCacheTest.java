/*
 * Drives the player's hands on Mars through input lines, with both tests starting from one landing
 * made in @BeforeAll. The rover test deploys a rover from the kit and rides and steers it. It then
 * loads cargo, leaves the rover and breaks it for its drops. The cache test compares the barrel's
 * rolled stacks against the shipped loot table and checks that the roll happens once. It then
 * builds on the barrel while sneaking.
 */
package com.pelnevio;

import static com.pelnevio.Host.assertTold;
import static com.pelnevio.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnevio.content.PelnevioTerrainBlocks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The player's hands on Mars through input lines: the rover ridden, driven, turned, loaded, left and taken
 * apart, and a POI supply cache opened. Both start beside the rocket on Mars.
 */
class RoverAndSupplyCacheTest {
    @BeforeAll
    static void landOnMars() throws Exception {
        run("/pelnevio debug rocket place");
        run("/pelnevio debug rocket travel-mars");
        // Forty ticks pass on Mars before either test moves the player.
        run("tick 40");
    }

    @Test
    void roverIsRiddenDrivenLoadedLeftAndTakenApart() throws Exception {
        ServerPlayer player = Host.server().player();
        run("tp 12.5 86 17.5");
        run("hold pelnevio:rover_kit");
        assertTold(run("use 12 85 16"), "Rover deployed");
        assertTold(run("use pelnevio:mars_rover"), "Sneak to exit rover");
        assertTold(run("status"), "Riding pelnevio:mars_rover");
        // Driving forward for 100 ticks must gain more than 3 blocks of Z; after look 90, 60 more
        // ticks must lose more than 3 blocks of X.
        double z = player.getZ();
        run("keys forward");
        run("tick 100");
        assertTrue(player.getZ() > z + 3.0, run("status"));
        double x = player.getX();
        run("look 90");
        run("tick 60");
        run("keys none");
        run("look 0");
        assertTrue(player.getX() < x - 3.0, run("status"));

        assertTold(run("inventory"), "Slot 8: nothing");
        // Five ice chunks go into the rover's cargo, which later reads as 1 of its 9 slots used.
        run("hold pelnevio:ice_chunk 5");
        run("put");
        run("close");
        run("sneak on");
        run("tick 1");
        assertFalse(player.isPassenger());
        assertTold(run("use pelnevio:mars_rover"), "% | cargo 1/9 | seats 0/2");
        run("sneak off");
        // Breaking the rover drops its kit and its cargo, and both are picked up.
        String told = run("attack pelnevio:mars_rover");
        assertTold(told, "Picked up 1 Rover Kit");
        assertTold(told, "Picked up 5 Ice Chunk");
    }

    /** The cache's barrel rolls its table when first opened and keeps what is left; sneaking with a block places it on top. */
    @Test
    void supplyCacheRollsItsLootOnceAndSneakingBuildsOnIt() throws Exception {
        run("tp 32.5 92 -4.5");
        List<String> stacks = stacks(run("use 32 90 -6"));
        String table = Files.readString(Path.of("src/main/resources/data/pelnevio/loot_table/chests/poi/sealed_supply_cache.json"));
        assertFalse(stacks.isEmpty());
        for (String stack : stacks) {
            // Each stack's item id, the text between its parentheses, must appear quoted in the
            // shipped loot table.
            assertTrue(table.contains("\"" + stack.substring(stack.indexOf('(') + 1, stack.indexOf(')')) + "\""), stack);
        }
        assertTold(run("take " + stacks.get(0).substring("  Slot ".length(), stacks.get(0).indexOf(':'))), "Took");
        run("close");
        // Reopening after taking the first stack must show exactly the remaining stacks, so the
        // table was not rolled again.
        assertEquals(stacks.subList(1, stacks.size()), stacks(run("use 32 90 -6")));
        run("close");

        run("sneak on");
        run("hold pelnevio:regolith");
        // Sneaking with regolith places it at 32 91 -6, on top of the barrel, instead of opening
        // it, so no slot lines come back.
        assertTrue(stacks(run("use 32 90 -6")).isEmpty());
        run("sneak off");
        assertTrue(Host.server().player().level().getBlockState(new BlockPos(32, 91, -6)).is(PelnevioTerrainBlocks.REGOLITH.get()));
    }

    private static List<String> stacks(String told) {
        // Slot lines begin with two spaces, and empty slots end in ": nothing".
        return told.lines().filter(line -> line.startsWith("  Slot ") && !line.endsWith(": nothing")).toList();
    }
}
