// Stand-in for the game's ServerRecipeBook, not the real one: the set of recipe ids a player knows.
package net.minecraft.stats;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public class ServerRecipeBook {
    private final Set<ResourceKey<Recipe<?>>> known = new LinkedHashSet<>();

    public boolean contains(ResourceKey<Recipe<?>> recipe) {
        return known.contains(recipe);
    }

    /** Returns whether the recipe was new. */
    public boolean add(ResourceKey<Recipe<?>> recipe) {
        return known.add(recipe);
    }

    public boolean remove(ResourceKey<Recipe<?>> recipe) {
        return known.remove(recipe);
    }
}
