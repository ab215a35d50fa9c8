// Stand-in for the game's Heightmap, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.levelgen;

public class Heightmap {
}
