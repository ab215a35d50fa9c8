// Stand-in for the game's BiomeSource, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z);
}
