// Stand-in for the game's GameTestHelper, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.gametest.framework;

public class GameTestHelper {
}
