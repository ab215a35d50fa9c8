// Stand-in for the game's ShapedRecipe, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item.crafting;

public class ShapedRecipe implements Recipe<Object> {
}
