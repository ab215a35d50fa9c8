// Stand-in for the game's HolderLookup, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core;

public interface HolderLookup<T> {
}
