// Stand-in for the game's LevelData, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage;

public interface LevelData {
}
