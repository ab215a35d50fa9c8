// Stand-in for the game's LevelHeightAccessor, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
}
