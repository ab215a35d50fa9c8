/*
 * Builds pelnevio recipe keys from the catalog's shaped recipe ids, keeps those the server's
 * recipe manager has loaded, and awards them to a player through grantPelnevioRecipes.
 */
package com.pelnevio.recipe;

import com.pelnevio.data.PelnevioRecipeCatalog;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * Grants the recipes listed in PelnevioRecipeCatalog under the "pelnevio" namespace.
 */
public final class PelnevioRecipeUnlockService {
    private PelnevioRecipeUnlockService() {
    }

    public static int grantPelnevioRecipes(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        // Returns the int from awardRecipes. The list passed in omits catalog ids that have no
        // loaded recipe.
        return player.awardRecipes(loadedPelnevioRecipes(player.level().getServer().getRecipeManager()));
    }

    /**
     * Each catalog id x becomes the key pelnevio:x in the recipe registry.
     */
    static List<ResourceKey<Recipe<?>>> recipeKeys() {
        return PelnevioRecipeCatalog.SHAPED_RECIPES.stream()
                .map(recipe -> ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("pelnevio", recipe.id())))
                .toList();
    }

    public static List<RecipeHolder<?>> loadedPelnevioRecipes(RecipeManager recipeManager) {
        Objects.requireNonNull(recipeManager, "recipeManager");
        // Optional::stream drops keys that byKey cannot find, so missing recipes are skipped
        // quietly and an empty catalog gives an empty list.
        return recipeKeys().stream()
                .map(recipeManager::byKey)
                .flatMap(Optional::stream)
                .toList();
    }
}
