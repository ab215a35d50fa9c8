// Stand-in for the game's FluidTags, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.tags;

public class FluidTags {
}
