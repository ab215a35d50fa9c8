// Stand-in for the game's ChunkGenerator, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {
}
