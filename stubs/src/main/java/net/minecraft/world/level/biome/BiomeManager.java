// Stand-in for the game's BiomeManager, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
