// Stand-in for the game's GameTestInstance, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.gametest.framework;

public abstract class GameTestInstance {
}
