// Stand-in for the game's CachedOutput, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.data;

public interface CachedOutput {
}
