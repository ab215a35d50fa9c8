// Stand-in for the game's ChunkPos, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

public class ChunkPos {
}
