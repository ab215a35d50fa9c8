// Stand-in for the game's LevelChunk, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.chunk;

public class LevelChunk extends ChunkAccess {
}
