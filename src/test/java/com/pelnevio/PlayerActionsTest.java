/*
 * Follows the player from the start: it deploys the rocket kit on the block underfoot, travels to
 * Mars, and then checks that a torch use there is refused.
 */
package com.pelnevio;

import static com.pelnevio.Host.assertTold;
import static com.pelnevio.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The player's own actions from the start: the rocket kit deployed by hand, a torch refused on Mars. */
class PlayerActionsTest {
    @Test
    void rocketKitDeploysByHandAndMarsRefusesATorch() throws Exception {
        ServerPlayer player = Host.server().player();
        BlockPos floor = player.blockPosition().below();
        run("hold pelnevio:rocket_kit");
        assertTold(run("use " + floor.getX() + " " + floor.getY() + " " + floor.getZ()), "Rocket deployed. Ignition Key ready.");

        assertTold(run("/pelnevio debug rocket travel-mars"), "Rocket arrived on Mars.");
        // The floor is read again because the travel moved the player to Mars.
        floor = player.blockPosition().below();
        // The block above is captured before the use, so the equality below proves that the
        // refused torch changed nothing.
        BlockState above = player.level().getBlockState(floor.above());
        run("hold minecraft:torch");
        String told = run("use " + floor.getX() + " " + floor.getY() + " " + floor.getZ());
        assertTold(told, "Mars environment blocked this action.");
        assertEquals(above, player.level().getBlockState(floor.above()), told);
    }
}
