// Stand-in for the game's Biome, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.biome;

public class Biome {
}
