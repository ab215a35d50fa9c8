// Stand-in for the game's RandomSource, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.util;

public interface RandomSource {
}
