// Stand-in for the game's RecipeHolder, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item.crafting;

public class RecipeHolder<T extends Recipe<?>> {
}
