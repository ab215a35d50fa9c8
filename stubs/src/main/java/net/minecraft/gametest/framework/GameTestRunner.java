// Stand-in for the game's test runner, not the real one: runs one test in its own empty area of a level.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Runs a registered GameTestInstance the way the game does, without structures: the test gets an
 * origin of its own on the ground (1024 blocks apart along x, far from spawn), waits its setup
 * ticks, runs, then the server is ticked until the test succeeds, fails (an exception from run, a
 * delayed task or the tick) or its max ticks pass.
 */
public final class GameTestRunner {
    private static final int FIRST_ORIGIN_X = 16384;
    private static final int ORIGIN_SPACING = 1024;
    private static final int ORIGIN_Z = 16384;
    private static int nextSlot;

    private GameTestRunner() {
    }

    /** tickServer advances the whole server by one tick (levels, entities, tick events). */
    public static Result run(Identifier id, GameTestInstance test, ServerLevel level, Runnable tickServer) {
        int originX = FIRST_ORIGIN_X + nextSlot++ * ORIGIN_SPACING;
        BlockPos origin = new BlockPos(originX, level.getHeight(Heightmap.Types.WORLD_SURFACE, originX, ORIGIN_Z),
                ORIGIN_Z);
        GameTestHelper helper = new GameTestHelper(level, origin);
        // Only setupTicks and maxTicks are used. The game also places the structure and retries up
        // to maxAttempts until requiredSuccesses pass.
        TestData<?> info = test.info();
        try {
            for (int i = 0; i < info.setupTicks(); i++) {
                tickServer.run();
            }
            test.run(helper);
        } catch (RuntimeException exception) {
            helper.fail(describe(exception));
        }
        int ticks = 0;
        while (!helper.hasSucceeded() && helper.failure() == null && ticks < info.maxTicks()) {
            try {
                tickServer.run();
            } catch (RuntimeException exception) {
                helper.fail("server tick failed: " + describe(exception));
                break;
            }
            ticks++;
            helper.tick();
        }
        if (helper.failure() != null) {
            return new Result(id, false, helper.failure());
        }
        if (helper.hasSucceeded()) {
            return new Result(id, true, "passed in " + ticks + " ticks");
        }
        return new Result(id, false, "Didn't succeed or fail within " + info.maxTicks() + " ticks");
    }

    static String describe(RuntimeException exception) {
        if (exception instanceof GameTestAssertException) {
            return exception.getMessage();
        }
        return exception.getClass().getSimpleName() + ": " + exception.getMessage();
    }

    public record Result(Identifier id, boolean passed, String message) {
    }
}
