// Stand-in for the game's ItemLike, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

public interface ItemLike {
}
