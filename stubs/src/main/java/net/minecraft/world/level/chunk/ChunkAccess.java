// Stand-in for the game's ChunkAccess, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
