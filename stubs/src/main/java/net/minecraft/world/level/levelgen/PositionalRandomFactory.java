// Stand-in for the game's PositionalRandomFactory, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public interface PositionalRandomFactory {
    RandomSource at(int x, int y, int z);
}
