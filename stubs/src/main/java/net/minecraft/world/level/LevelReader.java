// Stand-in for the game's LevelReader, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

public interface LevelReader extends LevelHeightAccessor {
}
