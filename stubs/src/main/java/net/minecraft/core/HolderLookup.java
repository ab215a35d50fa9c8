// Stand-in for the game's HolderLookup, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core;

public interface HolderLookup<T> {
    // Passed to save/load and update-tag calls; the stand-in's registries are global, so it carries nothing.
    interface Provider {
    }
}
