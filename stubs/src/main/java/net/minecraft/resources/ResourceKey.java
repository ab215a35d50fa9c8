// Stand-in for the game's ResourceKey, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.resources;

public class ResourceKey<T> {
}
