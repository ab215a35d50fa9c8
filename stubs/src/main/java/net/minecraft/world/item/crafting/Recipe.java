// Stand-in for the game's Recipe, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
}
