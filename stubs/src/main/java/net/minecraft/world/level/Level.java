// Stand-in for the game's Level, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

public abstract class Level implements LevelReader {
}
