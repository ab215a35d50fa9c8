// Stand-in for the game's BiomeManager, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.biome;

// Passed to carvers only; the stand-in reads no biomes from it.
public class BiomeManager {
    private final BiomeSource source;

    public BiomeManager(BiomeSource source) {
        this.source = source;
    }
}
