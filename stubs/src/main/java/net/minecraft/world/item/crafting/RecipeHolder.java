// Stand-in for the game's RecipeHolder, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
}
