// Stand-in for the game's FixedBiomeSource, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.biome;

public class FixedBiomeSource {
}
