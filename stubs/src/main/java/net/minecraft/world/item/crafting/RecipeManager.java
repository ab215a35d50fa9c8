// Stand-in for the game's RecipeManager, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

// The server's loaded recipes by key; the host fills it (from the mod's recipe data) before play starts.
public class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey = new LinkedHashMap<>();

    public void add(RecipeHolder<?> holder) {
        byKey.put(holder.id(), holder);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(byKey.get(key));
    }
}
