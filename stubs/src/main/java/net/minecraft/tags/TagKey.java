// Stand-in for the game's TagKey, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.tags;

public class TagKey<T> {
}
