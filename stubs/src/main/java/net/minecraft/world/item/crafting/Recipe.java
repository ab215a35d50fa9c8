// Stand-in for the game's Recipe, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item.crafting;

// The input type parameter is kept for the mod's Recipe<?> uses; the stand-in never crafts.
public interface Recipe<T> {
}
